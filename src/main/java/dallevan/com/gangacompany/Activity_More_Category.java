/*
 * Shows a two-column grid of products fetched from a URL passed in by the caller, with a heart
 * icon on each tile and a cart-count badge. onCreate reads the URL, title and a wishlist flag from
 * the intent extras. It then starts More_Product, which fills latest_product_list and attaches the
 * adapter, and count_cart_list, which fills the badge; onResume repeats the cart count. Tapping a
 * tile opens Product_Details with that product's id, and tapping a heart starts Add_Wishlist or
 * Remove_Wishlist for the signed-in user. All network work runs in AsyncTask subclasses that keep
 * the response in their own responsestr field and parse it on the UI thread.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dallevan.com.gangacompany.Package.Package_Latest_Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_More_Category extends AppCompatActivity {
    /**
     * str_url is the full listing address and is fetched unchanged. str_flag is the raw "wishlist"
     * extra behind wishlisted.
     */
    String str_url,str_flag;
    GridLayoutManager layoutManager;
    RecyclerView rv_review;
    /**
     * The single product list shared by More_Product, which refills it, and the adapter, which
     * holds the same reference.
     */
    ArrayList<Package_Latest_Product> latest_product_list;
    CustomRecyclerAdapter_Product product_adapter;
    TextView tv_qty_cart, count_product;
    /**
     * The starting state for every heart on the screen. Each row's later toggles live in its
     * ImageView's selected state.
     */
    boolean wishlisted = false;
    public static final int REQUEST_CODE = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_viewmore);

        Bundle bundle = getIntent().getExtras();
        str_url = bundle.getString("url_more_latest_product");
        String selectedTitle = bundle.getString("title");
        str_flag = bundle.getString("wishlist");
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing extra
        // (null) or any other text gives false, so the hearts start empty.
        wishlisted =  Boolean.parseBoolean(str_flag);
        Log.e("wishlist_true : ", ""+wishlisted);
        latest_product_list = new ArrayList<>();
        tv_qty_cart = findViewById(R.id.tv_qty_cart);

        rv_review = findViewById(R.id.rv_review);
        rv_review.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        rv_review.setLayoutManager(layoutManager);
        // Both tasks start here. count_cart_list also runs from onResume, which follows this first
        // onCreate as well.
        new More_Product().execute();

        new count_cart_list().execute();


        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_head_title = findViewById(R.id.tv_head_title);
        // count_product is looked up after More_Product has started. Its text is set only in
        // onPostExecute, which runs on the UI thread after onCreate returns.
        count_product = findViewById(R.id.count_product);
        tv_head_title.setText(selectedTitle);

    }

    /**
     * Loads the listing from str_url and binds it to the grid.
     */
    private class More_Product extends AsyncTask<String, String, String> {

        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_More_Category.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            Log.d("category_url : ", str_url);
            responsestr = Common.callAPI(Activity_More_Category.this, str_url);
            Log.i("res_category", "res_category :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Expects a flat array of product objects. The count text uses the array length,
                // e.g. 5 objects give "5 Items found".
                JSONArray jsonArray = new JSONArray(responsestr);
                // Clearing first keeps a reload from appending duplicates to the shared list.
                latest_product_list.clear();
                count_product.setText(jsonArray.length()+ " Items found");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject childJSONObject = jsonArray.getJSONObject(i);

                    String product_id = childJSONObject.getString("product_id");
                    String product_name = childJSONObject.getString("product_name");
                    String product_price = childJSONObject.getString("product_price");
                    String product_discount = childJSONObject.getString("product_discount");
                    String product_image = childJSONObject.getString("image_name");

                    // image_name is only a file name; onBindViewHolder joins it to the uploads
                    // path.
                    latest_product_list.add(new Package_Latest_Product(product_id, product_name, product_discount, product_price, "", product_image));
                }
                // An empty array is not an error: the toast shows, and an empty adapter is still
                // set below.
                if(jsonArray.length()==0){
                    Toast.makeText(Activity_More_Category.this, "Sorry No Result Found", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
            // Set outside the try, so an adapter is attached even after a parse failure. Products
            // added before a failing object stay in the list.
            product_adapter = new CustomRecyclerAdapter_Product(Activity_More_Category.this, latest_product_list);
            rv_review.setAdapter(product_adapter);

        }
    }

    /**
     * Binds Package_Latest_Product items to grid tiles showing name, image, prices, discount and a
     * wishlist heart.
     */
    public class CustomRecyclerAdapter_Product extends RecyclerView.Adapter<CustomRecyclerAdapter_Product.ViewHolder> {
        ArrayList<Package_Latest_Product> pkg_Latest_products;
        private Context context;

        /**
         * Keeps the caller's list object, so the item count follows that list.
         */
        public CustomRecyclerAdapter_Product(Context context, ArrayList pkg_category) {
            this.context = context;
            pkg_Latest_products = pkg_category;
        }

        // View holder for a single product grid item
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_product_name, tv_final_rate, tv_discount, tv_actual_rate;
            ImageView imv_product, imv_wishlist;

            public ViewHolder(View view) {
                super(view);
                tv_discount = view.findViewById(R.id.discount);
                tv_product_name = view.findViewById(R.id.tv_product_name);
                tv_final_rate = view.findViewById(R.id.tv_final_rate);
                imv_product = view.findViewById(R.id.imv_product);
                imv_wishlist = view.findViewById(R.id.imv_wishlist);
                tv_actual_rate = view.findViewById(R.id.tv_actual_rate);


                // The listener is made once per holder. It reads the product from the tag that
                // each bind sets, so a recycled view opens the product it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Package_Latest_Product selectedProduct = (Package_Latest_Product) v.getTag();
                        Intent intent = new Intent(Activity_More_Category.this, Product_Details.class);
                        intent.putExtra("Product_id", selectedProduct.getProduct_id());
                        startActivity(intent);

                    }
                });

            }
        }

        @Override
        public CustomRecyclerAdapter_Product.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_grid, parent, false);
            return new CustomRecyclerAdapter_Product.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return pkg_Latest_products.size();
        }

        @Override
        public void onBindViewHolder(final CustomRecyclerAdapter_Product.ViewHolder holder, int position) {
            // set tag for each list item
            holder.itemView.setTag(pkg_Latest_products.get(position));
            final Package_Latest_Product pc = pkg_Latest_products.get(position);
            String product_name = pc.getProduct_name();
            holder.tv_product_name.setText(product_name);

            holder.tv_actual_rate.setText("Rs. " + pc.getProduct_rate());
            holder.tv_discount.setText(pc.getProduct_discount() + "% Off");


            String image_url = "https://store.example/uploads/products/" + pc.getProduct_image();
            Picasso.with(context).load(image_url).into(holder.imv_product);

            // The rate is struck through as the original price, with the discounted price shown
            // beside it.
            holder.tv_actual_rate.setPaintFlags(holder.tv_actual_rate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            int price = Integer.parseInt(pc.getProduct_rate());
            int disc = Integer.parseInt(pc.getProduct_discount());
            // Uses integer math, multiplying before dividing. A rate of 250 at 10 gives 10*250/100
            // = 25 off and Rs. 225. A rate of 199 at 15 gives 2985/100 = 29 off and Rs. 170, with
            // the fraction dropped. parseInt throws NumberFormatException for a value like
            // "199.50", and nothing here catches it.
            int discount = disc * price / 100;
            int finalPrice = price - discount;

            holder.tv_final_rate.setText("Rs. " + finalPrice);


            // The heart's selected state tells whether this row's product is wishlisted.
            holder.imv_wishlist.setSelected(wishlisted);
            // The drawable mirrors the selected state set above; the click handler also changes
            // both together.
            if (wishlisted) {

                holder.imv_wishlist.setBackgroundResource(R.drawable.ic_fill_wishlist);

            } else {
                holder.imv_wishlist.setBackgroundResource(R.drawable.ic_wishlist);
            }

            holder.imv_wishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user_id = SharedPreferenceManager.getInstance(Activity_More_Category.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
                    // TextUtils.isEmpty covers both null and empty, so a user who has not signed
                    // in gets only the toast and no request.
                    if (!TextUtils.isEmpty(user_id)) {
                        // The selected state decides the direction: a filled heart is removed and
                        // an empty one is added. Icon and state change at once, without waiting
                        // for the server.
                        if (holder.imv_wishlist.isSelected()) {

                            holder.imv_wishlist.setBackgroundResource(R.drawable.ic_wishlist);
                            // update wishlist on server

                            new Remove_Wishlist(pc.getProduct_id()).execute();
                            holder.imv_wishlist.setSelected(false);

                        } else {

                            holder.imv_wishlist.setBackgroundResource(R.drawable.ic_fill_wishlist);

                            // update wishlist on server
                            new Add_Wishlist(pc.getProduct_id()).execute();
                            holder.imv_wishlist.setSelected(true);
                        }

                    } else {
                        Toast.makeText(context, "Please login for wishlisting a Product", Toast.LENGTH_SHORT).show();
                    }

                }
            });


        }
    }

    /**
     * Refreshes the cart badge each time the screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        new count_cart_list().execute();
    }

    /**
     * Counts the stored user's cart items for the tv_qty_cart badge.
     */
    private class count_cart_list extends AsyncTask<String, String, String> {

        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_More_Category.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String cart_list_url = "https://store.example/web-service.php?action=cartlist" +
                    "&userid=" + SharedPreferenceManager.getInstance(Activity_More_Category.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("cart_list_url : ", cart_list_url);
            responsestr = Common.callAPI(Activity_More_Category.this, cart_list_url);
            Log.i("res_cart_list", "res_cart_list :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_cart_list", "res_cart_list : " + responsestr);
            try {

                JSONArray jsonArray = new JSONArray(responsestr);
                // The badge number is the length of the first inner array, e.g.
                // [[{...},{...},{...}]] shows 3.
                JSONArray json_sub_array = jsonArray.getJSONArray(0);
                // Hidden first, so an empty inner array leaves no number from an earlier run.
                tv_qty_cart.setVisibility(View.GONE);
                if (json_sub_array.length() > 0) {
                    tv_qty_cart.setVisibility(View.VISIBLE);
                    Log.e("sub_array_length : ", "" + json_sub_array.length());
                    tv_qty_cart.setText("" + json_sub_array.length());
                }
            } catch (Exception e) {
                // On a parse failure the raw response is shown, and the badge keeps its previous
                // state.
                Toast.makeText(Activity_More_Category.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Adds one product to the stored user's wishlist; the product id is fixed at construction.
     */
    private class Add_Wishlist extends AsyncTask<String, String, String> {

        String responsestr, product_id;
        private ProgressDialog dialog;

        public Add_Wishlist(String product_id) {
            this.product_id = product_id;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_More_Category.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The user id is read again here, on the background thread, rather than passed in.
            String user_id = SharedPreferenceManager.getInstance(Activity_More_Category.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String add_wishlist_url = "https://store.example/web-service.php?action=whishlistadd" +
                    "&product_id=" + product_id + "&user_id=" + user_id;

            Log.d("add_wishlist_url : ", add_wishlist_url);
            responsestr = Common.callAPI(Activity_More_Category.this, add_wishlist_url);
            Log.i("res_wishlist", "res_wishlist :" + responsestr);


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The toast is shown without reading responsestr, so the same message appears
                // whatever the server replied.
                Toast.makeText(Activity_More_Category.this, "Successfully Added to your Wishlist", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(Activity_More_Category.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Removes one product from the stored user's wishlist, then closes this screen.
     */
    private class Remove_Wishlist extends AsyncTask<String, String, String> {

        String responsestr, product_id;
        private ProgressDialog dialog;

        public Remove_Wishlist(String product_id) {
            this.product_id = product_id;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_More_Category.this);
            dialog.setMessage("Login...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String user_id = SharedPreferenceManager.getInstance(Activity_More_Category.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String remove_wishlist = "https://store.example/web-service.php?action=removewishlist" +
                    "&product_id=" + product_id +
                    "&user_id=" + user_id;
            Log.d("remove_wishlist : ", remove_wishlist);
            responsestr = Common.callAPI(Activity_More_Category.this, remove_wishlist);
            Log.i("res_wishlist", "res_wishlist :" + responsestr);


            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                Toast.makeText(Activity_More_Category.this, "Product Remove Successfully from your Wishlist", Toast.LENGTH_SHORT).show();
                // finish() ends this activity after a removal; dialog.dismiss below still runs.
                finish();
            } catch (Exception e) {
                Toast.makeText(Activity_More_Category.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }
}
