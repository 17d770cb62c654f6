/*
 * Drives the checkout flows against the shop server and checks the result both on screen and in
 * what the server holds afterwards. The flows covered are the address form, cart checkout, Buy
 * now, promo codes, cash on delivery and online payment. Each test logs in as DEMO, who already
 * has an address, or as SECOND, who gets one through fillAddress. Server failures are simulated by
 * pointing the shop.server property at an address where nothing answers, either while a screen
 * opens or just before a click. The payment outcome comes from the static PaymentGateway flag,
 * which unpaid puts back after every test.
 */
package dallevan.com.gangacompany;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import payment.gateway.PaymentGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckoutTest extends ShopTestBase {

    /**
     * Keeps a paid outcome from one test from carrying into the next, because the PaymentGateway
     * flag is static and outlives the per-test server.
     */
    @After
    public void unpaid() {
        PaymentGateway.setPaid(false);
    }

    /**
     * Fills every field the form checks. Spinner index 12 is the state that the first test expects
     * the server to report back as Kerala. The address text holds &, # and a comma, which have
     * meaning in query strings, so tests that read it back check that it arrives whole.
     */
    static void fillAddress(Activity form) {
        AccountTest.type(form, R.id.edt_first_name, "Second");
        AccountTest.type(form, R.id.edt_last_name, "Buyer");
        AccountTest.type(form, R.id.edt_email, "second@shop.test");
        AccountTest.type(form, R.id.edt_mobile, "9123456780");
        AccountTest.type(form, R.id.edt_address, "Flat 4 & 5, #2 Park Street");
        AccountTest.type(form, R.id.edt_city, "Kochi");
        AccountTest.type(form, R.id.edt_pin_code, "682001");
        ((Spinner) form.findViewById(R.id.spn_state)).setSelection(12);
    }

    /**
     * DEMO gets two Cotton Shirts (product 1) in the cart and then the cart checkout is opened.
     * Any item added before this call stays in the cart too.
     */
    Checkout_Last_List_Product_Details checkoutOfTwoShirts() {
        login(DEMO);
        api("action=singleproductaddtocart&user_id=1&product_id=1&color_id=1&size_id=1&qty=2");
        return open(Checkout_Last_List_Product_Details.class, new Intent());
    }

    /**
     * Opens the promo dialog, submits code and settles so the server's answer is already on screen
     * when the caller asserts.
     */
    static void applyPromoCode(Activity checkout, String code) {
        click(checkout, R.id.ll_promo_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_promo_code)).setText(code);
        dialog.findViewById(R.id.btn_submit).performClick();
        settle();
    }

    @Test
    public void theAddressFormRefusesBlanksSavesTheAddressAndFillsInTheSavedOne() {
        // SECOND starts with no saved address, so the form opens empty, with India preselected as
        // country.
        login(SECOND);
        Screen_Add_Address form = open(Screen_Add_Address.class, new Intent());
        assertEquals("India", ((Spinner) form.findViewById(R.id.spn_country)).getSelectedItem());
        // Submitting blank stops at the first field and starts nothing.
        click(form, R.id.btn_submit);
        assertEquals("First Name cannot be Blank", AccountTest.error(form, R.id.edt_first_name));

        fillAddress(form);
        click(form, R.id.btn_submit);
        assertStarted(form, Screen_Cart.class);
        // Reads the address straight from the server to prove it was saved, not just shown.
        String saved = api("action=getuseraddress&user_id=2");
        assertTrue(saved, saved.contains("\"shipping_city\":\"Kochi\"") && saved.contains("\"country_name\":\"India\"")
                && saved.contains("\"state_name\":\"Kerala\""));

        // A check_status of "1" makes the form load the saved address and relabel its button for
        // updating.
        Screen_Add_Address edit = open(Screen_Add_Address.class, new Intent().putExtra("check_status", "1"));
        assertEquals("Kochi", ((EditText) edit.findViewById(R.id.edt_city)).getText().toString());
        assertEquals("Flat 4 & 5, #2 Park Street", ((EditText) edit.findViewById(R.id.edt_address)).getText().toString());
        assertEquals("Update Address", text(edit, R.id.btn_submit));
    }

    @Test
    public void theAddressFormsSayWhenTheCountriesOrTheSaveFail() {
        login(SECOND);
        // Both address screens get the Buy now extras, so the same intent can open either of them.
        Intent buyNow = new Intent().putExtra("product_id", "1").putExtra("qty", "1").putExtra("check_status", "0");
        for (Class<? extends Activity> screen : Arrays.asList(Screen_Add_Address.class, Buy_Now_Screen_Add_Address.class)) {
            // With no server, the country and state lists never load, so submitting a filled form
            // is refused with a toast.
            System.setProperty("shop.server", "http://127.0.0.1:1");
            Activity unloaded = open(screen, buyNow);
            fillAddress(unloaded);
            click(unloaded, R.id.btn_submit);
            assertEquals("Country and State could not be loaded", ShadowToast.getTextOfLatestToast());

            // This time the lists load first, and the server is cut only before submit, so it is
            // the save request that fails.
            System.setProperty("shop.server", server.url());
            Activity form = open(screen, buyNow);
            fillAddress(form);
            System.setProperty("shop.server", "http://127.0.0.1:1");
            click(form, R.id.btn_submit);
            assertEquals("Address not saved", ShadowToast.getTextOfLatestToast());
            // A failed save must not move on to the next screen.
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }

    @Test
    public void checkoutShowsAddressItemsAndTotalsAndAKnownPromoCodeLowersTheTotal() {
        // Adds one Denim Jeans (product 2) ahead of the shirts, so the jeans take row 0 and the
        // shirts row 1.
        api("action=singleproductaddtocart&user_id=1&product_id=2&color_id=0&size_id=0&qty=1");
        Checkout_Last_List_Product_Details checkout = checkoutOfTwoShirts();
        assertEquals("Demo User", text(checkout, R.id.tv_name));
        assertEquals("12 MG Road, Bengaluru, Karnataka, India 560001.", text(checkout, R.id.tv_address));
        assertEquals("Qty. 2", text(row(checkout, R.id.rv_cart, 1), R.id.tv_qty));
        assertEquals("Rs. 1440", text(row(checkout, R.id.rv_cart, 1), R.id.tv_rate));
        // Sub total is 1440 for the two shirts plus 1200 for the jeans, giving 2640.
        assertEquals("Rs. 2640", text(checkout, R.id.tv_item_sub_total));
        // Buy now shows a saving of 240 for three shirts, which is 80 each. Two shirts save 160,
        // so the other 300 of the 460 comes from the jeans.
        assertEquals("Rs. 460", text(checkout, R.id.tv_total_saving_amt));
        assertEquals("Rs. 2640.0", text(checkout, R.id.tv_order_total));

        // An unknown code leaves the total unchanged. SAVE100 then takes 100 off: 2640 − 100 =
        // 2540.
        applyPromoCode(checkout, "NOSUCHCODE");
        assertEquals("Please Enter Valid Promo Code", ShadowToast.getTextOfLatestToast());
        assertEquals("Rs. 2640.0", text(checkout, R.id.tv_order_total));
        applyPromoCode(checkout, "SAVE100");
        assertEquals("- Rs. 100", text(checkout, R.id.tv_total_promo_amt));
        assertEquals("Rs. 2540.0", text(checkout, R.id.tv_order_total));
    }

    @Test
    public void cashOnDeliveryPlacesAPendingOrderAndEmptiesTheCart() throws Exception {
        Checkout_Last_List_Product_Details checkout = checkoutOfTwoShirts();
        // Clicking l2 picks cash on delivery. Without it, continue leads to the checksum payment
        // screen, as the online tests show.
        click(checkout, R.id.l2);
        click(checkout, R.id.btn_continue);
        Thank_you thanks = (Thank_you) follow(checkout);
        click(thanks, R.id.btn_home);
        assertStarted(thanks, HomeActivity.class);
        // After a cash order the server's cart for user 1 is an empty list.
        assertEquals("[[]]", api("action=cartlist&userid=1"));
        // The new order lands in row 2, after DEMO's two existing orders, and takes number 2001.
        View order = row(open(Screen_My_Order_History.class, new Intent()), R.id.rv_order_history, 2);
        assertEquals("Order No. 2001", text(order, R.id.tv_order_number));
        assertEquals("Cotton Shirt", text(order, R.id.tv_product_name));
        assertEquals("Rs. 1440", text(order, R.id.tv_rate));
        assertEquals("Order Status : Pending", text(order, R.id.tv_status_message));
    }

    @Test
    public void anOnlineOrderIsPlacedAsConfirmOnlyWhenPaid() throws Exception {
        Checkout_Last_List_Product_Details checkout = checkoutOfTwoShirts();
        click(checkout, R.id.btn_continue);
        // The online path stops at checksum with the amount to pay. No order is placed yet.
        Intent payment = assertStarted(checkout, checksum.class);
        // Only the two shirts are in the cart here, so the amount is 1440.0.
        assertEquals("1440.0", payment.getStringExtra("Amount"));

        // Opening checksum with the same intent while the gateway is unpaid fails, finishes the
        // screen and records no order 2001.
        checksum unpaid = open(checksum.class, payment);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing());
        assertFalse(api("action=orderlist&user_id=1").contains("2001"));

        // Once paid, the same intent reaches Thank_you, and the server records 2001 as Confirm
        // rather than Pending.
        PaymentGateway.setPaid(true);
        checksum paid = open(checksum.class, payment);
        assertStarted(paid, Thank_you.class);
        String orders = api("action=orderlist&user_id=1");
        assertTrue(orders, orders.matches(".*\"order_number\":\"2001\".*\"order_status\":\"Confirm\".*"));
    }

    @Test
    public void buyNowOrdersOnlyTheBoughtProductAndLeavesTheCart() throws Exception {
        login(DEMO);
        api("action=singleproductaddtocart&user_id=1&product_id=2&color_id=0&size_id=0&qty=1");
        // The jeans already in the cart must not appear, because Buy now lists only the three
        // shirts from buyThree.
        Buy_Now_Checkout_Last_List_Product_Details checkout = (Buy_Now_Checkout_Last_List_Product_Details) follow(buyThree());
        assertEquals("Demo User", text(checkout, R.id.tv_name));
        assertEquals("Cotton Shirt", text(row(checkout, R.id.rv_cart, 0), R.id.tv_product_name));
        assertEquals("Qty. 3", text(row(checkout, R.id.rv_cart, 0), R.id.tv_qty));
        // Three shirts at 720 each give 2160.
        assertEquals("Rs. 2160", text(checkout, R.id.tv_item_sub_total));
        assertEquals("Rs. 240", text(checkout, R.id.tv_total_saving_amt));
        assertEquals("Rs. 2160.0", text(checkout, R.id.tv_order_total));
        applyPromoCode(checkout, "NOSUCHCODE");
        assertEquals("Please Enter Valid Promo Code", ShadowToast.getTextOfLatestToast());

        click(checkout, R.id.l2);
        click(checkout, R.id.btn_continue);
        assertTrue(follow(checkout) instanceof Thank_you);
        View order = row(open(Screen_My_Order_History.class, new Intent()), R.id.rv_order_history, 2);
        assertEquals("Cotton Shirt", text(order, R.id.tv_product_name));
        assertEquals("Qty. 3", text(order, R.id.tv_qty));
        assertEquals("Order Status : Pending", text(order, R.id.tv_status_message));
        // A Buy now order leaves the rest of the cart alone, unlike the cart checkout, which
        // empties it.
        assertTrue(api("action=cartlist&userid=1").contains("Denim Jeans"));

        // A second Buy now, paid online, becomes order 2002. The regex requires its quantity,
        // product and Confirm status to appear in that order.
        PaymentGateway.setPaid(true);
        Activity online = follow(buyThree());
        click(online, R.id.btn_continue);
        open(checksum.class, assertStarted(online, checksum.class));
        String orders = api("action=orderlist&user_id=1");
        assertTrue(orders, orders.matches(".*\"order_number\":\"2002\",\"order_quantity\":\"3\".*\"product_name\":\"Cotton Shirt\".*\"order_status\":\"Confirm\".*"));
        assertTrue(api("action=cartlist&userid=1").contains("Denim Jeans"));
    }

    @Test
    public void buyNowWithoutASavedAddressGoesThroughTheAddressForm() throws Exception {
        login(SECOND);
        // SECOND has no saved address, so Buy now opens the address form in place of the checkout.
        Buy_Now_Screen_Add_Address form = (Buy_Now_Screen_Add_Address) follow(buyThree());
        fillAddress(form);
        click(form, R.id.btn_submit);
        // Saving the form goes straight on to the Buy now checkout, still carrying quantity 3.
        Buy_Now_Checkout_Last_List_Product_Details second = (Buy_Now_Checkout_Last_List_Product_Details) follow(form);
        assertEquals("Second Buyer", text(second, R.id.tv_name));
        assertEquals("Qty. 3", text(row(second, R.id.rv_cart, 0), R.id.tv_qty));
        click(second, R.id.l2);
        click(second, R.id.btn_continue);
        assertTrue(follow(second) instanceof Thank_you);
        // The shipping address stored with the order shows that the Buy now details survived the
        // form.
        assertTrue(api("action=orderlist&user_id=2").contains("\"shipping_address\":\"Flat 4 & 5, #2 Park Street\""));
    }

    @Test
    public void theCartCheckoutSendsTheWholeAddressOnBothWaysToPay() throws Exception {
        login(SECOND);
        api("action=singleproductaddtocart&user_id=2&product_id=2&color_id=0&size_id=0&qty=1");
        Screen_Add_Address form = open(Screen_Add_Address.class, new Intent());
        fillAddress(form);
        click(form, R.id.btn_submit);
        String address = "\"shipping_address\":\"Flat 4 & 5, #2 Park Street\"";

        // On the online path no order exists until payment, so the address is checked in the
        // server's saved record.
        Checkout_Last_List_Product_Details online = open(Checkout_Last_List_Product_Details.class, new Intent());
        click(online, R.id.btn_continue);
        assertStarted(online, checksum.class);
        assertTrue(api("action=getuseraddress&user_id=2").contains(address));

        // A fresh checkout is opened for cash on delivery, and here the order itself must carry
        // the full address.
        Checkout_Last_List_Product_Details cod = open(Checkout_Last_List_Product_Details.class, new Intent());
        click(cod, R.id.l2);
        click(cod, R.id.btn_continue);
        assertTrue(follow(cod) instanceof Thank_you);
        assertTrue(api("action=orderlist&user_id=2").contains(address));
    }

    @Test
    public void neitherCheckoutOrdersBeforeTheAddressHasLoaded() {
        login(SECOND);
        api("action=singleproductaddtocart&user_id=2&product_id=2&color_id=0&size_id=0&qty=1");
        // SECOND has no saved address here, so both checkouts have none to show when continue is
        // pressed.
        for (Activity checkout : Arrays.asList(open(Checkout_Last_List_Product_Details.class, new Intent()),
                open(Buy_Now_Checkout_Last_List_Product_Details.class, new Intent().putExtra("product_id", "1").putExtra("qty", "1")))) {
            click(checkout, R.id.btn_continue);
            assertEquals("Shipping address not loaded", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(checkout).getNextStartedActivity());
        }
    }

    @Test
    public void anOrderWhoseLastRequestGetsNoAnswerIsNotShownAsPlaced() {
        login(DEMO);
        api("action=singleproductaddtocart&user_id=1&product_id=2&color_id=0&size_id=0&qty=1");
        for (Activity checkout : Arrays.asList(open(Checkout_Last_List_Product_Details.class, new Intent()),
                open(Buy_Now_Checkout_Last_List_Product_Details.class, new Intent().putExtra("product_id", "1").putExtra("qty", "1")))) {
            click(checkout, R.id.l2);
            // the order is opened, then the server stops answering before it is placed
            AtomicInteger tasks = new AtomicInteger();
            // Every AsyncTask goes through this executor. The counter is new in each loop turn, so
            // the first task of each checkout still reaches the server and the server address is
            // switched away just before the second one.
            ShadowPausedAsyncTask.overrideExecutor(task -> {
                if (tasks.incrementAndGet() == 2) {
                    System.setProperty("shop.server", "http://127.0.0.1:1");
                }
                // Hands the task on to the normal pool, so it still runs in the background and
                // settle can wait for its dialog.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            });
            click(checkout, R.id.btn_continue);
            assertEquals("Order not placed, please try again", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(checkout).getNextStartedActivity());
            // Restores the server so the next checkout's first request is answered.
            System.setProperty("shop.server", server.url());
        }
    }

    /** Asks for three cotton shirts with Buy now on the product page. */
    private Product_Details buyThree() {
        // Opens the Cotton Shirt page. The caller follows the screen it starts, which is the
        // checkout or, for a user with no address, the address form.
        Product_Details shirt = open(Product_Details.class, CatalogueTest.product("1"));
        click(shirt, R.id.tv_buy_now);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_qty)).setText("3");
        // The quantity typed before submit is what the next screen receives as qty 3.
        dialog.findViewById(R.id.btn_submit).performClick();
        settle();
        return shirt;
    }
}
