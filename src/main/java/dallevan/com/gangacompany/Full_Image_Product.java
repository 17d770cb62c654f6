/*
 * Turns the image names in the "key" string-list extra into full-width ImageViews stacked in
 * ll_images, one per name and in list order. Picasso loads each one from the server's product
 * uploads path, with no_image shown until the download arrives. The back icon only closes the
 * screen.
 */
package dallevan.com.gangacompany;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the product's images large. Product_Details hands on their names as the "key" extra.
 */
public class Full_Image_Product extends AppCompatActivity {

    LinearLayout ll_images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_full_image);

        ll_images = findViewById(R.id.ll_images);
        // The loop reads the list's size directly, so the extra has to be present; three names
        // give three children, as the catalogue test checks.
        ArrayList<String> image_list = getIntent().getStringArrayListExtra("key");
        for (int i = 0; i < image_list.size(); i++) {
            ImageView imageView = new ImageView(this);
            // Bounds follow the bitmap, so with full width and WRAP_CONTENT height each picture
            // keeps its aspect ratio instead of being squeezed.
            imageView.setAdjustViewBounds(true);
            ll_images.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Picasso.with(this)
                    .load("https://shop.example/uploads/products/" + image_list.get(i))
                    .placeholder(R.drawable.no_image)
                    .into(imageView);
        }

        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
