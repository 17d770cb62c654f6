/*
 * Runs a single-product "buy now" checkout: it loads the user's saved shipping address and the
 * chosen product from the web service, lists that product with its discounted line price, and
 * fills in the order totals. The product id and quantity come from the launching intent, and the
 * payment choice is kept in shared preferences under KEY_PAYMENT_SELECTION, where the two
 * radio-style layouts write it and the Continue button reads it. For "online", the order is
 * created and the payment screen is opened with the order number, the displayed total and the
 * returned email. Otherwise a COD order is created and then confirmed by a second request, which
 * leads to the thank-you screen. A promo dialog checks a code with the server and reruns the
 * totals with the returned flat discount; each network call is an AsyncTask whose onPostExecute
 * writes into this activity's fields.
 */
package dallevan.com.gangacompany;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dallevan.com.gangacompany.Package.Package_Latest_Product;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buy_Now_Checkout_Last_List_Product_Details extends AppCompatActivity {
    TextView tv_item_sub_total, tv_total_saving_amt, tv_delivery_charges, tv_total_promo_amt, tv_address, tv_name, tv_mobile, tv_order_total, tv_cod, tv_online;
    RecyclerView rv_cart, rv_promo_code;
    Button btn_continue;
    /**
     * Kept in step with list_cart_product: entry i of each list describes the same line, and both
     * sum and the cart adapter read them by the same index, so every task that fills one must fill
     * the other.
     */
    ArrayList<Pkg_Cart> data_Carts = new ArrayList<>();
    /**
     * Filled only by get_promo_code; check_promo_code clears it and then applies the discounts
     * directly instead of refilling it.
     */
    ArrayList<Pkg_Promo_Code> data_promo_code = new ArrayList<>();
    /**
     * Created in onCreate before any task starts, because buy_product_list appends to it rather
     * than replacing it.
     */
    ArrayList<Package_Latest_Product> list_cart_product;
    Adapter_Cart_list adapter_cart_list;
    Adapter_Promo_Code adapter_promo_code;
    LinearLayout ll_promo_code;
    LinearLayout l1, l2;
/**
 * Both come as strings from the intent extras; qty later goes through Integer.parseInt, so it must
 * be a plain decimal integer such as "2".
 */
String product_id, qty;
    /**
     * Filled by Set_Address; first_name stays null until then, which is what the Continue button
     * checks. shipping_country and shipping_state are the ids sent with checkout, while state_name
     * and country_name are only shown in the address text.
     */
    String first_name, shipping_last_name, shipping_email, shipping_contact, shipping_city, shipping_postal_code, shipping_address, state_name, country_name, shipping_country, shipping_state;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_checkout_list_screen);

        tv_item_sub_total = findViewById(R.id.tv_item_sub_total);
        tv_total_saving_amt = findViewById(R.id.tv_total_saving_amt);
        tv_delivery_charges = findViewById(R.id.tv_delivery_charges);
        tv_total_promo_amt = findViewById(R.id.tv_total_promo_amt);
        tv_address = findViewById(R.id.tv_address);
        tv_name = findViewById(R.id.tv_name);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_order_total = findViewById(R.id.tv_order_total);
        btn_continue = findViewById(R.id.btn_continue);
        tv_cod = findViewById(R.id.tv_cod);
        tv_online = findViewById(R.id.tv_online);

        rv_cart = findViewById(R.id.rv_cart);
        ll_promo_code = findViewById(R.id.ll_promo_code);

        // Vertical, non-reversed list for the product lines.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_cart.setLayoutManager(layoutManager);
        rv_cart.setItemAnimator(new DefaultItemAnimator());
        list_cart_product = new ArrayList<>();

        Button btn_edit_address = findViewById(R.id.btn_edit_address);
        btn_edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Buy_Now_Checkout_Last_List_Product_Details.this, Screen_Add_Address.class);
                // Opens the address screen with check_status set to "1"; Set_Address runs only
                // from onCreate, so this screen does not reload the address when the user comes
                // back to it.
                i.putExtra("check_status","1");
                startActivity(i);
            }
        });


        l1 = findViewById(R.id.l1);
        l2 = findViewById(R.id.l2);
        // Online payment is preselected: l1 is filled and "online" is stored right away, so the
        // stored choice matches the screen even if the user never taps either option.
        l1.setBackground(getResources().getDrawable(R.drawable.fill_circle));
        l2.setBackground(getResources().getDrawable(R.drawable.circle_red));
        SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).setValueInPref(SharedPreferenceManager.KEY_PAYMENT_SELECTION, "online");
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // l1 is the online option; tapping it swaps the fill back and stores "online".
                l1.setBackground(getResources().getDrawable(R.drawable.fill_circle));
                l2.setBackground(getResources().getDrawable(R.drawable.circle_red));
                SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).setValueInPref(SharedPreferenceManager.KEY_PAYMENT_SELECTION, "online");
            }
        });

        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // l2 is the COD option and stores "COD"; the Continue handler compares only
                // against "online", so any other stored value takes the COD path.
                l1.setBackground(getResources().getDrawable(R.drawable.circle_red));
                l2.setBackground(getResources().getDrawable(R.drawable.fill_circle));
                SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).setValueInPref(SharedPreferenceManager.KEY_PAYMENT_SELECTION, "COD");
            }
        });

        // The address request starts before the product request; each task shows its own progress
        // dialog.
        new Set_Address().execute();


        // The launching intent must carry extras with product_id and qty; getExtras returns null
        // when there are none, and the getString calls below would then throw.
        Bundle bundle = getIntent().getExtras();
        product_id = bundle.getString("product_id");
        qty = bundle.getString("qty");

        // Loads the single product named by product_id into the list and totals.
        new buy_product_list().execute();

        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the saved address has loaded there is nothing to ship to.
                if (first_name == null) {
                    Toast.makeText(Buy_Now_Checkout_Last_List_Product_Details.this, "Shipping address not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
// Chooses the checkout request from the stored payment choice: "online" creates the order and
// hands over to the payment screen, and anything else places a COD order.
if ( SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_PAYMENT_SELECTION).equals("online"))
                {
                    new Order_Number_online().execute();
                }

              else {

                    new Order_Number().execute();
                }

            }
        });

        // The whole promo row opens the code-entry dialog.
        ll_promo_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_CustomDialog_promo_code();
            }
        });

    }


    /**
     * super.onBackPressed finishes this activity; a fresh Product_Details is then started with no
     * extras, so Back does not return to whatever screen was below in the stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(Buy_Now_Checkout_Last_List_Product_Details.this, Product_Details.class);
        startActivity(i);
        finish();
    }

    /**
     * Loads the user's full cart from the cartlist action. The response is expected to be an array
     * whose first element is an array of objects, each holding a "product" object and a "cart"
     * object.
     */
    private class cart_list extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The user id comes from shared preferences and is appended unencoded.
            String url = "https://shop.example/web-service.php?action=cartlist&userid=" + SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("cart_list_url : ", url);
            responsestr = Common.callAPI(Buy_Now_Checkout_Last_List_Product_Details.this, url);
            Log.i("res_cart_list", "res_cart_list :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_cart_list", "res_cart_list : " + responsestr);

            try {
                JSONArray jsonArray_main = new JSONArray(responsestr);
                JSONArray jsonArray_cart = jsonArray_main.getJSONArray(0);
                // Both lists are cleared together so their indices stay aligned while they are
                // refilled.
                list_cart_product.clear();
                data_Carts.clear();

                for (int i = 0; i < jsonArray_cart.length(); i++) {

                    JSONObject jsonObject_product = jsonArray_cart.getJSONObject(i);
                    JSONObject object_product = jsonObject_product.getJSONObject("product");
                    JSONObject object_cart = jsonObject_product.getJSONObject("cart");

                    String product_id = object_product.getString("product_id");
                    String product_name = object_product.getString("product_name");
                    String product_price = object_product.getString("product_price");
                    String product_image = object_product.getString("singleimage");
                    String product_discount = object_product.getString("product_discount");

                    // The constructor takes the discount before the price; the adapter and sum
                    // read them back through getProduct_discount and getProduct_rate.
                    Package_Latest_Product cart = new Package_Latest_Product(product_id, product_name, product_discount, product_price, "", product_image);
                    list_cart_product.add(cart);

                    String cart_quantity = object_cart.getString("cart_quantity");
                    String cart_id = object_cart.getString("cart_id");

                    Pkg_Cart data_Cart = new Pkg_Cart();
                    data_Cart.cart_quantity = cart_quantity;
                    data_Cart.cart_id = cart_id;
                    data_Carts.add(data_Cart);

                }

            } catch (Exception e) {
                // A parse failure partway through leaves whatever lines were already added, and
                // the adapter and totals below are still built from them.
                e.printStackTrace();
            }

            dialog.dismiss();

            adapter_cart_list = new Adapter_Cart_list(Buy_Now_Checkout_Last_List_Product_Details.this, list_cart_product);
            rv_cart.setAdapter(adapter_cart_list);
            // Totals start with a zero promo amount.
            sum("0");

        }
    }

    /**
     * Fetches one product with the singleproduct action and adds it as a line with the intent's
     * quantity. It appends without clearing, so running it twice would list the product twice.
     */
    private class buy_product_list extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String user_id = SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            // product_id and user_id go into the query unencoded.
            String url = "https://shop.example/web-service.php?action=singleproduct&id=" + product_id+ "&user_id=" + user_id;
            Log.d("buy_list_url : ", url);
            responsestr = Common.callAPI(Buy_Now_Checkout_Last_List_Product_Details.this, url);
            Log.i("res_buy_list", "res_buy_list :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray jsonArray_main = new JSONArray(responsestr);

                // Each element must hold a "product" object; every element becomes one line.
                for (int i = 0; i < jsonArray_main.length(); i++) {

                    JSONObject jsonObject_product = jsonArray_main.getJSONObject(i);
                    JSONObject object_product = jsonObject_product.getJSONObject("product");

                    String product_name = object_product.getString("product_name");
                    String product_price = object_product.getString("product_price");
                    String product_discount = object_product.getString("product_discount");
                    String product_image = object_product.getString("singleimage");

                    // Uses the product_id field taken from the intent, not an id read from the
                    // response.
                    Package_Latest_Product cart = new Package_Latest_Product(product_id, product_name, product_discount, product_price, "", product_image);
                    list_cart_product.add(cart);

                    String cart_quantity = qty;
                    // The line has no cart id because a buy-now item is not taken from the cart.
                    String cart_id = "";

                    Pkg_Cart data_Cart = new Pkg_Cart();
                    data_Cart.cart_quantity = cart_quantity;
                    data_Cart.cart_id = cart_id;
                    data_Carts.add(data_Cart);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is dismissed after parsing, whether or not parsing succeeded.
            dialog.dismiss();

            adapter_cart_list = new Adapter_Cart_list(Buy_Now_Checkout_Last_List_Product_Details.this, list_cart_product);
            rv_cart.setAdapter(adapter_cart_list);
            // Totals use a zero promo amount until a code is applied.
            sum("0");

        }
    }

    /**
     * Binds each product with the quantity stored at the same index in data_Carts and shows the
     * discounted line total.
     */
    public class Adapter_Cart_list extends RecyclerView.Adapter<Adapter_Cart_list.ViewHolder> {
        ArrayList<Package_Latest_Product> pkg_cart_product;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_delete, ll_minus, ll_plus;
            TextView tv_product_name, tv_qty;
            ImageView imv_product;
            TextView tv_rate;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_product_name = itemView.findViewById(R.id.tv_product_name);
                tv_qty = itemView.findViewById(R.id.tv_qty);
                imv_product = itemView.findViewById(R.id.imv_product);
                tv_rate = itemView.findViewById(R.id.tv_rate);
                tv_qty.setBackgroundResource(R.drawable.rect_qty);
                tv_qty.setPadding(10, 10, 10, 10);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }

        /**
         * The list is stored by reference, so lines added later appear after a data change or when
         * a new adapter is set, as the tasks above do.
         */
        public Adapter_Cart_list(Context context, ArrayList data) {
            this.context = context;
            this.pkg_cart_product = data;
        }

        @Override
        public Adapter_Cart_list.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_cart, parent, false);
            return new Adapter_Cart_list.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Adapter_Cart_list.ViewHolder holder, int position) {

            holder.itemView.setTag(pkg_cart_product.get(position));
            Package_Latest_Product model = pkg_cart_product.get(position);
            Pkg_Cart model_cart = data_Carts.get(position);
            String name = model.getProduct_name();
            holder.tv_product_name.setText(name);
            holder.tv_qty.setText("Qty. " + model_cart.cart_quantity);
            // The image URL is the uploads folder followed by the file name from the "singleimage"
            // field.
            String image_path = "https://shop.example/uploads/products/" + model.getProduct_image();
            Picasso.with(Buy_Now_Checkout_Last_List_Product_Details.this).load(image_path).into(holder.imv_product);

            String str_rate = model.getProduct_rate();
            // Rate and discount must be integer strings; a value such as "499.00" makes parseInt
            // throw a NumberFormatException.
            final int product_rate = Integer.parseInt(str_rate);
            String str_discount = model.getProduct_discount();
            final int discount = Integer.parseInt(str_discount);
            // Integer arithmetic truncates: rate 499 with discount 10 gives 10*499/100 = 4990/100
            // = 49, so the final rate is 450, and quantity 2 shows "Rs. 900".
            final int total_discount = discount * product_rate / 100;
            final int final_rate = product_rate - total_discount;
            final int product_total = final_rate * Integer.parseInt(model_cart.cart_quantity);
            holder.tv_rate.setText("Rs. " + product_total);

        }

        @Override
        public int getItemCount() {
            return pkg_cart_product.size();
        }
    }

    /**
     * Recomputes all totals from both lists each time it runs. promo_amt is a flat rupee amount
     * subtracted from the sum, not a percentage. Example: one line at 450 with quantity 2 and a
     * saving of 49 per unit, with promo "50", gives sub total 900, saving 98 and order total
     * 850.0.
     */
    private void sum(String promo_amt) {
        int product_total = 0;
        int grand_total = 0;
        int saving_amt = 0;
        int discount = 0;

        for (int i = 0; i < data_Carts.size(); i++) {
            Pkg_Cart model_cart = data_Carts.get(i);
            // Reads the product at the same index as the quantity, which relies on the two lists
            // staying aligned.
            Package_Latest_Product model = list_cart_product.get(i);
            String str_rate = model.getProduct_rate();
            final int product_rate = Integer.parseInt(str_rate);
            String str_discount = model.getProduct_discount();
            // Each line uses its own discount percentage; the variable is only reused as a
            // temporary.
            discount = Integer.parseInt(str_discount);
            final int total_discount = discount * product_rate / 100;
            final int final_rate = product_rate - total_discount;

            product_total = final_rate * Integer.parseInt(model_cart.cart_quantity);
            grand_total = grand_total + product_total;
            // The saving is the truncated per-unit discount times the quantity, so it uses the
            // same rounding as the line prices.
            saving_amt = saving_amt + total_discount * Integer.parseInt(model_cart.cart_quantity);
        }

        // Parsed as a float, so the order total prints with a decimal part, such as "Rs. 850.0",
        // while the sub total stays an integer.
        float promo_amount = Float.parseFloat(promo_amt);
        float order_total = grand_total - promo_amount;
        // The promo row shows the string exactly as passed, such as "- Rs. 0" before any code is
        // applied.
        tv_total_promo_amt.setText("- Rs. " + promo_amt);
        tv_item_sub_total.setText("Rs. " + grand_total);
        // Order_Number_online removes the "Rs. " prefix from this text to get the amount it sends,
        // so this format and any promo already applied carry through to payment.
        tv_order_total.setText("Rs. " + order_total);
        tv_total_saving_amt.setText("Rs. " + saving_amt);
        // Delivery is always shown as a fixed zero charge; it is not added to the total.
        tv_delivery_charges.setText("+ Rs. 00");


    }

    /**
     * Builds the promo dialog. It cannot be cancelled by Back or an outside tap, so only its two
     * buttons close it. It also assigns the rv_promo_code field, which get_promo_code fills.
     */
    protected void show_CustomDialog_promo_code() {

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promocode);

        rv_promo_code = dialog.findViewById(R.id.rv_promo_code);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_promo_code.setLayoutManager(layoutManager);
        rv_promo_code.setItemAnimator(new DefaultItemAnimator());

        final EditText edt_promo_code = dialog.findViewById(R.id.edt_promo_code);

        Button btn_cancle = dialog.findViewById(R.id.btn_cancle);
        Button btn_submit = dialog.findViewById(R.id.btn_submit);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered code is trimmed before it is sent.
                String str_promo = edt_promo_code.getText().toString().trim();

                // The check starts and the dialog closes at once; check_promo_code reports the
                // result and updates the totals by itself.
                new check_promo_code(str_promo).execute();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Requests the couponcheck action with an empty code through its own OkHttp client and lists
     * the returned coupons in rv_promo_code. That field is assigned only in
     * show_CustomDialog_promo_code, so the dialog must exist before this runs.
     */
    private class get_promo_code extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String url_promocode = "https://shop.example/web-service.php?action=couponcheck&coupon_check=" ;
            Log.e("url_promocode : ", url_promocode);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url_promocode).build();
            try {
                // Any network or read error is caught and leaves responsestr null.
                responsestr = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_promo_code", "res_promo_code : " + responsestr);

            try {
                JSONArray jsonArray_main = new JSONArray(responsestr);
                // Coupons are read from the first element of the outer array, as in
                // check_promo_code.
                JSONArray jsonArray_coupon = jsonArray_main.getJSONArray(0);
                data_promo_code.clear();

                for (int i = 0; i < jsonArray_coupon.length(); i++) {

                    JSONObject object_coupon = (JSONObject) jsonArray_coupon.get(i);

                    String coupon_id = object_coupon.getString("coupon_id");
                    String coupon_code = object_coupon.getString("coupon_code");
                    String discount = object_coupon.getString("discount");
                    Pkg_Promo_Code promo_Code=new Pkg_Promo_Code();
                    promo_Code.coupon_id=coupon_id;
                    promo_Code.coupon_code=coupon_code;
                    promo_Code.discount=discount;
                    data_promo_code.add(promo_Code);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            dialog.dismiss();

            adapter_promo_code = new Adapter_Promo_Code(Buy_Now_Checkout_Last_List_Product_Details.this, data_promo_code);
            // A new adapter is set over the shared list each time.
            rv_promo_code.setAdapter(adapter_promo_code);

        }
    }

    /**
     * Sends one entered code to couponcheck. When a match comes back, its "discount" value is
     * applied to the totals as a flat amount.
     */
    private class check_promo_code extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String promo_code;
        String responsestr;

        public check_promo_code(String str_promo) {
            this.promo_code=str_promo;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The code is URL-encoded, so spaces or symbols typed by the user cannot break the
            // query.
            String url_promocode = "https://shop.example/web-service.php?action=couponcheck&coupon_check=" + Uri.encode(promo_code);
            Log.e("url_promocode : ", url_promocode);

            responsestr = Common.callAPI(Buy_Now_Checkout_Last_List_Product_Details.this, url_promocode);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_promo_code", "res_promo_code : " + responsestr);

            try {
                // A failed request is treated the same as an invalid code, and the totals are not
                // touched.
                if (responsestr == null)
                {
                    Toast.makeText(Buy_Now_Checkout_Last_List_Product_Details.this, "Please Enter Valid Promo Code", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }

                JSONArray jsonArray_main = new JSONArray(responsestr);
                JSONArray jsonArray_coupon = jsonArray_main.getJSONArray(0);
                data_promo_code.clear();

                for (int i = 0; i < jsonArray_coupon.length(); i++) {

                    JSONObject object_coupon = (JSONObject) jsonArray_coupon.get(i);
                    String coupon_id = object_coupon.getString("coupon_id");
                    String coupon_code = object_coupon.getString("coupon_code");
                    String discount = object_coupon.getString("discount");

                    // Each returned coupon reruns sum from scratch, so with several entries the
                    // last discount wins; a discount of "50" turns an 900 sub total into an 850.0
                    // order total.
                    sum(discount);

                }
                // An empty coupon array means the code was not found; the totals keep their
                // previous values.
                if (jsonArray_coupon.length() == 0) {
                    Toast.makeText(Buy_Now_Checkout_Last_List_Product_Details.this, "Please Enter Valid Promo Code", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Malformed JSON is also reported as an invalid code.
                Toast.makeText(Buy_Now_Checkout_Last_List_Product_Details.this, "Please Enter Valid Promo Code", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            dialog.dismiss();

        }
    }

    /**
     * Shows the coupons in data_promo_code using the item_promo_code layout; binding only tags
     * each row with its coupon.
     */
    public class Adapter_Promo_Code extends RecyclerView.Adapter<Adapter_Promo_Code.ViewHolder> {
        ArrayList<Pkg_Promo_Code> pkg_promo_codes;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            }
        }

        public Adapter_Promo_Code(Context context, ArrayList data) {
            this.context = context;
            this.pkg_promo_codes = data;
        }

        @Override
        public Adapter_Promo_Code.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo_code, parent, false);
            return new Adapter_Promo_Code.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final Adapter_Promo_Code.ViewHolder holder, final int position) {
            holder.itemView.setTag(pkg_promo_codes.get(position));
            Pkg_Promo_Code model_promo_code = pkg_promo_codes.get(position);
            String str_coupon_code = model_promo_code.coupon_code;

        }

        @Override
        public int getItemCount() {
            return pkg_promo_codes.size();
        }
    }

    /**
     * Plain holder for one coupon row parsed from couponcheck.
     */
    public class Pkg_Promo_Code {
        public String coupon_id;
        public String coupon_code;
        public String discount;
    }
    /**
     * Plain holder for one line's cart id and quantity string; cart_quantity must parse as an int
     * for sum and the adapter.
     */
    public class Pkg_Cart {
        public String cart_id;
        public String cart_quantity;
    }

    /**
     * Creates a COD order with the checkout action, then chains Check_out to confirm it. The
     * response is expected to be an array whose first element holds the order number object at
     * index 0 and the object with "email" at index 1.
     */
    private class Order_Number extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String user_id = SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            // Text fields are URL-encoded; the country and state ids, product_id and qty are
            // appended as they are. payment_method is fixed to COD here.
            String url = "https://shop.example/web-service.php?action=checkout&user_id=" + user_id+"&shipping_first_name="+Uri.encode(first_name)+"&shipping_last_name="+Uri.encode(shipping_last_name)+
                    "&shipping_email="+Uri.encode(shipping_email)+"&shipping_contact="+Uri.encode(shipping_contact)+"&shipping_country_id="+shipping_country+"&shipping_state_id="+shipping_state+"&shipping_city="+
                    Uri.encode(shipping_city)+"&shipping_postal_code="+Uri.encode(shipping_postal_code)+"&shipping_address="+Uri.encode(shipping_address)+"&payment_method=COD&product_id="+product_id+"&qty="+qty;
            Log.d("order_url : ", url);

            responsestr = Common.callAPI(Buy_Now_Checkout_Last_List_Product_Details.this, url);
            Log.i("res_order", "res_order :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONArray jsonArray_object = jsonArray.getJSONArray(0);

                JSONObject object_order_number = jsonArray_object.getJSONObject(0);
                JSONObject object_order_status = jsonArray_object.getJSONObject(1);

                String order_number = object_order_number.getString("order_number");
                String email = object_order_status.getString("email");

                // Confirmation starts only once the order number is known. execute runs
                // Check_out's onPreExecute at once, so its progress dialog appears before this one
                // is dismissed.
                new Check_out(order_number,email).execute();

            } catch (Exception e) {
                // If parsing fails, no confirmation is sent and the user sees only the dialog
                // closing.
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /*-----------------------------Order_Number online-----------------------------------*/

    private class Order_Number_online extends AsyncTask<String, String, String> {
        /**
         * Creates the order for online payment with the same checkout request as Order_Number, but
         * payment_method comes from the stored preference, which is "online" on this path.
         */
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferenceManager sp = SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this);
            String user_id = sp.getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            // Read on the background thread from the same preference the payment options write.
            String payment_type = sp.getValueFromPref(SharedPreferenceManager.KEY_PAYMENT_SELECTION);

            String url = "https://shop.example/web-service.php?action=checkout&user_id=" + user_id+"&shipping_first_name="+Uri.encode(first_name)+"&shipping_last_name="+Uri.encode(shipping_last_name)+
                    "&shipping_email="+Uri.encode(shipping_email)+"&shipping_contact="+Uri.encode(shipping_contact)+"&shipping_country_id="+shipping_country+"&shipping_state_id="+shipping_state+"&shipping_city="+
                    Uri.encode(shipping_city)+"&shipping_postal_code="+Uri.encode(shipping_postal_code)+"&shipping_address="+Uri.encode(shipping_address)+"&payment_method="+payment_type+"&product_id="+product_id+"&qty="+qty;
            Log.d("order_url : ", url);

            responsestr = Common.callAPI(Buy_Now_Checkout_Last_List_Product_Details.this, url);
            Log.i("res_order", "res_order :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONArray jsonArray_object = jsonArray.getJSONArray(0);

                JSONObject object_order_number = jsonArray_object.getJSONObject(0);
                JSONObject object_order_status = jsonArray_object.getJSONObject(1);

                String order_number = object_order_number.getString("order_number");
                Log.d("Order_number",order_number);

                // The amount is taken from the displayed total, not recomputed: "Rs. 850.0"
                // becomes "850.0".
                String amount = tv_order_total.getText().toString().trim().replaceFirst("Rs. ","");
                String email = object_order_status.getString("email");

                // Hands off to the checksum screen with orderid, Amount and email; this activity
                // stays open underneath.
                Intent intent=new Intent(Buy_Now_Checkout_Last_List_Product_Details.this,checksum.class);
                intent.putExtra("orderid",order_number);
                intent.putExtra("Amount",amount);
                intent.putExtra("email",email);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

     /**
      * Loads the user's saved shipping address with getuseraddress and fills the shipping fields
      * used by both checkout requests. The address object is read from index 1 of the first inner
      * array.
      */
     private class Set_Address extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String user_id = SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String url = "https://shop.example/web-service.php?action=getuseraddress&user_id=" + user_id;
            Log.d("get_address_url : ", url);

            responsestr = Common.callAPI(Buy_Now_Checkout_Last_List_Product_Details.this, url);
            Log.i("res_get_address", "res_get_address :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONArray jsonArray_object = jsonArray.getJSONArray(0);

                JSONObject jsonObject = jsonArray_object.getJSONObject(1);

                 // A missing key makes getString throw and stops the remaining assignments; the
                 // catch below only logs it.
                 first_name = jsonObject.getString("shipping_first_name");
                 shipping_last_name = jsonObject.getString("shipping_last_name");
                 shipping_email = jsonObject.getString("shipping_email");
                 shipping_contact = jsonObject.getString("shipping_contact");
                 shipping_city = jsonObject.getString("shipping_city");
                 shipping_postal_code = jsonObject.getString("shipping_postal_code");
                 shipping_address = jsonObject.getString("shipping_address");
                 state_name = jsonObject.getString("state_name");
                 country_name = jsonObject.getString("country_name");
                 shipping_country = jsonObject.getString("shipping_country");
                 shipping_state = jsonObject.getString("shipping_state");

                tv_name.setText(first_name+" "+shipping_last_name);
                // Shows the address on one line, for example "12 Main Rd, Pune, Maharashtra, India
                // 411001.".
                tv_address.setText(shipping_address+", "+shipping_city+", "+state_name+", "+country_name+" "+shipping_postal_code+".");
                tv_mobile.setText(shipping_contact);


            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }
    /**
     * Confirms a placed COD order with the onlinecheckout action, setting order_status to Pending
     * for the given order number and email.
     */
    private class Check_out extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String str_order_number,str_email;
        String responsestr;

        public Check_out(String order_number, String email) {
            this.str_order_number=order_number;
            this.str_email=email;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Checkout_Last_List_Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferenceManager sp = SharedPreferenceManager.getInstance(Buy_Now_Checkout_Last_List_Product_Details.this);
            String user_id = sp.getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            // The email is URL-encoded; the order number and user id are appended as they are.
            String url = "https://shop.example/web-service.php?action=onlinecheckout&order_status=Pending&order_number=" + str_order_number+ "&email=" + Uri.encode(str_email)+ "&user_id=" + user_id;
            Log.d("check_out_url : ", url);

            responsestr = Common.callAPI(Buy_Now_Checkout_Last_List_Product_Details.this, url);
            Log.i("res_check_out", "res_check_out :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A request that failed comes back as null, and the order was not placed.
                if (responsestr == null) {
                    Toast.makeText(Buy_Now_Checkout_Last_List_Product_Details.this, "Order not placed, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    // Any non-null response counts as success, and its content is not parsed. The
                    // thank-you screen opens and this activity finishes, so Back does not return
                    // to checkout.
                    Toast.makeText(Buy_Now_Checkout_Last_List_Product_Details.this, "Your Order Successfully add.", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Buy_Now_Checkout_Last_List_Product_Details.this, Thank_you.class);
                    startActivity(i);
                    finish();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed on both outcomes so the progress dialog never stays on screen.
            dialog.dismiss();

        }
    }
}
