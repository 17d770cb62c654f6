/*
 * Checks DEMO's order history on the server's seeded orders: number, product, price, address,
 * quantity and status. It then cancels the pending order and returns the delivered one.
 * assertStatus ties each status to its text colour and to which of the cancel and return buttons
 * is visible, and the final check shows that both changes reached the server.
 */
package dallevan.com.gangacompany;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends ShopTestBase {

    /**
     * A status is checked through its label, its colour and which action buttons show. cancel and
     * ret are View visibility constants.
     */
    static void assertStatus(View order, String status, int color, int cancel, int ret) {
        assertEquals("Order Status : " + status, text(order, R.id.tv_status_message));
        assertEquals(color, ((TextView) order.findViewById(R.id.tv_status_message)).getCurrentTextColor());
        assertEquals(cancel, order.findViewById(R.id.btn_cancle).getVisibility());
        assertEquals(ret, order.findViewById(R.id.btn_return).getVisibility());
    }

    @Test
    public void ordersShowTheirStatusAndAPendingOneCanBeCancelledAndADeliveredOneReturned() {
        login(DEMO);
        Screen_My_Order_History screen = open(Screen_My_Order_History.class, new Intent());
        // Order 1001, Denim Jeans at 1200, is delivered, so it shows green with only the return
        // button.
        View delivered = row(screen, R.id.rv_order_history, 0);
        assertEquals("Order No. 1001", text(delivered, R.id.tv_order_number));
        assertEquals("Denim Jeans", text(delivered, R.id.tv_product_name));
        assertEquals("Rs. 1200", text(delivered, R.id.tv_rate));
        assertEquals("Shipping Address : 12 MG Road, Bengaluru, Karnataka, India 560001.", text(delivered, R.id.tv_address));
        assertStatus(delivered, "Delivered", Color.parseColor("#00ff00"), View.GONE, View.VISIBLE);
        View pending = row(screen, R.id.rv_order_history, 1);
        assertEquals("Qty. 2", text(pending, R.id.tv_qty));
        // The pending order shows orange with only the cancel button.
        assertStatus(pending, "Pending", Color.parseColor("#FFA500"), View.VISIBLE, View.GONE);

        pending.findViewById(R.id.btn_cancle).performClick();
        settle();
        // Rows are fetched again after settle, because the list is redrawn with the new status.
        // Once cancelled, both buttons are hidden.
        assertStatus(row(screen, R.id.rv_order_history, 1), "Cancelled", Color.parseColor("#ff0000"), View.GONE, View.GONE);
        row(screen, R.id.rv_order_history, 0).findViewById(R.id.btn_return).performClick();
        settle();
        assertStatus(row(screen, R.id.rv_order_history, 0), "Returned", Color.parseColor("#00ff00"), View.GONE, View.GONE);
        String orders = api("action=orderlist&user_id=1");
        assertTrue(orders.contains("Returned") && orders.contains("Cancelled"));
    }
}
