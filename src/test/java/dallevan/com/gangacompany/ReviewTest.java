/*
 * Checks the review list for a product with reviews and for one without, where only the no data
 * label shows. It also checks the add review path. Logged out, it shows a SweetAlertDialog and
 * starts nothing. Logged in, it opens a form prefilled with the user's name and email, refuses a
 * blank review, and finishes once a review is sent. The new review then heads the product's list.
 */
package dallevan.com.gangacompany;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReviewTest extends ShopTestBase {

    /**
     * Builds the intent the review list reads. The extra is named p_id.
     */
    static Intent reviews(String product_id) {
        return new Intent().putExtra("p_id", product_id);
    }

    @Test
    public void reviewsListTheProductsReviewsOrTheNoDataLabel() throws Exception {
        // Cotton Shirt (product 1) has two reviews. The more link opens them for the product
        // shown.
        Product_Details shirt = open(Product_Details.class, CatalogueTest.product("1"));
        click(shirt, R.id.tv_more_review);
        Screen_More_Review screen = (Screen_More_Review) follow(shirt);
        assertEquals("Asha", text(row(screen, R.id.rv_review, 0), R.id.tv_user_name));
        assertEquals("Colour as shown.", text(row(screen, R.id.rv_review, 1), R.id.tv_msg_review));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_label_no_data).getVisibility());

        // Denim Jeans (product 2) has none, so the list is hidden and the label shown.
        Screen_More_Review none = open(Screen_More_Review.class, reviews("2"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_label_no_data).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.rv_review).getVisibility());
    }

    @Test
    public void aReviewNeedsALoginAndTextAndThenAppearsInTheReviews() throws Exception {
        Product_Details jeans = open(Product_Details.class, CatalogueTest.product("2"));
        click(jeans, R.id.tv_add_review);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // Logged out, the prompt appears and no screen starts.
        assertNull(shadowOf(jeans).getNextStartedActivity());

        login(DEMO);
        click(jeans, R.id.tv_add_review);
        Activity_Add_Review add = (Activity_Add_Review) follow(jeans);
        assertEquals("Demo User", ((EditText) add.findViewById(R.id.edt_name)).getText().toString());
        assertEquals("demo@shop.test", ((EditText) add.findViewById(R.id.edt_email)).getText().toString());
        click(add, R.id.btn_submit);
        assertEquals("Review cannot be Blank", AccountTest.error(add, R.id.edt_review));

        // & and = have meaning in query strings, so this text checks that the review is stored as
        // typed.
        AccountTest.type(add, R.id.edt_review, "Good fit & size = 32");
        click(add, R.id.btn_submit);
        // A sent review closes the form.
        assertTrue(add.isFinishing());
        View review = row(open(Screen_More_Review.class, reviews("2")), R.id.rv_review, 0);
        assertEquals("Demo User", text(review, R.id.tv_user_name));
        assertEquals("Good fit & size = 32", text(review, R.id.tv_msg_review));
    }
}
