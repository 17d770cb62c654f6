/*
 * Shows one product's details screen. On creation it fetches the product from the shop web service
 * in the background, then fills in the name, prices, description, image pager, colour spinner and
 * size row. From there the user can add the product to the cart, buy it now, wishlist it, share it
 * or open reviews. The colour and size lists stay empty until Single_Details finishes, so a cart
 * request made earlier sends zero ids. The selected size is stored in str_size_id by Adapter_Size
 * while it binds rows, and the selected colour is read from the spinner position through
 * getcolorId.
 */
package dallevan.com.gangacompany;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.LinePageIndicator;

import dallevan.com.gangacompany.Package.Package_Color;
import dallevan.com.gangacompany.Package.Package_Image;
import dallevan.com.gangacompany.Package.Package_Size;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product_Details extends AppCompatActivity {

    TextView tv_title,tv_product_name,tv_more_review,tv_add_review,tv_with_discount_rate,tv_actual_rate,tv_label_desc,
            tv_label_size,tv_label_color,tv_desc,tv_buy_now,tv_out_stock;
    private ViewPager viewPager;
    LinePageIndicator indicator;
    /**
     * Product_id and str_title come from the launching intent extras. str_size_id holds the id of
     * the highlighted size and stays null until the size list binds its selected row.
     */
    String Product_id,str_title,str_size_id;
    ImageView imv_share,imv_product;
    Spinner spinner_color;

    /**
     * Local toggle state for the wishlist icon. It starts false on every launch and is flipped
     * before the request is sent, so it does not depend on the server's answer.
     */
    boolean wishlisted=false;

    FrameLayout fl_image;

    LinearLayout btn_add_to_cart;
    ImageView imv_wishlist;
    RecyclerView rv_size;
    Adapter_Size adapter_size;

    /**
     * Filled by Single_Details from the "size", "image" and "color" arrays of the response. The
     * cart code, the pager and the spinner all read these same lists.
     */
    ArrayList<Package_Size>size_list;
    ArrayList<Package_Image>image_list;
    ArrayList<Package_Color>color_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_descripition);

        // Without extras Product_id stays null, and string concatenation then puts the text "null"
        // into the request URLs.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            Product_id=bundle.getString("Product_id");
            str_title= bundle.getString("title");
        }

        size_list=new ArrayList<>();
        image_list=new ArrayList<>();
        color_list=new ArrayList<>();

        viewPager= findViewById(R.id.viewpager);
        indicator= findViewById(R.id.indicator);
        tv_title= findViewById(R.id.tv_title);
        spinner_color=  findViewById(R.id.spinner_color);

        tv_title.setText("Back");

        tv_label_desc= findViewById(R.id.tv_label_desc);

        tv_label_color= findViewById(R.id.tv_label_color);
        tv_product_name= findViewById(R.id.tv_product_name);
        tv_label_size= findViewById(R.id.tv_label_size);
        tv_more_review= findViewById(R.id.tv_more_review);
        tv_add_review= findViewById(R.id.tv_add_review);
        tv_with_discount_rate= findViewById(R.id.tv_with_discount_rate);
        tv_desc= findViewById(R.id.tv_desc);
        tv_buy_now= findViewById(R.id.tv_buy_now);
        tv_actual_rate = findViewById(R.id.tv_actual_rate);

        // Adds the strike-through flag to the existing paint flags so the undiscounted price shows
        // crossed out beside the discounted one.
        tv_actual_rate.setPaintFlags(tv_actual_rate.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

        rv_size= findViewById(R.id.rv_size);
        // Horizontal and not reversed, so the sizes sit in one scrollable row.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Product_Details.this, LinearLayoutManager.HORIZONTAL, false);
        rv_size.setLayoutManager(mLayoutManager);
        rv_size.setItemAnimator(new DefaultItemAnimator());

        btn_add_to_cart= findViewById(R.id.btn_add_to_cart);
        imv_wishlist= findViewById(R.id.imv_wishlist);
        fl_image= findViewById(R.id.fl_image);

        imv_share= findViewById(R.id.imv_share);

        tv_out_stock= findViewById(R.id.tv_out_stock);
        
        // Starts the product fetch. The lists and adapters are only filled when it completes, so
        // the listeners below may run against empty lists.
        new Single_Details().execute();

        tv_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy now only requires a non-empty stored user id. The quantity dialog then leads
                // on to the address check.
                String user_id_for_buy_now= SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
                if(!TextUtils.isEmpty(user_id_for_buy_now)){
                    dialogue_add_qty();
                }else{
                    Toast.makeText(Product_Details.this, "Please Login First And then BUy this Product", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid= SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
                // Not logged in: the product, chosen colour and size, and a quantity of "1" are
                // passed to the login screen, and this screen closes. An absent colour or size is
                // put as the int 0, while chosen ids are put as strings, so the receiver must read
                // both types.
                if (TextUtils.isEmpty(uid) || uid.equals("null")) {
                    Intent intent=new Intent(Product_Details.this,LoginActivity.class);

                    // The four branches cover every combination of whether colours and sizes
                    // exist. getcolorId is only called when the colour list is non-empty because
                    // it indexes that list by spinner position.
                    if (color_list.size()>0 && size_list.size()>0) {
                        String str_color_id=getcolorId();

                        intent.putExtra("product_id", Product_id);
                        intent.putExtra("color_id", str_color_id);
                        intent.putExtra("size_id", str_size_id);
                        intent.putExtra("qty", "1");

                    }else if(color_list.size()>0 && size_list.size()==0){

                        String str_color_id=getcolorId();

                        intent.putExtra("product_id",Product_id);
                        intent.putExtra("color_id",str_color_id);
                        intent.putExtra("size_id",0);
                        intent.putExtra("qty","1");

                    }else if(color_list.size()==0 && size_list.size()>0){

                        intent.putExtra("product_id", Product_id);
                        intent.putExtra("color_id",0);
                        intent.putExtra("size_id", str_size_id);
                        intent.putExtra("qty", "1");

                    }else{

                        intent.putExtra("product_id", Product_id);
                        intent.putExtra("color_id",0);
                        intent.putExtra("size_id", 0);
                        intent.putExtra("qty", "1");

                    }

                    startActivity(intent);
                    finish();

                }else {
                    // Logged in: Add_To_Cart makes the same colour and size choice itself in the
                    // background.
                    new Add_To_Cart().execute();
                }
            }
        });

        ImageView imv_back= findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        imv_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String uid= SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
                // Wishlisting requires only a non-empty stored user id; the literal "null" is not
                // tested here, unlike in the cart and review handlers.
                if (!TextUtils.isEmpty(uid)) {

                    // toggles between adding to and removing from the wishlist
                    if (wishlisted) {
                        wishlisted = false;
                        new Remove_Wishlist(Product_id).execute();

                    }else{

                        wishlisted = true;
                        new Add_Wishlist(Product_id).execute();


                    }
                }else{
                    Toast.makeText(Product_Details.this, "Please login for wishlisting a Product", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enabling and building the drawing cache lets getDrawingCache return a bitmap of
                // the image frame as it is currently drawn, which is the visible pager page.
                fl_image.setDrawingCacheEnabled(true);
                fl_image.buildDrawingCache();

                Bitmap bitmap = fl_image.getDrawingCache();

                try {
                    // The same file name in the external cache is reused, so each share overwrites
                    // the previous image.
                    File file = new File(getExternalCacheDir(), "vsk.png");
                    // The URI comes from the app's FileProvider authority and only names the file,
                    // so writing the bitmap afterwards still gives the receiver the new content.
                    Uri uri=   FileProvider.getUriForFile(
                            Product_Details.this,
                            "dallevan.com.gangacompany.provider",
                            file);

                    FileOutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    file.setReadable(true, false);

                    // The product name plus the store link go in EXTRA_TEXT and the PNG goes in
                    // EXTRA_STREAM. The chooser lets the user pick the target app.
                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM,uri);
                    String shareBody = tv_product_name.getText().toString().trim();
                    shareBody=shareBody+"\n\n";
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody+"https://play.google.com/store/apps/details?id=dallevan.com.gangacompany"+"\n\n");
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // (use this to access files)
                    startActivity(Intent.createChooser(intent, "Share Details Via"));
                } catch (Exception e) {
                    // Any failure while writing the file or looking up the URI is only logged, and
                    // no chooser appears.
                    e.printStackTrace();
                }

            }
        });
        tv_more_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Product_Details.this,Screen_More_Review.class);
                intent.putExtra("p_id",Product_id);
                startActivity(intent);
            }
        });
        tv_add_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid= SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

                // Reviews require a stored id that is neither empty nor the literal string "null".
                // Otherwise an error dialog appears instead of the review screen.
                if (TextUtils.isEmpty(uid) || uid.equals("null")) {
                    new SweetAlertDialog(Product_Details.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Oops...")
                            .setContentText("Please First Login And Then Add Your Good Review")
                            .show();
                }else {
                    Intent intent=new Intent(Product_Details.this,Activity_Add_Review.class);

                    intent.putExtra("p_id",Product_id);

                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Called after the product response is parsed. The adapter reads image_list directly, so the
     * pager has one page per parsed image, and the indicator is bound to the same pager.
     */
    private void setUpViewPagerAdapter() {

        SlidingImage_Adapter adapter = new SlidingImage_Adapter(Product_Details.this);

        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

    }

    /**
     * Sends a wishlist request for the given product id with the stored user id and only logs the
     * response. The progress dialog is dismissed afterwards whatever the result.
     */
    private class Remove_Wishlist extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr,product_id;

        public  Remove_Wishlist(String pid){
            product_id=pid;
        }

        @Override
        protected void onPreExecute() {
            //Initialize progress dialog when AsyncTask starts
            dialog = new ProgressDialog(Product_Details.this);
            dialog.setMessage("Login...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String user_id=SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String url="https://shop.example/web-service.php?action=whishlistadd&product_id="+product_id+"&user_id="+user_id;
            Log.d("add_wishlist_url : ",url);

            responsestr = Common.callAPI(Product_Details.this, url);

            Log.i("res_wishlist", "res_wishlist :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss(); //dismisses loading message

        }
    }


    /**
     * Replaces the activity's colour list with the given one and shows the colour names in the
     * same order, so spinner position i maps to color_list entry i.
     */
    private void set_spinner_data(ArrayList<Package_Color> color_list){
        this.color_list=color_list;
        String[] color_names = new String[this.color_list.size()];

        for (int i = 0; i < this.color_list.size(); i++) {
            color_names[i] = this.color_list.get(i).getColor_name();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_text, color_names);
        spinner_color.setAdapter(adapter);

    }

    /**
     * Relies on that position mapping. With an empty spinner the position is -1 and get throws,
     * which is why every caller checks the colour list size first.
     */
    private String getcolorId() {
        int pos = spinner_color.getSelectedItemPosition();
        return color_list.get(pos).getColor_id();
    }

    /**
     * Requests adding the product to the wishlist. onPostExecute shows the success toast whenever
     * it runs, and responsestr is shown only if showing that toast throws.
     */
    private class Add_Wishlist extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr,product_id;

        public  Add_Wishlist(String pid){
            product_id=pid;
        }

        @Override
        protected void onPreExecute() {
            //Initialize progress dialog when AsyncTask starts
            dialog = new ProgressDialog(Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String user_id=SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String url="https://shop.example/web-service.php?action=whishlistadd&product_id="+product_id+"&user_id="+user_id;
            Log.d("add_wishlist_url : ",url);

            responsestr = Common.callAPI(Product_Details.this, url);

            Log.i("res_wishlist", "res_wishlist :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                Toast.makeText(Product_Details.this, "Successfully Added to your Wishlist", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Toast.makeText(Product_Details.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            dialog.dismiss(); //dismisses loading message

        }
    }

    /**
     * Asks for a quantity in a dialog that cannot be cancelled by back or outside taps. Submitting
     * passes the trimmed text, as typed, to Check_Address.
     */
    protected void dialogue_add_qty(){
        final Dialog dialog = new Dialog(Product_Details.this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qty);
        final EditText edt_qty = dialog.findViewById(R.id.edt_qty);

        Button btn_cancle = dialog.findViewById(R.id.btn_cancle);

        Button btn_submit= dialog.findViewById(R.id.btn_submit);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_qty=edt_qty.getText().toString().trim();

                new Check_Address(str_qty).execute();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Fetches the user's saved address to choose the next buy-now screen, carrying the product id
     * and quantity along.
     */
    private class Check_Address extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr,qty;

        public Check_Address(String str_qty){
            qty=str_qty;
        }

        @Override
        protected void onPreExecute() {
            //Initialize progress dialog when AsyncTask starts
            dialog = new ProgressDialog(Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String user_id=SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            String url="https://shop.example/web-service.php?action=getuseraddress&user_id="+user_id;
            Log.d("get_address_url : ",url);

            responsestr = Common.callAPI(Product_Details.this, url);

            Log.i("res_get_address", "res_get_address :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                // The expected shape is an array whose first element is an array whose first
                // object holds SUCCESS. Any other shape throws and is only logged, leaving the
                // user on this screen.
                JSONArray jsonArray = new JSONArray(responsestr);

                JSONArray sub_array = jsonArray.getJSONArray(0);

                JSONObject jobjinner=sub_array.getJSONObject(0);

                String success=jobjinner.getString("SUCCESS");

                // On "1" the checkout-list screen opens; any other value opens the add-address
                // screen. Both paths close this screen.
                if(success.equals("1")){
                    Intent intent=new Intent(Product_Details.this,Buy_Now_Checkout_Last_List_Product_Details.class);

                    intent.putExtra("product_id",Product_id);
                    intent.putExtra("qty",qty);
                    startActivity(intent);
                    finish();


                }else{
                    Intent intent=new Intent(Product_Details.this,Buy_Now_Screen_Add_Address.class);

                    intent.putExtra("product_id",Product_id);
                    intent.putExtra("qty",qty);
                    startActivity(intent);
                    finish();

                }

            }catch(Exception e){
                e.printStackTrace();
            }

            dialog.dismiss(); //dismisses loading message

        }
    }

    /**
     * Adds one unit of the product to the stored user's cart with the chosen colour and size. It
     * sends 0 for whichever of them the product does not offer.
     */
    private class Add_To_Cart extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr,url;

        @Override
        protected void onPreExecute() {
            //Initialize progress dialog when AsyncTask starts
            dialog = new ProgressDialog(Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String user_id=SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            // The same four-way choice as the logged-out branch of the cart button. str_size_id is
            // whatever Adapter_Size last bound as selected.
            if (color_list.size()>0 && size_list.size()>0) {
                String str_color_id=getcolorId();

                url = "https://shop.example/web-service.php?action=singleproductaddtocart&user_id=" + user_id + "&product_id=" + Product_id+ "&color_id="+str_color_id+"&size_id="+ str_size_id +"&qty=1";
            }else if(color_list.size()>0 && size_list.size()==0){
                String str_color_id=getcolorId();

                url = "https://shop.example/web-service.php?action=singleproductaddtocart&user_id=" + user_id + "&product_id=" + Product_id+ "&color_id="+ str_color_id +"&size_id=0&qty=1";

            }else if(color_list.size()==0 && size_list.size()>0){
                url = "https://shop.example/web-service.php?action=singleproductaddtocart&user_id=" + user_id + "&product_id=" + Product_id+ "&color_id=0&size_id="+ str_size_id +"&qty=1";

            }else{
                url = "https://shop.example/web-service.php?action=singleproductaddtocart&user_id=" + user_id + "&product_id=" + Product_id+ "&color_id=0&size_id=0&qty=1";

            }

            Log.d("add_to_cart_url : ",url);
            responsestr = Common.callAPI(Product_Details.this, url);

            Log.i("res_add_cart", "res_add_cart :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("res_add_cart", "res_add_cart : " + responsestr);

            try {
                // Success is read from the same nested-array shape as the address check. A parse
                // failure shows the same message as an explicit failure.
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONArray sub_array = jsonArray.getJSONArray(0);
                JSONObject jobjinner=sub_array.getJSONObject(0);
                if (jobjinner.getString("SUCCESS").equals("1")) {
                    Toast.makeText(Product_Details.this, "Your Order Successfully Cart", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Product_Details.this, "Product not added to cart", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(Product_Details.this, "Product not added to cart", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            dialog.dismiss(); //dismisses loading message
        }
    }

    private class Single_Details extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            //Initialize progress dialog when AsyncTask starts
            dialog = new ProgressDialog(Product_Details.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // A missing or "null" user id is sent as 0, so the product can be fetched without
            // logging in.
            String uid= SharedPreferenceManager.getInstance(Product_Details.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            String url;
            if (TextUtils.isEmpty(uid) || uid.equals("null")) {
                url = "https://shop.example/web-service.php?action=singleproduct&id=" + Product_id + "&user_id=" + 0;

            }else {
                url = "https://shop.example/web-service.php?action=singleproduct&id=" + Product_id + "&user_id=" + uid;
            }
            Log.d("single_product_url : ",url);
            responsestr = Common.callAPI(Product_Details.this, url);

            Log.i("res_single_product", "res_single_product :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("res_single_prodct", "res_single_prodct : " + responsestr);

            try {
                // The response is an array of product entries. Each entry's images, sizes and
                // colours are appended to the shared lists, so several entries would merge into
                // one pager and one set of choices.
                JSONArray jsonArray = new JSONArray(responsestr);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jobj = jsonArray.getJSONObject(i);

                    JSONArray jarrimg = jobj.getJSONArray("image");
                    JSONArray jarrsize = jobj.getJSONArray("size");
                    JSONArray jarrcolor = jobj.getJSONArray("color");

                    JSONObject jobjinner=jobj.getJSONObject("product");

                    String product_name=jobjinner.optString("product_name");
                    String str_actual_rate=jobjinner.optString("product_price");
                    String str_dis_rate=jobjinner.optString("product_discount");
                    String product_description=jobjinner.optString("product_description");
                    // getString throws when product_quantity is missing, which skips the rest of
                    // this entry. The optString fields above fall back to an empty string instead.
                    String product_quantity=jobjinner.getString("product_quantity");
                    tv_product_name.setText(product_name);
                    tv_actual_rate.setText("Rs."+str_actual_rate);


                    // The description is rendered as HTML: API 24 and above use the compact-mode
                    // overload, older versions the single-argument one. Both branches show the
                    // description label.
                    if(!product_description.isEmpty() ){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tv_desc.setText(Html.fromHtml(product_description, Html.FROM_HTML_MODE_COMPACT));
                            tv_label_desc.setVisibility(View.VISIBLE);
                        } else {
                            tv_desc.setText(Html.fromHtml(product_description));
                            tv_label_desc.setVisibility(View.VISIBLE);
                        }
                    }

                    // Only the exact string "0" counts as out of stock. In that case both purchase
                    // buttons are hidden and the out-of-stock label is shown.
                    if(product_quantity.equals("0")) {
                        btn_add_to_cart.setVisibility(View.GONE);
                        tv_buy_now.setVisibility(View.GONE);
                        tv_out_stock.setVisibility(View.VISIBLE);
                    }

                    // Prices must be whole numbers. A value such as "99.50" or an empty discount
                    // makes parseInt throw, and the catch below then skips this entry's images,
                    // sizes and colours.
                    int tot_pr=Integer.parseInt(str_actual_rate);
                    int dis_rate=Integer.parseInt(str_dis_rate);
                    // Integer arithmetic, multiplying before dividing. Price 1000 with discount 15
                    // gives 1000*15/100 = 150 off and "Rs. 850". Price 999 gives 14985/100 = 149
                    // off and 850, so the fraction is dropped from the discount.
                    int discount=tot_pr * dis_rate/100;
                    int discounted_pr=tot_pr-discount;

                    tv_with_discount_rate.setText("Rs. " + discounted_pr);

                    for (int j = 0; j < jarrimg.length(); j++) {
                        JSONObject jobjpr = jarrimg.getJSONObject(j);

                        String str_image= jobjpr.optString("image_name");
                        String pimage_id =jobjpr.optString("p_image_id");
                   image_list.add(new Package_Image(pimage_id,str_image));
                    }

                    if(jarrsize.length()>0) {
                        for (int k = 0; k < jarrsize.length(); k++){
                            JSONObject jobjpr = jarrsize.getJSONObject(k);

                            String pr_size_id = jobjpr.optString("size_id");
                            String pr_size_name = jobjpr.optString("size_name");

                            size_list.add(new Package_Size(pr_size_id,pr_size_name));
                        }
                    }

                    if(jarrcolor.length()>0) {
                        for (int l = 0; l < jarrcolor.length(); l++){
                            JSONObject jobjpr = jarrcolor.getJSONObject(l);

                            String pr_color_id = jobjpr.optString("color_id");
                            String pr_color_name = jobjpr.optString("color_name");

                            color_list.add(new Package_Color(pr_color_id,pr_color_name));
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed: the dialog is dismissed and the pager, spinner and
            // size row are set up from whatever was added before the failure.
            dialog.dismiss(); //dismisses loading message

            setUpViewPagerAdapter();

            // The colour and size sections stay hidden unless the product has entries for them.
            if (color_list.size()>0) {

                tv_label_color.setVisibility(View.VISIBLE);
                spinner_color.setVisibility(View.VISIBLE);
                set_spinner_data(color_list);
            }

            if(size_list.size()>0){
                tv_label_size.setVisibility(View.VISIBLE);
                rv_size.setVisibility(View.VISIBLE);
                adapter_size=new Adapter_Size(Product_Details.this,size_list);
                rv_size.setAdapter(adapter_size);
            }
        }
    }

    /**
     * Builds one page per parsed image and loads each one from the uploads path with Picasso.
     */
    public class SlidingImage_Adapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;

        private ArrayList<Integer> IMAGES;

        public SlidingImage_Adapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return image_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.product_multi_image, container, false);

            Package_Image pi=image_list.get(position);

            // imv_product is reassigned for every page built, so it ends up pointing at the most
            // recently instantiated page, not necessarily the visible one.
            imv_product = imageLayout.findViewById(R.id.imv_product);
            String photo= "https://shop.example/uploads/products/"+pi.getImage_name();
            // Fits the image inside 700x350, keeping its aspect ratio and never enlarging a
            // smaller image. The placeholder shows while loading.
            Picasso.with(Product_Details.this)
                    .load(photo)
                    .resize(700,350)
                    .centerInside()
                    .onlyScaleDown()
                    .placeholder(R.drawable.no_image)
                    .into(imv_product);

            imv_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every image name, not just this page's, is passed to the full-image screen
                    // as a string list under "key".
                    ArrayList<String> imagelist=new ArrayList<>();

                    for(int i=0; i<image_list.size(); i++){
                        imagelist.add(image_list.get(i).getImage_name());
                    }

                    Intent intent = new Intent(Product_Details.this, Full_Image_Product.class);

                    intent.putExtra("key", imagelist);
                    startActivity(intent);
                }
            });

            container.addView(imageLayout);
            return imageLayout;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast requires the root view of product_multi_image to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Shows the sizes as a horizontal row and keeps exactly one highlighted. The highlighted row
     * writes its id to the activity's str_size_id.
     */
    public class Adapter_Size extends RecyclerView.Adapter<Adapter_Size.ViewHolder> {

        private Context context;
        /**
         * Starts at 0, so the first size is selected by default as soon as its row is bound.
         */
        int lastClickedPosition = 0;

        ArrayList<Package_Size> pkg_Sizes;

        public Adapter_Size(Context context, ArrayList pkg_Sizes) {
            this.context = context;
            this.pkg_Sizes = pkg_Sizes;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_size, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // The tag comes from pkg_Sizes and the name from size_list. In this screen both are
            // the same list, passed in from Single_Details.
            holder.itemView.setTag(pkg_Sizes.get(position));

            final Package_Size size = size_list.get(position);
            holder.tv_size_name.setText(size.getSize_name());

            // This listener replaces the one set in the ViewHolder constructor, because a view
            // keeps only one click listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastClickedPosition= position;
                    // Rebinding every row lets the old selection revert to the plain style and the
                    // new one set str_size_id. For example, clicking position 2 makes row 2 write
                    // its id while the other rows revert.
                    notifyDataSetChanged();
                }
            });
            // the selected size is highlighted and becomes the size sent with the order
            if (lastClickedPosition == position) {
                holder.tv_size_name.setBackground(getResources().getDrawable(R.drawable.rect_change_size));
                str_size_id =size.getSize_id();
                holder.tv_size_name.setTextColor(Color.parseColor("#ffffff"));

            } else {
                holder.tv_size_name.setBackground(getResources().getDrawable(R.drawable.rect_size));
                holder.tv_size_name.setTextColor(Color.parseColor("#000000"));
            }
        }

        @Override
        public int getItemCount() {
            return pkg_Sizes.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_size_name;

            public ViewHolder(View itemView) {
                super(itemView);

                tv_size_name = itemView.findViewById(R.id.tv_size_name);

                // Placeholder listener; it is replaced when the row is bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }
    }

}
