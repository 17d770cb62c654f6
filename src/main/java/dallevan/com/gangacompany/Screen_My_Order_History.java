/*
 * Shows the signed-in user's orders in a vertical list loaded from a web service, and reloads it
 * after a cancel or return request. onCreate starts Data_Order_History, which fetches the order
 * list off the main thread, turns each order into a Package_My_Order_History in the shared list
 * field, and then attaches a new adapter over that list. The adapter binds each order and uses its
 * status string to decide whether the cancel button, the return button or neither appears.
 * Pressing one starts cancel_order or return_order, which shows the server's message and then runs
 * Data_Order_History again. Each task shows a progress dialog from onPreExecute to onPostExecute
 * and passes its response from doInBackground to onPostExecute through a responsestr field, not
 * through the AsyncTask result.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dallevan.com.gangacompany.Package.Package_My_Order_History;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_My_Order_History extends AppCompatActivity {
    /**
     * Shared by the load task and the adapter. Each load clears and refills it, so a reload after
     * a cancel or return replaces the rows instead of adding to them.
     */
    ArrayList<Package_My_Order_History> list_My_order_histories;
    CustomRecyclerAdapter_Product product_adapter;
    RecyclerView rv_order_history;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_myorder);
        // Created before the first load so that onPostExecute can always call clear and add on it,
        // even when the first response fails to parse.
        list_My_order_histories=new ArrayList<>();

        // The layout manager is set here, before the load starts, so the adapter attached in
        // onPostExecute can lay out its rows at once.
        rv_order_history = findViewById(R.id.rv_order_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_order_history.setLayoutManager(linearLayoutManager);
        rv_order_history.setItemAnimator(new DefaultItemAnimator());

        new Data_Order_History().execute();

        ImageView imv_back=findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Its String result is always null; the parsed orders reach the screen through
     * list_My_order_histories, not through the return value.
     */
    private class Data_Order_History extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_My_Order_History.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The user id comes from shared preferences. If none is stored, getValueFromPref
            // returns null and the concatenation puts the text "null" into the query.
            String str_url = "https://store.example/web-service.php?action=orderlist&user_id=" + SharedPreferenceManager.getInstance(Screen_My_Order_History.this)
                    .getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("order_history_url : ", str_url);
            responsestr = Common.callAPI(Screen_My_Order_History.this, str_url);
            Log.i("res_order_history", "res_order_history :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // the orders are wrapped in an outer array
                JSONArray jsonArray = new JSONArray(responsestr);
                // For a response shaped [[{order}, {order}]], this step leaves a two-element array
                // of order objects.
                jsonArray = jsonArray.getJSONArray(0);
                list_My_order_histories.clear();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    String order_number = object.getString("order_number");
                    String order_quantity = object.getString("order_quantity");
                    String total_price = object.getString("total_price");
                    String shipping_address = object.getString("shipping_address");
                    String shipping_city = object.getString("shipping_city");
                    String state_name = object.getString("state_name");
                    String country_name = object.getString("country_name");
                    String shipping_postal_code = object.getString("shipping_postal_code");
                    String product_name = object.getString("product_name");
                    String product_image = object.getString("product_image");
                    String order_status = object.getString("order_status");

                    // With address A, city C, state S, country N and postal code P, this builds
                    // "A, C, S, N P.".
                    String address = shipping_address + ", " + shipping_city + ", " + state_name + ", " + country_name + " " + shipping_postal_code + ".";

                    // Constructor arguments go in this order: order number, product name,
                    // quantity, total price, address, image name, status.
                    list_My_order_histories.add(new Package_My_Order_History(order_number,product_name,order_quantity,total_price, address, product_image,order_status));
                }

            } catch (Exception e) {
                // Any parse error lands here, including a key missing from one order partway
                // through. The raw response is toasted, and the orders added before the error stay
                // in the list and are still shown.
                Toast.makeText(Screen_My_Order_History.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            // This runs after success and after failure, so the dialog always closes and a new
            // adapter is always attached over the current list contents.
            dialog.dismiss();
            product_adapter = new CustomRecyclerAdapter_Product(Screen_My_Order_History.this, list_My_order_histories);
            rv_order_history.setAdapter(product_adapter);
        }
    }

    /**
     * Binds one order per row and turns each row's cancel and return buttons into server requests
     * for that row's order number.
     */
    public class CustomRecyclerAdapter_Product extends RecyclerView.Adapter<CustomRecyclerAdapter_Product.ViewHolder> {
        private Context context;
        ArrayList<Package_My_Order_History> pkg_MyOrderHistories;

        /**
         * Keeps the given list itself, not a copy, so later clear and add calls by the load task
         * change what this adapter sees.
         */
        public CustomRecyclerAdapter_Product(Context context, ArrayList mList) {
            this.context = context;
            pkg_MyOrderHistories = mList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_history, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Stores the bound order on the row view as its tag.
            holder.itemView.setTag(pkg_MyOrderHistories.get(position));

            final Package_My_Order_History order_history = pkg_MyOrderHistories.get(position);

            holder.tv_order_number.setText("Order No. " + order_history.getOrder_number());
            holder.tv_qty.setText("Qty. " + order_history.getOrder_quantity());
            holder.tv_rate.setText("Rs. " + order_history.getProduct_rate());
            holder.tv_address.setText("Shipping Address : " + order_history.getAddress());
            holder.tv_product_name.setText(order_history.getProduct_name());
            // The image file name is appended to a fixed uploads path, and Picasso loads it into
            // the row's image view asynchronously.
            String url = "https://store.example/uploads/products/" + order_history.getProductImage();
            Picasso.with(Screen_My_Order_History.this).load(url).into(holder.imv_product);
            final String order_status = order_history.getOrder_status();

            // The status string is matched exactly and case-sensitively. "Returned" shows neither
            // button in green. "Delivered" shows only return, in green. "Confirm" shows only
            // cancel, in green. "Dispatch" and "Pending" show only cancel, in orange. Any other
            // value shows neither button, in red. Every branch sets both buttons' visibility
            // because a recycled holder keeps the visibility from its previous binding.
            if(order_status.equals("Returned")){
                holder.tv_status_message.setText("Order Status : " + order_status);
                holder.tv_status_message.setTextColor(Color.parseColor("#00ff00"));
                holder.btn_return.setVisibility(View.GONE);
                holder.btn_cancle.setVisibility(View.GONE);
            }
            else if(order_status.equals("Delivered")){
                holder.tv_status_message.setText("Order Status : " + order_status);
                holder.tv_status_message.setTextColor(Color.parseColor("#00ff00"));
                holder.btn_return.setVisibility(View.VISIBLE);
                holder.btn_cancle.setVisibility(View.GONE);
            }
            else if(order_status.equals("Confirm")){
                holder.tv_status_message.setText("Order Status : " + order_status);
                holder.tv_status_message.setTextColor(Color.parseColor("#00ff00"));
                holder.btn_cancle.setVisibility(View.VISIBLE);
                holder.btn_return.setVisibility(View.GONE);
            }
            else if(order_status.equals("Dispatch")){
                holder.tv_status_message.setText("Order Status : " + order_status);
                holder.tv_status_message.setTextColor(Color.parseColor("#FFA500"));
                holder.btn_cancle.setVisibility(View.VISIBLE);
                holder.btn_return.setVisibility(View.GONE);
            }
            else if(order_status.equals("Pending")){
                holder.tv_status_message.setText("Order Status : " + order_status);
                holder.tv_status_message.setTextColor(Color.parseColor("#FFA500"));
                holder.btn_cancle.setVisibility(View.VISIBLE);
                holder.btn_return.setVisibility(View.GONE);
            }
            else{
                holder.tv_status_message.setText("Order Status : " + order_status);
                holder.tv_status_message.setTextColor(Color.parseColor("#ff0000"));
                holder.btn_return.setVisibility(View.GONE);
                holder.btn_cancle.setVisibility(View.GONE);
            }
            // The listeners are set again on each bind, so the order they capture is always the
            // one this row currently shows.
            holder.btn_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String order_no = order_history.getOrder_number();
                    new cancel_order(order_no).execute();
                }
            });

            holder.btn_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String order_no=order_history.getOrder_number();
                    new return_order(order_no).execute();
                }
            });
        }

        @Override
        public int getItemCount() {
            return pkg_MyOrderHistories.size();
        }

        /**
         * Looks up the row's views once when the row is inflated, so binding does not repeat the
         * findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_product_name, tv_qty, tv_order_number, tv_address, tv_rate,tv_status_message;
            ImageView imv_product;
            Button btn_cancle,btn_return;

            public ViewHolder(final View itemview) {
                super(itemview);

                tv_product_name = itemview.findViewById(R.id.tv_product_name);
                tv_qty = itemview.findViewById(R.id.tv_qty);
                tv_order_number = itemview.findViewById(R.id.tv_order_number);
                tv_address = itemview.findViewById(R.id.tv_address);
                tv_rate = itemview.findViewById(R.id.tv_rate);
                tv_status_message=itemview.findViewById(R.id.tv_status_message);
                imv_product = itemview.findViewById(R.id.imv_product);
                btn_cancle=itemview.findViewById(R.id.btn_cancle);
                btn_return=itemview.findViewById(R.id.btn_return);

                itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    }

    /**
     * Sends a cancel request for one order number, shows the server's "message" field, and then
     * reloads the order list.
     */
    private class cancel_order extends AsyncTask<String,String,String>{
        private ProgressDialog dialog;
        String responsestr;
        String order_number;

        public cancel_order(String order_number){
            this.order_number=order_number;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_My_Order_History.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The order number is added to the query as it stands.
            String str_url = "https://store.example/web-services?action=cancel_order&order_no=" + order_number;
            Log.d("url_cancel_order : ", str_url);
            responsestr = Common.callAPI(Screen_My_Order_History.this, str_url);
            Log.i("res_cancel_order", "res_cancel_order :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject object = new JSONObject(responsestr);
                String message = object.getString("message");
                Toast.makeText(Screen_My_Order_History.this, message, Toast.LENGTH_LONG).show();
                // The reload starts only when the response parses as an object with a "message"
                // field. On any failure there is no toast and the list is not refreshed.
                new Data_Order_History().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // This dialog closes right after the reload starts. The reload opens its own dialog.
            dialog.dismiss();
        }
    }

    /**
     * Works like cancel_order but sends the return action and shows a shorter toast.
     */
    private class return_order extends AsyncTask<String,String,String>{
        private ProgressDialog dialog;
        String responsestr;
        String order_number;

        public return_order(String order_number){
            this.order_number=order_number;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_My_Order_History.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The order number is added to the query as it stands, as in cancel_order.
            String str_url = "https://store.example/web-services?action=return_order&order_no=" + order_number;
            Log.d("url_return_order : ", str_url);
            responsestr = Common.callAPI(Screen_My_Order_History.this, str_url);
            Log.i("res_return_order", "res_return_order :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject object = new JSONObject(responsestr);
                String message = object.getString("message");
                Toast.makeText(Screen_My_Order_History.this, message, Toast.LENGTH_SHORT).show();
                // As in cancel_order, the list reloads only after the response parses and has a
                // "message" field.
                new Data_Order_History().execute();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not parsing succeeded, so this task's dialog always closes.
            dialog.dismiss();
        }
    }
}
