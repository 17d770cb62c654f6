/*
 * Checks adding to the cart from the product page while logged in and logged out, and the cart
 * screen's rows, totals and quantity buttons. It also checks where Continue leads depending on a
 * saved address. Cart state is read straight from the service as raw JSON text, so assertions
 * search that text for fields like cart_quantity.
 */
package dallevan.com.gangacompany;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CartTest extends ShopTestBase {

    /**
     * addToCart and cart call the web service directly through api to set up or inspect a user's
     * cart, bypassing the screens. Colour and size are always sent as 0.
     */
    void addToCart(String user_id, String product_id, int qty) {
        api("action=singleproductaddtocart&user_id=" + user_id + "&product_id=" + product_id + "&color_id=0&size_id=0&qty=" + qty);
    }

    String cart(String user_id) {
        return api("action=cartlist&userid=" + user_id);
    }

    @Test
    public void addToCartWhileLoggedInPutsTheChosenSizeInTheUsersCart() {
        login(DEMO);
        Product_Details shirt = open(Product_Details.class, CatalogueTest.product("1"));
        click(shirt, R.id.btn_add_to_cart);
        assertEquals("Your Order Successfully Cart", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // One tap gives exactly one toast, and the cart then holds product 1.
        assertTrue(cart(DEMO).contains("\"product_id\":\"1\""));

        // the same product, colour and size raise the quantity; another size is a row of its own
        click(shirt, R.id.btn_add_to_cart);
        assertTrue(cart(DEMO).contains("\"cart_quantity\":\"2\""));
        // Row 2 of rv_size selects another size; settle is called so that choice is in place
        // before the next add.
        row(shirt, R.id.rv_size, 2).performClick();
        settle();
        click(shirt, R.id.btn_add_to_cart);
        // Splitting on cart_id gives one piece more than the number of occurrences, so two cart
        // rows show as length 3 minus 1.
        assertEquals(2, cart(DEMO).split("cart_id").length - 1);

        // Pointing shop.server at a local port with nothing expected to answer makes the request
        // fail, which must show the not-added toast.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        click(shirt, R.id.btn_add_to_cart);
        assertEquals("Product not added to cart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartWhileLoggedOutAddsTheItemAfterLogin() throws Exception {
        // The demo cart already holds one of product 2, so the item added after login should raise
        // that row to 2.
        addToCart(DEMO, "2", 1);
        Product_Details jeans = open(Product_Details.class, CatalogueTest.product("2"));
        click(jeans, R.id.btn_add_to_cart);
        // While logged out, add to cart opens LoginActivity with the product in its extras instead
        // of adding it.
        Intent pending = assertStarted(jeans, LoginActivity.class);
        assertEquals("2", pending.getStringExtra("product_id"));

        LoginActivity login = open(LoginActivity.class, pending);
        AccountTest.logIn(login, "demo@shop.test", "demo123");
        settle();
        assertEquals(DEMO, AccountTest.userId());
        // no colour and no size are sent as "0", so the item joins the row already in the cart
        assertTrue(cart(DEMO).contains("\"cart_quantity\":\"2\""));
        assertStarted(login, HomeActivity.class);
    }

    @Test
    public void loginAddsNoItemWithoutOneAndSaysWhenTheItemIsRefused() {
        LoginActivity plain = open(LoginActivity.class, new Intent());
        AccountTest.logIn(plain, "demo@shop.test", "demo123");
        assertStarted(plain, HomeActivity.class);
        // With no waiting item, no cart toast appears at all.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Product 99 is refused: the toast shows, HomeActivity still opens, and the cart stays
        // empty.
        LoginActivity unknown = open(LoginActivity.class, new Intent().putExtra("product_id", "99").putExtra("qty", "1"));
        AccountTest.logIn(unknown, "demo@shop.test", "demo123");
        assertEquals("Product not added to cart", ShadowToast.getTextOfLatestToast());
        assertStarted(unknown, HomeActivity.class);
        // "[[]]" is the service's reply for an empty cart.
        assertEquals("[[]]", cart(DEMO));
    }

    @Test
    public void theCartShowsRowsAndTotalAndChangesQuantitiesOnTheServer() {
        login(DEMO);
        addToCart(DEMO, "4", 2);
        addToCart(DEMO, "2", 1);
        Screen_Cart screen = open(Screen_Cart.class, new Intent());
        View handbag = row(screen, R.id.rv_cart, 0);
        assertEquals("Leather Handbag", text(handbag, R.id.tv_product_name));
        assertEquals("2", text(handbag, R.id.tv_qty));
        // 1999 less 15 % in whole rupees is 1700, twice
        assertEquals("Rs. 3400", text(handbag, R.id.tv_rate));
        // 4600 is the handbag row's 3400 plus one pair of jeans at Rs. 1200.
        assertEquals("Rs.4600", text(screen, R.id.tv_total_amount));

        handbag.findViewById(R.id.ll_plus).performClick();
        settle();
        assertTrue(cart(DEMO).contains("\"cart_quantity\":\"3\""));
        // Plus raises the handbag to 3 on the server, so the total becomes 3 × 1700 + 1200 = 6300.
        assertEquals("Rs.6300", text(screen, R.id.tv_total_amount));

        // Minus on the jeans at quantity 1 removes the row from the server and the list rather
        // than leaving it at 0.
        row(screen, R.id.rv_cart, 1).findViewById(R.id.ll_minus).performClick();
        settle();
        assertTrue(!cart(DEMO).contains("Denim Jeans"));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_cart)).getAdapter().getItemCount());

        // Deleting the last row empties the cart; the no-data label appears and Continue is
        // hidden.
        row(screen, R.id.rv_cart, 0).findViewById(R.id.ll_delete).performClick();
        settle();
        assertEquals("[[]]", cart(DEMO));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_label_no_data).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_continue).getVisibility());
    }

    @Test
    public void continueGoesToCheckoutWithASavedAddressAndToTheAddressFormWithout() {
        login(DEMO);
        addToCart(DEMO, "2", 1);
        Screen_Cart demo = open(Screen_Cart.class, new Intent());
        // The demo account has a saved address, so Continue goes to checkout; the second account
        // has none and gets the address form.
        click(demo, R.id.btn_continue);
        assertStarted(demo, Checkout_Last_List_Product_Details.class);

        login(SECOND);
        addToCart(SECOND, "2", 1);
        Screen_Cart second = open(Screen_Cart.class, new Intent());
        click(second, R.id.btn_continue);
        assertStarted(second, Screen_Add_Address.class);
    }
}
