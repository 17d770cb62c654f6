/*
 * Opens every screen while no server answers, and checks that each one still gets built. It also
 * checks that both checkouts refuse a promo code when the request gets no answer. One intent
 * carries every extra any of the screens reads. It is copied per screen and aimed at that screen,
 * so a missing extra does not mask a failure to cope without a server.
 */
package dallevan.com.gangacompany;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class OpenWithoutServerTest extends ShopTestBase {

    @Test
    public void everyScreenOpensWhileNoServerAnswers() throws Exception {
        // The server is unreachable from the start, so every request a screen makes on opening
        // fails.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        login(DEMO);
        Intent extras = new Intent().putExtra("url_more_latest_product", "https://shop.example/x").putExtra("title", "T")
                .putExtra("wishlist", "false").putExtra("Product_id", "1").putExtra("p_id", "1").putExtra("url", "about:blank")
                .putExtra("product_id", "1").putExtra("qty", "1").putExtra("check_status", "0")
                .putExtra("orderid", "1").putExtra("Amount", "1").putExtra("email", "a@b.c")
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("a.png")));
        for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, Activity_More_Category.class, Screen_More_Item_View_More.class,
                Product_Details.class, Full_Image_Product.class, Screen_More_Review.class, Activity_Add_Review.class, Drawer_Login.class,
                LoginActivity.class, SignupActivity.class, Screen_Cart.class, Screen_Add_Address.class, Buy_Now_Screen_Add_Address.class,
                Checkout_Last_List_Product_Details.class, Buy_Now_Checkout_Last_List_Product_Details.class, checksum.class, Thank_you.class,
                Screen_My_Order_History.class, Screen_Profile.class, Screen_About_Us.class)) {
            // The copy constructor leaves the shared extras untouched, and setClass points each
            // copy at its own screen.
            Activity activity = open(screen, new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen));
            // Reaching the decor view means setup finished without throwing, and the simple name
            // labels the screen that failed.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
    }

    @Test
    public void aPromoCodeThatGetsNoAnswerIsRefusedOnBothCheckouts() {
        login(DEMO);
        // Both checkouts open while the server still answers. Only the promo request goes
        // unanswered.
        Activity checkout = open(Checkout_Last_List_Product_Details.class, new Intent());
        Activity buyNow = open(Buy_Now_Checkout_Last_List_Product_Details.class, new Intent().putExtra("product_id", "2").putExtra("qty", "1"));
        System.setProperty("shop.server", "http://127.0.0.1:1");
        for (Activity screen : Arrays.asList(checkout, buyNow)) {
            CheckoutTest.applyPromoCode(screen, "SAVE100");
            // A promo code with no answer is treated like an unknown one.
            assertEquals("Please Enter Valid Promo Code", ShadowToast.getTextOfLatestToast());
            // Clearing the toasts stops the second screen's check from passing on the first
            // screen's toast.
            ShadowToast.reset();
        }
    }
}
