/*
 * Shows the signed-in user's shopping cart: cart_list fetches the cart from the web service and
 * fills two parallel lists, one with product data and one with cart quantity and id, which the
 * adapter and sum() read by the same index. Row actions (remove, plus, minus) each send one
 * request and, once it returns, run cart_list again, so the whole list, adapter and total are
 * rebuilt from the server response rather than patched locally. The continue button asks the
 * server whether the user has a saved address and opens either the checkout screen or the
 * add-address screen.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dallevan.com.gangacompany.Package.Package_Latest_Product;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Cart extends AppCompatActivity {

    /**
     * Product data per cart row, filled by cart_list; entry i belongs to the same row as
     * data_Carts entry i.
     */
    ArrayList<Package_Latest_Product> list_cart_product;
    RecyclerView rv_cart;
    Adapter_Cart_list adapter_cart_list;
    Button btn_continue;
    /**
     * Quantity and cart id per row, kept in step with list_cart_product so that both can be read
     * at one position.
     */
    ArrayList<Pkg_Cart> data_Carts = new ArrayList<>();
    /**
     * Shared by the plus and minus handlers of every row; holds the last quantity sent to the
     * server.
     */
    int qty_new;

    TextView tv_total_amount;
    TextView tv_label_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_cart);

        list_cart_product = new ArrayList<>();
        tv_total_amount = findViewById(R.id.tv_total_amount);
        tv_label_no_data = findViewById(R.id.tv_label_no_data);

        rv_cart = findViewById(R.id.rv_cart);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Screen_Cart.this, LinearLayoutManager.VERTICAL, false);
        rv_cart.setLayoutManager(layoutManager);
        rv_cart.setItemAnimator(new DefaultItemAnimator());

        btn_continue = findViewById(R.id.btn_continue);
                // The address check runs only when the user taps continue, not on screen load.
                btn_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Check_Address().execute();
                    }
                });

        // Initial load; the adapter is attached only after this request finishes, so the list is
        // empty until then.
        new cart_list().execute();

        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Screen_Cart.this, HomeActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Decides the next screen from the server's address check and finishes the cart either way,
     * unless the response cannot be parsed.
     */
    private class Check_Address extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Cart.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "https://shop.example/web-service.php?action=getuseraddress&user_id=" + SharedPreferenceManager.getInstance(Screen_Cart.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("get_address_url : ", url);
            // Runs off the main thread; the response is kept in a field and read in onPostExecute,
            // so the returned value is unused.
            responsestr = Common.callAPI(Screen_Cart.this, url);
            Log.i("res_get_address", "res_get_address :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Expects a top-level array whose first element is an array whose first object
                // carries SUCCESS; any other shape throws and lands in the catch.
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONArray jsonArray_object = jsonArray.getJSONArray(0);
                JSONObject jsonObject = jsonArray_object.getJSONObject(0);
                String success = jsonObject.getString("SUCCESS");
                // "1" means an address exists, so the user goes straight to checkout; any other
                // value sends them to add an address first.
                if (success.equals("1"))
                {
                    Intent i=new Intent(Screen_Cart.this, Checkout_Last_List_Product_Details.class);
                    startActivity(i);
                    finish();
                }
                else
                {
                    Intent i=new Intent(Screen_Cart.this, Screen_Add_Address.class);
                    startActivity(i);
                    finish();
                }
            }
            catch (Exception e)
            {
                // On a parse failure neither screen is started and the user stays on the cart; the
                // dialog is still dismissed below.
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Sends a new quantity for one cart row; the value is whatever the plus or minus handler
     * computed, passed as text.
     */
    private class Cart_Qty_Update extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String cart_id;
        String qty;
        String responsestr;

        public Cart_Qty_Update(String cart_id, String qty) {
            this.cart_id = cart_id;
            this.qty = qty;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Cart.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "https://shop.example/web-service.php?action=cartqtyupdate&cart_id=" + cart_id + "&qty=" + qty;
            Log.d("cart_qty_update_url : ", url);
            responsestr = Common.callAPI(Screen_Cart.this, url);
            Log.i("res_cart_qty_update", "res_cart_qty_update :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Reloads the cart so quantities, line prices and the total come from the server
            // rather than from the tapped row.
            new cart_list().execute();
        }
    }

    /**
     * Removes a product from the user's cart by product id, not by cart id, then reloads the list.
     */
    private class Remove_Cart extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String product_id;
        String responsestr;

        public Remove_Cart(String product_id) {
            this.product_id = product_id;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Cart.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "https://shop.example/web-service.php?action=cartdataremove&user_id=" + SharedPreferenceManager.getInstance(Screen_Cart.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID) + "&product_id=" + product_id;
            Log.d("remove_cart_url : ", url);
            responsestr = Common.callAPI(Screen_Cart.this, url);
            Log.i("res_remove_cart", "res_remove_cart :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            new cart_list().execute();
        }
    }

    /**
     * Loads the cart, rebuilds both parallel lists, attaches a new adapter and recomputes the
     * total; every other task in this class ends by starting this one.
     */
    private class cart_list extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Cart.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = "https://shop.example/web-service.php?action=cartlist&userid=" + SharedPreferenceManager.getInstance(Screen_Cart.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("cart_list_url : ", url);
            responsestr = Common.callAPI(Screen_Cart.this, url);
            Log.i("res_cart_list", "res_cart_list :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_cart_list", "res_cart_list : " + responsestr);

            try {
                JSONArray jsonArray_main = new JSONArray(responsestr);
                JSONArray jsonArray_cart = jsonArray_main.getJSONArray(0);
                // Both lists are cleared before parsing so a reload replaces rows rather than
                // appending duplicates.
                list_cart_product.clear();
                data_Carts.clear();

                for (int i = 0; i < jsonArray_cart.length(); i++) {
                    JSONObject jsonObject_product = jsonArray_cart.getJSONObject(i);

                    // Each cart entry holds a product object and a cart object; a row missing
                    // either throws and stops the loop, leaving only the rows parsed before it.
                    JSONObject object_product = jsonObject_product.getJSONObject("product");
                    JSONObject object_cart = jsonObject_product.getJSONObject("cart");

                    String product_id = object_product.getString("product_id");
                    String product_name = object_product.getString("product_name");
                    String product_price = object_product.getString("product_price");
                    String product_image = object_product.getString("singleimage");
                    String product_discount = object_product.getString("product_discount");
                    // The empty string fills the constructor slot between price and image; rate
                    // and discount are read back later through getProduct_rate and
                    // getProduct_discount.
                    list_cart_product.add(new Package_Latest_Product(product_id, product_name, product_discount, product_price, "", product_image));
                    String cart_qty = object_cart.getString("cart_quantity");
                    String cart_id = object_cart.getString("cart_id");

                    Pkg_Cart pkg_cart = new Pkg_Cart();
                    pkg_cart.cart_quantity = cart_qty;
                    pkg_cart.cart_id = cart_id;
                    data_Carts.add(pkg_cart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();

            // A new adapter is created on each reload; it holds the same list_cart_product
            // instance that was just refilled.
            adapter_cart_list = new Adapter_Cart_list(Screen_Cart.this, list_cart_product);
            rv_cart.setAdapter(adapter_cart_list);

            // With no rows the list and continue button are hidden and the no-data label is shown;
            // the total then becomes Rs.0.
            if (list_cart_product.isEmpty()) {
                tv_label_no_data.setVisibility(View.VISIBLE);
                rv_cart.setVisibility(View.GONE);
                btn_continue.setVisibility(View.GONE);
            }

            sum();
        }
    }

    private void sum() {
        int total = 0;

        for (int i = 0; i < data_Carts.size(); i++) {
            Pkg_Cart pkg_cart = data_Carts.get(i);
            Package_Latest_Product pc = list_cart_product.get(i);

            // discount is a percentage of the rate
            int rate = Integer.parseInt(pc.getProduct_rate());
            int ds_per = Integer.parseInt(pc.getProduct_discount());
            // Integer division truncates: rate 99 with 15% gives 1485 / 100 = 14, so the unit
            // price is 85.
            int ds_add = (rate * ds_per) / 100;
            int rate_new = rate - ds_add;
            int qty = Integer.parseInt(pkg_cart.cart_quantity);
            int fulcost = rate_new*qty;

            total = total + fulcost;
        }

        tv_total_amount.setText("Rs." + total);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, Home is opened explicitly and this screen finished,
        // matching the back arrow.
        super.onBackPressed();
        Intent i = new Intent(Screen_Cart.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Binds one cart row per product, reading the matching quantity and cart id from the outer
     * data_Carts at the same position.
     */
    public class Adapter_Cart_list extends RecyclerView.Adapter<Adapter_Cart_list.ViewHolder> {

        ArrayList<Package_Latest_Product> pkg_cart_product;
        private Context context;

        public Adapter_Cart_list(Context context, ArrayList<Package_Latest_Product> pkg_cart_Products) {
            this.context = context;
            this.pkg_cart_product = pkg_cart_Products;
        }

        @Override
        public Adapter_Cart_list.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cart, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return pkg_cart_product.size();
        }

        @Override
        public void onBindViewHolder(Adapter_Cart_list.ViewHolder holder, final int position) {
            // The row's product is stored as the view tag.
            holder.itemView.setTag(pkg_cart_product.get(position));

            final Package_Latest_Product pc = pkg_cart_product.get(position);

            final Pkg_Cart pkg_cart = data_Carts.get(position);

            String product_name = pc.getProduct_name();
            holder.tv_product_name.setText(product_name);

            holder.tv_qty.setText(pkg_cart.cart_quantity);

            // Product images are loaded by file name appended to the uploads path.
            String url = "https://shop.example/uploads/products/" + pc.getProduct_image();

            Picasso.with(Screen_Cart.this)
                    .load(url)
                    .into(holder.imv_product);

            // Same discount calculation as sum(); the row shows the line price for the whole
            // quantity, not the unit price.
            int rate = Integer.parseInt(pc.getProduct_rate());
            int ds_per = Integer.parseInt(pc.getProduct_discount());
            int ds_add = (rate * ds_per) / 100;
            int rate_new = rate - ds_add;
            // Captured at bind time; plus and minus compute from this value, so two quick taps
            // before the reload both send the same result, e.g. bound 3 sends 4 twice.
            final int qty = Integer.parseInt(pkg_cart.cart_quantity);
            holder.tv_rate.setText("Rs. " + (rate_new * qty));

            holder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removal is keyed by product id together with the user id read inside
                    // Remove_Cart.
                    new Remove_Cart(pc.getProduct_id()).execute();
                }
            });

            holder.ll_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    qty_new = qty + 1;
                    // The new quantity is shown at once, before the server replies; the reload
                    // that follows replaces it with the server's value.
                    holder.tv_qty.setText("" + qty_new);
                    new Cart_Qty_Update(pkg_cart.cart_id, "" + qty_new).execute();
                }
            });

            holder.ll_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The lower quantity is sent as computed from the bound value, and the
                    // server's result comes back through the reload.
                    qty_new = qty - 1;
                    holder.tv_qty.setText("" + qty_new);
                    new Cart_Qty_Update(pkg_cart.cart_id, "" + qty_new).execute();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_product_name;
            TextView tv_qty;
            ImageView imv_product;
            TextView tv_rate;
            LinearLayout ll_delete;
            LinearLayout ll_plus, ll_minus;

            public ViewHolder(final View itemView) {
                super(itemView);
                tv_product_name = itemView.findViewById(R.id.tv_product_name);
                tv_qty = itemView.findViewById(R.id.tv_qty);
                imv_product = itemView.findViewById(R.id.imv_product);
                tv_rate = itemView.findViewById(R.id.tv_rate);
                ll_delete = itemView.findViewById(R.id.ll_delete);
                ll_plus = itemView.findViewById(R.id.ll_plus);
                ll_minus = itemView.findViewById(R.id.ll_minus);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                    }
                });
            }
        }
    }

    /**
     * Plain holder for one cart row's server values, kept as the strings returned by the cart list
     * response.
     */
    public class Pkg_Cart {

        public String cart_quantity;
        public String cart_id;
    }
}
