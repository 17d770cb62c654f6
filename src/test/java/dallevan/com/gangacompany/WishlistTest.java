package dallevan.com.gangacompany;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WishlistTest extends ShopTestBase {

    private static final Intent WISHLIST = new Intent()
            .putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=wishlist&user_id=1")
            .putExtra("title", "My Wishlist").putExtra("wishlist", "true");

    @Test
    public void aProductWishlistedFromTheGridIsListedAndItsHeartRemovesIt() {
        login(DEMO);
        Activity_More_Category men = open(Activity_More_Category.class, CatalogueTest.category("1"));
        row(men, R.id.rv_review, 0).findViewById(R.id.imv_wishlist).performClick();
        settle();
        assertEquals("Successfully Added to your Wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(api("action=wishlist&user_id=1").contains("Cotton Shirt"));

        Activity_More_Category wishlist = open(Activity_More_Category.class, WISHLIST);
        assertEquals("1 Items found", text(wishlist, R.id.count_product));
        View shirt = row(wishlist, R.id.rv_review, 0);
        assertEquals("Cotton Shirt", text(shirt, R.id.tv_product_name));
        shirt.findViewById(R.id.imv_wishlist).performClick();
        settle();
        assertEquals("[]", api("action=wishlist&user_id=1"));
        assertTrue(wishlist.isFinishing());
    }

    @Test
    public void theProductPageHeartAddsThenRemoves() {
        login(DEMO);
        Product_Details jeans = open(Product_Details.class, CatalogueTest.product("2"));
        click(jeans, R.id.imv_wishlist);
        assertTrue(api("action=wishlist&user_id=1").contains("Denim Jeans"));
        click(jeans, R.id.imv_wishlist);
        assertEquals("[]", api("action=wishlist&user_id=1"));
    }

    @Test
    public void loggedOutTheHeartAsksToLogIn() {
        Product_Details jeans = open(Product_Details.class, CatalogueTest.product("2"));
        click(jeans, R.id.imv_wishlist);
        assertEquals("Please login for wishlisting a Product", ShadowToast.getTextOfLatestToast());
        Activity_More_Category men = open(Activity_More_Category.class, CatalogueTest.category("1"));
        row(men, R.id.rv_review, 0).findViewById(R.id.imv_wishlist).performClick();
        assertEquals("Please login for wishlisting a Product", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", api("action=wishlist&user_id=null"));
    }
}
