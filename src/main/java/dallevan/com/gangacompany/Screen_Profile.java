/*
 * Shows the signed-in user's name, email, phone number and saved address, fetched by two web
 * service calls keyed by the stored user id. onCreate starts both tasks. profile_data fills the
 * name, email and phone fields, and Set_Address fills the address field. Each task opens and
 * closes its own progress dialog. A parse failure in one task leaves that task's fields unchanged
 * and does not affect the other.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Profile extends AppCompatActivity {
    TextView tv_name, tv_mobile_no, tv_email, tv_address;
    ImageView imv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_profile);

        tv_name = findViewById(R.id.tv_name);
        tv_mobile_no = findViewById(R.id.tv_mobile_no);
        tv_email = findViewById(R.id.tv_email);
        tv_address = findViewById(R.id.tv_address);

        // With execute(), AsyncTask runs tasks one at a time on a single background thread, so the
        // profile request finishes before the address request starts.
        new profile_data().execute();
        new Set_Address().execute();


        imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private class Set_Address extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Profile.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // If no user id is stored, the query carries the text "null".
            String str_url = "https://store.example/web-service.php?action=getuseraddress&user_id=" + SharedPreferenceManager.getInstance(Screen_Profile.this)
                    .getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("get_address_url : ", str_url);
            responsestr = Common.callAPI(Screen_Profile.this, str_url);
            Log.i("res_get_address", "res_get_address :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                // The address is the second element of the inner array, while the profile reads
                // the first. A response with fewer than two elements throws, and the address text
                // stays empty.
                JSONObject object = jsonArray.getJSONArray(0).getJSONObject(1);
                String state_name = object.getString("state_name");
                String country_name = object.getString("country_name");
                String shipping_city = object.getString("shipping_city");
                String shipping_postal_code = object.getString("shipping_postal_code");
                String shipping_address = object.getString("shipping_address");

                // Uses the same format as the order history screen: "A, C, S, N P.".
                String address = shipping_address + ", " + shipping_city + ", " + state_name + ", " + country_name + " " + shipping_postal_code + ".";
                tv_address.setText(address);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closes whether or not parsing succeeded.
            dialog.dismiss();
        }
    }

    private class profile_data extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Profile.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String str_url = "https://store.example/web-service.php?action=getprofile&user_id=" + SharedPreferenceManager.getInstance(Screen_Profile.this)
                    .getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("profile_url : ", str_url);
            responsestr = Common.callAPI(Screen_Profile.this, str_url);
            Log.i("res_profile", "res_profile :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                // Takes the first object of the inner array in a response shaped [[{...}, ...]].
                JSONObject object = jsonArray.getJSONArray(0).getJSONObject(0);

                // fails the parse when the response carries no user id
                object.getString("user_id");
                String first_name = object.getString("first_name");
                String contact_number = object.getString("contact_number");
                String email_id = object.getString("email_id");
                String last_name = object.getString("last_name");

                tv_name.setText(first_name + " " + last_name);
                tv_email.setText(email_id);
                // A fixed country code is put in front of the stored number.
                tv_mobile_no.setText("+91 " + contact_number);

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }
}
