/*
 * Loads the shop's categories once in onCreate with Category_List. That task fetches the list off
 * the main thread, refills two parallel lists of ids and names, and binds the names to
 * lv_category. Tapping a category opens Activity_More_Category with that category's product URL.
 * The text entries at the top all go through the single onClick, which picks the target screen by
 * view id.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start of the app: the shop's categories, and the entries that lead to every other screen.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    ListView lv_category;
    /**
     * category_id_list and category_name_list are parallel: entry i of each comes from the same
     * JSON object. Only the names are shown, so a tapped row position is looked up in both.
     */
    ArrayList<String> category_id_list = new ArrayList<>();
    ArrayList<String> category_name_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home);

        lv_category = findViewById(R.id.lv_category);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same category screen serves the wishlist too: the wishlist extra is the
                // string "false" here and "true" for the wishlist entry.
                Intent intent = new Intent(HomeActivity.this, Activity_More_Category.class);
                // The tapped row's position picks the category id that is appended to the category
                // product query.
                intent.putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=categoryproduct&category_id=" + category_id_list.get(position));
                intent.putExtra("title", category_name_list.get(position));
                intent.putExtra("wishlist", "false");
                startActivity(intent);
            }
        });

        // All seven entries share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.tv_latest_product).setOnClickListener(this);
        findViewById(R.id.tv_wishlist).setOnClickListener(this);
        findViewById(R.id.tv_cart).setOnClickListener(this);
        findViewById(R.id.tv_orders).setOnClickListener(this);
        findViewById(R.id.tv_profile).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_about_us).setOnClickListener(this);

        new Category_List().execute();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.tv_latest_product) {
            // Latest products open Screen_More_Item_View_More rather than the category screen, and
            // no wishlist extra is passed.
            intent = new Intent(this, Screen_More_Item_View_More.class);
            intent.putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=latestproduct");
            intent.putExtra("title", "Latest Products");
        } else if (id == R.id.tv_wishlist) {
            // The wishlist URL uses whatever user id SharedPreferenceManager holds at the moment
            // of the tap.
            String user_id = SharedPreferenceManager.getInstance(this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            intent = new Intent(this, Activity_More_Category.class);
            intent.putExtra("url_more_latest_product", "https://shop.example/web-service.php?action=wishlist&user_id=" + user_id);
            intent.putExtra("title", "My Wishlist");
            intent.putExtra("wishlist", "true");
        } else if (id == R.id.tv_cart) {
            intent = new Intent(this, Screen_Cart.class);
        } else if (id == R.id.tv_orders) {
            intent = new Intent(this, Screen_My_Order_History.class);
        } else if (id == R.id.tv_profile) {
            intent = new Intent(this, Screen_Profile.class);
        } else if (id == R.id.tv_login) {
            intent = new Intent(this, Drawer_Login.class);
        } else {
            // Any id not matched above lands here. Besides the six ids tested, only tv_about_us is
            // registered, so this branch serves About Us.
            intent = new Intent(this, Screen_About_Us.class);
            intent.putExtra("url", "https://shop.example/about-us");
            intent.putExtra("title", "About Us");
        }
        startActivity(intent);
    }

    /**
     * The response travels in responsestr from doInBackground to onPostExecute; the task's own
     * result is always null.
     */
    private class Category_List extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(HomeActivity.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = "https://shop.example/web-service.php?action=categorylist";
            Log.d("category_list_url : ", url);
            // The network call runs here on the background thread, while the dialog shown in
            // onPreExecute stays up.
            responsestr = Common.callAPI(HomeActivity.this, url);
            Log.i("res_category_list", "res_category_list :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The lists are cleared only after the reply has parsed as a JSON array, so a
                // reply that is not an array leaves their earlier contents untouched.
                JSONArray jsonArray = new JSONArray(responsestr);
                category_id_list.clear();
                category_name_list.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    category_id_list.add(object.getString("category_id"));
                    category_name_list.add(object.getString("category_name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissing the dialog and setting the adapter sit after the try, so both happen
            // whether or not parsing succeeded.
            dialog.dismiss();
            // Each name is rendered through spinner_text in the spinner_item layout. The adapter
            // holds names only, which is why the click handler finds the id by position.
            lv_category.setAdapter(new ArrayAdapter<>(HomeActivity.this, R.layout.spinner_item, R.id.spinner_text, category_name_list));
        }
    }
}
