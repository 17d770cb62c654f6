/*
 * Opens the catalogue screens with intents shaped like the app's own. It checks titles, item
 * counts, discounted prices, and which parts of the product page show. It also covers the
 * full-image screen and the share intent. category and product are static so CartTest can build
 * the same intents; the product page takes its id from "Product_id" with a capital P.
 */
package dallevan.com.gangacompany;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogueTest extends ShopTestBase {

    /**
     * Builds the extras HomeActivity puts on a category tap, with the title fixed to "Men"
     * whatever id is given.
     */
    static Intent category(String id) {
        return new Intent().putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=categoryproduct&category_id=" + id)
                .putExtra("title", "Men").putExtra("wishlist", "false");
    }

    static Intent product(String id) {
        return new Intent().putExtra("Product_id", id);
    }

    @Test
    public void aCategoryListsItsProductsWithTheDiscountedPrice() {
        Activity_More_Category men = open(Activity_More_Category.class, category("1"));
        assertEquals("Men", text(men, R.id.tv_head_title));
        assertEquals("2 Items found", text(men, R.id.count_product));
        View shirt = row(men, R.id.rv_review, 0);
        assertEquals("Cotton Shirt", text(shirt, R.id.tv_product_name));
        assertEquals("Rs. 800", text(shirt, R.id.tv_actual_rate));
        assertEquals("10% Off", text(shirt, R.id.discount));
        // The 800 list price less 10% gives the final Rs. 720.
        assertEquals("Rs. 720", text(shirt, R.id.tv_final_rate));

        Activity_More_Category footwear = open(Activity_More_Category.class, category("3"));
        // Category 3 has no products: the count reads 0 and a toast reports that no result was
        // found.
        assertEquals("0 Items found", text(footwear, R.id.count_product));
        assertEquals("Sorry No Result Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void latestProductsShowTheGridTheCountAndTheCartBadge() {
        login(DEMO);
        // One handbag in the demo cart makes the badge read 1.
        api("action=singleproductaddtocart&user_id=1&product_id=4&color_id=0&size_id=0&qty=1");
        Screen_More_Item_View_More latest = open(Screen_More_Item_View_More.class, new Intent()
                .putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=latestproduct").putExtra("title", "Latest Products"));
        assertEquals("Latest Products", text(latest, R.id.tv_head_title));
        assertEquals("4 Items found", text(latest, R.id.count_product));
        View handbag = row(latest, R.id.rv_review, 0);
        assertEquals("Leather Handbag", text(handbag, R.id.tv_product_name));
        // The handbag shows the same per-item 1700 that the cart test checks.
        assertEquals("Rs. 1700", text(handbag, R.id.tv_final_rate));
        assertEquals("1", text(latest, R.id.tv_qty_cart));
        // Each of the four rows must have a background set on its wishlist icon.
        for (int i = 0; i < 4; i++) {
            assertNotNull(row(latest, R.id.rv_review, i).findViewById(R.id.imv_wishlist).getBackground());
        }
        assertEquals(View.VISIBLE, latest.findViewById(R.id.tv_qty_cart).getVisibility());

        handbag.performClick();
        // Tapping a row passes its product id on as Product_id.
        assertEquals("4", assertStarted(latest, Product_Details.class).getStringExtra("Product_id"));
    }

    @Test
    public void theProductPageShowsSizesColoursAndDescriptionOnlyWhenTheProductHasThem() {
        Product_Details shirt = open(Product_Details.class, product("1"));
        assertEquals("Cotton Shirt", text(shirt, R.id.tv_product_name));
        assertEquals("Rs. 720", text(shirt, R.id.tv_with_discount_rate));
        assertEquals("Rs.800", text(shirt, R.id.tv_actual_rate));
        assertEquals("Soft cotton shirt for every day.", text(shirt, R.id.tv_desc).trim());
        // The shirt has a description, sizes and colours, so their labels and lists show, and so
        // do both buy buttons.
        for (int id : new int[]{R.id.tv_label_desc, R.id.tv_label_size, R.id.rv_size, R.id.tv_label_color, R.id.spinner_color, R.id.btn_add_to_cart, R.id.tv_buy_now}) {
            assertEquals(View.VISIBLE, shirt.findViewById(id).getVisibility());
        }
        // The shirt has three sizes in the list and two colours in the spinner.
        assertEquals(3, ((RecyclerView) shirt.findViewById(R.id.rv_size)).getAdapter().getItemCount());
        assertEquals(2, ((Spinner) shirt.findViewById(R.id.spinner_color)).getAdapter().getCount());
        assertEquals(View.GONE, shirt.findViewById(R.id.tv_out_stock).getVisibility());

        Product_Details jeans = open(Product_Details.class, product("2"));
        // The jeans cost 1200 after discount and have no description, size or colour, so all of
        // those views are gone.
        assertEquals("Rs. 1200", text(jeans, R.id.tv_with_discount_rate));
        for (int id : new int[]{R.id.tv_label_desc, R.id.tv_label_size, R.id.rv_size, R.id.tv_label_color, R.id.spinner_color}) {
            assertEquals(View.GONE, jeans.findViewById(id).getVisibility());
        }

        Product_Details handbag = open(Product_Details.class, product("4"));
        // The handbag is out of stock: both buy buttons are hidden and the out-of-stock label
        // shows.
        assertEquals(View.GONE, handbag.findViewById(R.id.btn_add_to_cart).getVisibility());
        assertEquals(View.GONE, handbag.findViewById(R.id.tv_buy_now).getVisibility());
        assertEquals(View.VISIBLE, handbag.findViewById(R.id.tv_out_stock).getVisibility());
    }

    @Test
    public void tappingTheImageShowsAllTheProductsImagesLarge() throws Exception {
        Product_Details shirt = open(Product_Details.class, product("1"));
        ViewPager pager = shirt.findViewById(R.id.viewpager);
        // Three images give three pager pages; tapping the first page's picture opens the full
        // view.
        assertEquals(3, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.imv_product).performClick();
        Intent full = assertStarted(shirt, Full_Image_Product.class);
        // The full view receives all three file names, in the product's order.
        assertEquals(Arrays.asList("shirt_front.png", "shirt_back.png", "shirt_detail.png"), full.getStringArrayListExtra("key"));
        Full_Image_Product images = open(Full_Image_Product.class, full);
        // The full view holds one child per name.
        assertEquals(3, ((android.view.ViewGroup) images.findViewById(R.id.ll_images)).getChildCount());
    }

    @Test
    public void shareSendsTheProductNameAndAPictureOfIt() throws Exception {
        Product_Details shirt = open(Product_Details.class, product("1"));
        click(shirt, R.id.imv_share);
        Intent chooser = shadowOf(shirt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text begins with the product name followed by a blank line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cotton Shirt\n\n"));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared through the app's content provider from its cache, and the stream
        // must decode as a real bitmap.
        assertEquals("content://dallevan.com.gangacompany.provider/external_cache/vsk.png", picture.toString());
        assertNotNull(BitmapFactory.decodeStream(shirt.getContentResolver().openInputStream(picture)));
    }
}
