/*
 * Checks the wishlist heart on three screens (the category grid, the latest-products list and the
 * product page) for a logged-in account and for a logged-out one. Each test opens a screen with an
 * Intent and clicks a heart. It then checks the toast, the wishlist text that api returns for user
 * 1 and, on the lists, which drawable the heart's background was built from. On the lists each
 * click is followed by settle before anything is checked.
 */
package dallevan.com.gangacompany;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WishlistTest extends ShopTestBase {

    /**
     * Opens Activity_More_Category on a wishlist, not a category: the extra "wishlist" is the
     * string "true", and the URL asks for the same user_id=1 that the tests query through api.
     */
    private static final Intent WISHLIST = new Intent()
            .putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=wishlist&user_id=1")
            .putExtra("title", "My Wishlist").putExtra("wishlist", "true");

    @Test
    public void aProductWishlistedFromTheGridIsListedAndItsHeartRemovesIt() {
        login(DEMO);
        Activity_More_Category men = open(Activity_More_Category.class, CatalogueTest.category("1"));
        View heart = row(men, R.id.rv_review, 0).findViewById(R.id.imv_wishlist);
        heart.performClick();
        settle();
        assertEquals("Successfully Added to your Wishlist", ShadowToast.getTextOfLatestToast());
        assertTrue(api("action=wishlist&user_id=1").contains("Cotton Shirt"));
        // getCreatedFromResId names the resource that built the heart's background, so this checks
        // that the grid swapped to the filled heart.
        assertEquals(R.drawable.ic_fill_wishlist, shadowOf(heart.getBackground()).getCreatedFromResId());

        // This screen lists only the product just added, so the count reads "1 Items found" and
        // row 0 is the shirt.
        Activity_More_Category wishlist = open(Activity_More_Category.class, WISHLIST);
        assertEquals("1 Items found", text(wishlist, R.id.count_product));
        View shirt = row(wishlist, R.id.rv_review, 0);
        assertEquals("Cotton Shirt", text(shirt, R.id.tv_product_name));
        shirt.findViewById(R.id.imv_wishlist).performClick();
        settle();
        // The same heart removes the item here, and the wishlist answer becomes the empty JSON
        // array "[]".
        assertEquals("[]", api("action=wishlist&user_id=1"));
        assertEquals(R.drawable.ic_wishlist, shadowOf(shirt.findViewById(R.id.imv_wishlist).getBackground()).getCreatedFromResId());
        // Removing the last item is expected to finish the wishlist screen.
        assertTrue(wishlist.isFinishing());
    }

    @Test
    public void eachLatestProductsHeartAddsItsOwnProductThenRemovesIt() {
        login(DEMO);
        Screen_More_Item_View_More latest = open(Screen_More_Item_View_More.class, new Intent()
                .putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=latestproduct").putExtra("title", "Latest Products"));
        for (int i = 0; i < 2; i++) {
            // Clears the previous toast so that each pass checks the toast from its own click, not
            // one left by the row before.
            ShadowToast.reset();
            row(latest, R.id.rv_review, i).findViewById(R.id.imv_wishlist).performClick();
            settle();
            assertEquals("Successfully Added to your Wishlist", ShadowToast.getTextOfLatestToast());
        }
        // A second click on row 0 takes Leather Handbag off again, so only Silk Saree from row 1
        // should remain; the assert message prints the whole answer if it fails.
        row(latest, R.id.rv_review, 0).findViewById(R.id.imv_wishlist).performClick();
        settle();
        String wishlist = api("action=wishlist&user_id=1");
        assertTrue(wishlist, !wishlist.contains("Leather Handbag") && wishlist.contains("Silk Saree"));
    }

    @Test
    public void theProductPageHeartAddsThenRemoves() {
        login(DEMO);
        Product_Details jeans = open(Product_Details.class, CatalogueTest.product("2"));
        // The same heart toggles: the first click adds Denim Jeans and the second empties the
        // list.
        click(jeans, R.id.imv_wishlist);
        assertTrue(api("action=wishlist&user_id=1").contains("Denim Jeans"));
        click(jeans, R.id.imv_wishlist);
        assertEquals("[]", api("action=wishlist&user_id=1"));
    }

    @Test
    public void loggedOutTheHeartAsksToLogIn() {
        // No login here, so every heart click should only toast the login request.
        Product_Details jeans = open(Product_Details.class, CatalogueTest.product("2"));
        click(jeans, R.id.imv_wishlist);
        assertEquals("Please login for wishlisting a Product", ShadowToast.getTextOfLatestToast());
        Activity_More_Category men = open(Activity_More_Category.class, CatalogueTest.category("1"));
        row(men, R.id.rv_review, 0).findViewById(R.id.imv_wishlist).performClick();
        assertEquals("Please login for wishlisting a Product", ShadowToast.getTextOfLatestToast());
        // Asserts that nothing was stored under user_id=null.
        assertEquals("[]", api("action=wishlist&user_id=null"));
    }
}
