/*
 * Checks the home screen's category list and its menu entries. For each entry it asserts which
 * screen starts and the extras that screen gets: the list address, the title and the wishlist
 * flag. The extras carry fixed shop.example addresses, not the test server's. The About Us screen
 * is then opened from its intent to check that it loads the page it was given.
 */
package dallevan.com.gangacompany;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ShopTestBase {

    @Test
    public void listsTheCategoriesAndOpensTheScreensItNames() {
        login(DEMO);
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView categories = home.findViewById(R.id.lv_category);
        // DEMO sees three categories, with Women at position 1.
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Women", categories.getAdapter().getItem(1));

        // Clicking position 1 opens that category with category_id 2. Its wishlist flag is the
        // string "false".
        categories.performItemClick(null, 1, 1);
        Intent category = assertStarted(home, Activity_More_Category.class);
        assertEquals("https://shop.example/web-service.php?action=categoryproduct&category_id=2", category.getStringExtra("url_more_latest_product"));
        assertEquals("Women", category.getStringExtra("title"));
        assertEquals("false", category.getStringExtra("wishlist"));

        Intent latest = clicked(home, R.id.tv_latest_product, Screen_More_Item_View_More.class);
        assertEquals("https://shop.example/web-service.php?action=latestproduct", latest.getStringExtra("url_more_latest_product"));
        assertEquals("Latest Products", latest.getStringExtra("title"));
        // The wishlist reuses the category screen, told apart by a wishlist flag of "true" and a
        // URL holding the user id.
        Intent wishlist = clicked(home, R.id.tv_wishlist, Activity_More_Category.class);
        assertEquals("https://shop.example/web-service.php?action=wishlist&user_id=1", wishlist.getStringExtra("url_more_latest_product"));
        assertEquals("My Wishlist", wishlist.getStringExtra("title"));
        assertEquals("true", wishlist.getStringExtra("wishlist"));
        clicked(home, R.id.tv_cart, Screen_Cart.class);
        clicked(home, R.id.tv_orders, Screen_My_Order_History.class);
        clicked(home, R.id.tv_profile, Screen_Profile.class);
        clicked(home, R.id.tv_login, Drawer_Login.class);
        Intent about = clicked(home, R.id.tv_about_us, Screen_About_Us.class);
        assertEquals("About Us", about.getStringExtra("title"));
    }

    @Test
    public void aboutUsShowsItsTitleAndLoadsItsPage() {
        // No login here, so About Us is reachable while logged out.
        HomeActivity home = open(HomeActivity.class, new Intent());
        Intent about = clicked(home, R.id.tv_about_us, Screen_About_Us.class);
        Screen_About_Us screen = open(Screen_About_Us.class, about);
        assertEquals("About Us", text(screen, R.id.tv_title));
        // The WebView must load whatever URL the home screen put in the url extra.
        assertEquals(about.getStringExtra("url"), shadowOf((WebView) screen.findViewById(R.id.web_about)).getLastLoadedUrl());
    }

    /**
     * Clicks and returns the intent started, failing if the screen started is not expected.
     */
    private static Intent clicked(Activity activity, int id, Class<? extends Activity> expected) {
        click(activity, id);
        return assertStarted(activity, expected);
    }
}
