/*
 * Shows a two-column grid of products fetched from a URL passed in the launching intent, with a
 * cart-count badge and a wishlist heart on each row. onCreate starts More_Product, which parses
 * the product list into latest_product_list and then builds CustomRecyclerAdapter_Product over it.
 * It also starts count_cart_list, which sets the badge, and onResume reruns that count. Each
 * background task shows a ProgressDialog, calls Common.callAPI off the main thread, and handles
 * the reply in onPostExecute only while the activity is still alive. Tapping a row opens
 * Product_Details for that product, and tapping a heart starts Add_Wishlist or Remove_Wishlist for
 * its product id.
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

public class Screen_More_Item_View_More extends AppCompatActivity {

    GridLayoutManager layoutManager;
    public static final int REQUEST_CODE = 101;

    /**
     * Backing list shared with the adapter: More_Product clears and refills it, then hands this
     * same list to a new adapter.
     */
    ArrayList<Package_Latest_Product> latest_product_list;
    CustomRecyclerAdapter_Product product_adapter;

    RecyclerView rv_review;
    /**
     * Endpoint for the product list, read from the "url_more_latest_product" extra; More_Product
     * requests it exactly as given, with no parameters added.
     */
    String str_url;
    TextView tv_qty_cart;
    TextView count_product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_viewmore);

        // getExtras() returns null when the intent carries no extras, and both lookups below would
        // then throw, so the launcher has to supply "url_more_latest_product" and "title".
        Bundle bundle = getIntent().getExtras();
        str_url = bundle.getString("url_more_latest_product");
        String title = bundle.getString("title");
        latest_product_list = new ArrayList<>();

        tv_qty_cart = findViewById(R.id.tv_qty_cart);

        rv_review = findViewById(R.id.rv_review);
        rv_review.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        rv_review.setLayoutManager(layoutManager);

         // The onPostExecute of these tasks runs on the main thread only after onCreate returns,
         // so views looked up further down, such as count_product, are assigned before the tasks
         // use them.
         new More_Product().execute();

        new count_cart_list().execute();


        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_head_title = findViewById(R.id.tv_head_title);
        count_product = findViewById(R.id.count_product);

        tv_head_title.setText(title);

    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so on first launch the cart list is requested
        // twice, each time with its own dialog; later resumes, such as returning from
        // Product_Details, refresh the badge.
        new count_cart_list().execute();
    }

    /**
     * Fetches the signed-in user's cart and shows its entry count on the tv_qty_cart badge. The
     * user id comes from SharedPreferenceManager, and the reply is expected to be a JSON array
     * whose first element is the array of cart entries.
     */
    private class count_cart_list extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_More_Item_View_More.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String user_id = SharedPreferenceManager.getInstance(Screen_More_Item_View_More.this).
                    getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String cart_list_url = "https://shop-backend.example/web-service.php?action=cartlist&userid=" + user_id;
            Log.d("cart_list_url : ", cart_list_url);

            responsestr = Common.callAPI(Screen_More_Item_View_More.this, cart_list_url);

            Log.i("res_cart_list", "res_cart_list :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (isDestroyed()) {
                return;
            }

            Log.i("res_cart_list", "res_cart_list : " + responsestr);

            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                // Only the first inner array is counted, so a reply of [[{…},{…},{…}]] shows 3 on
                // the badge.
                JSONArray sub_array = jsonArray.getJSONArray(0);

                // The badge is hidden first so that an empty cart leaves no stale count. This runs
                // only after parsing succeeded, so a bad reply leaves the badge as it was.
                tv_qty_cart.setVisibility(View.GONE);
                if (sub_array.length() > 0) {

                    tv_qty_cart.setVisibility(View.VISIBLE);
                    Log.e("sub_array_length : ", "" + sub_array.length());
                    tv_qty_cart.setText("" + sub_array.length());
                }

            } catch (Exception e) {
                // On a parse failure the raw reply text itself becomes the toast message.
                Toast.makeText(Screen_More_Item_View_More.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // Reached after both success and failure, but skipped by the early return when the
            // activity is already destroyed.
            dialog.dismiss();
        }
    }

    /**
     * Sends a wishlist request for one product id with the stored user id, then only dismisses its
     * dialog; the reply is logged but neither parsed nor shown.
     */
    private class Remove_Wishlist extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        String product_id;

        public Remove_Wishlist(String product_id) {
            this.product_id = product_id;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_More_Item_View_More.this);
            dialog.setMessage("Login...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String user_id = SharedPreferenceManager.getInstance(Screen_More_Item_View_More.this).
                    getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String add_wishlist_url = "https://shop-backend.example/web-service.php?action=whishlistadd&product_id=" + product_id + "&user_id=" + user_id;
            Log.d("add_wishlist_url : ", add_wishlist_url);

            responsestr = Common.callAPI(Screen_More_Item_View_More.this, add_wishlist_url);

            Log.i("res_wishlist", "res_wishlist :" + responsestr);


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (isDestroyed()) {
                return;
            }
            dialog.dismiss();

        }
    }

    /**
     * Sends the wishlist request for one product id. Whenever the activity is still alive
     * afterwards, it shows the success toast without inspecting the reply, so the catch is reached
     * only if showing that toast throws.
     */
    private class Add_Wishlist extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        String product_id;

        public Add_Wishlist(String product_id) {
            this.product_id = product_id;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_More_Item_View_More.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String user_id = SharedPreferenceManager.getInstance(Screen_More_Item_View_More.this).
                    getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String add_wishlist_url = "https://shop-backend.example/web-service.php?action=whishlistadd&product_id=" + product_id + "&user_id=" + user_id;
            Log.d("add_wishlist_url : ", add_wishlist_url);

            responsestr = Common.callAPI(Screen_More_Item_View_More.this, add_wishlist_url);

            Log.i("res_wishlist", "res_wishlist :" + responsestr);


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (isDestroyed()) {
                return;
            }
            try {
                Toast.makeText(Screen_More_Item_View_More.this, "Successfully Added to your Wishlist", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Toast.makeText(Screen_More_Item_View_More.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }

    /**
     * Binds Package_Latest_Product entries to grid cells showing name, struck-through list price,
     * discount, discounted price and a wishlist heart. It keeps a reference to the list it is
     * given, so changes to latest_product_list appear once the adapter is notified or replaced.
     */
    public class CustomRecyclerAdapter_Product extends RecyclerView.Adapter<CustomRecyclerAdapter_Product.ViewHolder> {

        ArrayList<Package_Latest_Product> pkg_Latest_products;
        private Context context;

        /**
         * One flag for the whole adapter, shared by every row; it holds false from construction,
         * so each bound heart starts unselected unless the flag is changed.
         */
        boolean wishlisted = false;

        public CustomRecyclerAdapter_Product(Context context, ArrayList packagelist) {
            this.context = context;
            this.pkg_Latest_products = packagelist;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_grid, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return pkg_Latest_products.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The tag carries the bound product to the row click listener in ViewHolder; that
            // listener is set once when the holder is created, so it cannot capture a position.
            holder.itemView.setTag(pkg_Latest_products.get(position));

            final Package_Latest_Product pc = pkg_Latest_products.get(position);
            String product_name = pc.getProduct_name();
            String product_rate = pc.getProduct_rate();
            String product_discount = pc.getProduct_discount();
            String product_image_url = pc.getProduct_image();

            holder.tv_product_name.setText(product_name);
            holder.tv_actual_rate.setText("Rs. " + product_rate);
            holder.tv_discount.setText(product_discount + "% Off");

            // The stored image value is appended to the products upload path to form the full
            // image URL.
            String url = "https://shop-backend.example/uploads/products/" + product_image_url;
            Picasso.with(Screen_More_Item_View_More.this).load(url).into(holder.imv_product);

            // The strike-through flag is OR-ed into the existing paint flags so that any other
            // flags on the view are kept.
            holder.tv_actual_rate.setPaintFlags(holder.tv_actual_rate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Rate and discount have to be whole-number strings: Integer.parseInt throws
            // NumberFormatException on values like "99.50" or an empty string, and that exception
            // propagates out of binding.
            int final_rate = Integer.parseInt(pc.getProduct_rate());
            int discount = Integer.parseInt(pc.getProduct_discount());
            // Multiplying before dividing keeps the integer math exact until the final division,
            // which rounds the discount down: rate 999 with discount 15 gives 999*15/100 = 149, so
            // the final rate is 850.
            int total_FinalRate = final_rate - (final_rate * discount) / 100;

            holder.tv_final_rate.setText("Rs. " + total_FinalRate);


            // The heart's selected state is this row's own flag.
            holder.imv_wishlist.setSelected(wishlisted);
            holder.imv_wishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The user id is read at tap time, so a login made after the grid was bound is
                    // picked up without rebinding.
                    String user_id = SharedPreferenceManager.getInstance(Screen_More_Item_View_More.this).
                            getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

                    if (!TextUtils.isEmpty(user_id)) {

                        // Each tap flips the row's flag: false starts Add_Wishlist and true starts
                        // Remove_Wishlist.
                        if (holder.imv_wishlist.isSelected()) {
                            holder.imv_wishlist.setSelected(false);

                            new Remove_Wishlist(pc.getProduct_id()).execute();

                        } else {
                            holder.imv_wishlist.setSelected(true);

                            new Add_Wishlist(pc.getProduct_id()).execute();
                        }

                    } else {
                        // With no stored user id the heart's state is left unchanged and no
                        // request is sent.
                        Toast.makeText(context, "Please login for wishlisting a Product", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        /**
         * Looks up the cell's views once per inflated layout; recycled holders reuse them for
         * later binds.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_discount, tv_product_name, tv_final_rate, tv_actual_rate;
            ImageView imv_product, imv_wishlist;

            public ViewHolder(View v) {
                super(v);

                tv_discount = v.findViewById(R.id.discount);
                tv_product_name = v.findViewById(R.id.tv_product_name);
                tv_final_rate = v.findViewById(R.id.tv_final_rate);
                imv_product = v.findViewById(R.id.imv_product);
                imv_wishlist = v.findViewById(R.id.imv_wishlist);
                tv_actual_rate = v.findViewById(R.id.tv_actual_rate);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the product stored by onBindViewHolder, so the click opens
                        // whichever product the cell currently shows, even after recycling.
                        Package_Latest_Product pc = (Package_Latest_Product) v.getTag();

                        Intent in = new Intent(Screen_More_Item_View_More.this, Product_Details.class);
                        in.putExtra("Product_id", pc.getProduct_id());
                        startActivity(in);
                    }
                });
            }
        }
    }

    /**
     * Loads the product list from str_url and rebuilds the grid. The reply is expected to be a
     * JSON array whose first element is an array of objects, each holding a "product" object with
     * id, name, price, discount, description and image fields.
     */
    private class More_Product extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_More_Item_View_More.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("more_product_url : ", str_url);

            responsestr = Common.callAPI(Screen_More_Item_View_More.this, str_url);

            Log.i("res_more_product", "res_more_product :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Once the screen is destroyed its dialog's window is gone, and dismissing it would throw.
            if (isDestroyed()) {
                return;
            }

            Log.i("res_more_product", "res_more_product : " + responsestr);

            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONArray sub_array = jsonArray.getJSONArray(0);

                // Cleared before refilling so that a rerun does not append duplicates to the
                // shared list.
                latest_product_list.clear();

                // The count comes from the raw array length and is set before any entry is parsed,
                // so 12 entries show "12 Items found".
                count_product.setText("" +sub_array.length()+" Items found");

                for (int i = 0; i < sub_array.length(); i++) {
                    JSONObject subarrayObject = sub_array.getJSONObject(i);
                    // Any missing key or non-object entry throws a JSONException and ends the
                    // loop; entries added before it stay in the list and are still shown.
                    JSONObject object = subarrayObject.getJSONObject("product");
                    String product_id = object.getString("product_id");
                    String product_name = object.getString("product_name");
                    String product_price = object.getString("product_price");
                    String product_discount = object.getString("product_discount");
                    object.getString("product_description");
                    String singleimage = object.getString("singleimage");

                    latest_product_list.add(new Package_Latest_Product(product_id, product_name, product_discount,
                            product_price, "", singleimage));

                }

                if (sub_array.length() == 0)
                {
                    Toast.makeText(Screen_More_Item_View_More.this, "Sorry No Result Found", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.dismiss();

            // A new adapter is set even after a failed parse, so the grid shows whatever was
            // collected, possibly nothing.
            product_adapter = new CustomRecyclerAdapter_Product(Screen_More_Item_View_More.this, latest_product_list);
            rv_review.setAdapter(product_adapter);
        }
    }

}
