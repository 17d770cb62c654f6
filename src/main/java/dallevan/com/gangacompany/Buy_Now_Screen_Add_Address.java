/*
 * Collects a shipping address for a one-product purchase, sends it to the shop web service, then
 * opens the checkout product details screen. onCreate wires the views and starts
 * Get_Country_State_list to fill the country and state spinners. When the intent's check_status is
 * "1", it also starts Set_Address to prefill the fields from the saved address. The submit handler
 * checks the fields, copies them into the str_ fields and runs Add_Address, which reads those
 * fields and the spinner selections on its worker thread. The three tasks share the activity's
 * lists and views, and each shows its own progress dialog until its result is handled.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dallevan.com.gangacompany.Package.Package_Country;
import dallevan.com.gangacompany.Package.Package_State;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Buy_Now_Screen_Add_Address extends AppCompatActivity {

    Spinner spn_country, spn_state;
    EditText edt_first_name, edt_last_name, edt_email, edt_mobile, edt_address, edt_city, edt_pin_code;
    Button btn_submit;
    /**
     * Trimmed copies of the inputs, written by the submit handler just before Add_Address runs and
     * read by its doInBackground to build the request.
     */
    String str_first_name, str_last_name, str_email, str_mobile, str_address, str_city, str_pin_code;
    /**
     * These lists run parallel to the spinners' rows: the entry at a spinner position supplies
     * that row's id, so each list and its adapter must keep the same order.
     */
    ArrayList<Package_Country> country_list;
    ArrayList<Package_State> state_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_add_address);

        spn_country = findViewById(R.id.spn_country);
        spn_state = findViewById(R.id.spn_state);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_email = findViewById(R.id.edt_email);
        edt_mobile = findViewById(R.id.edt_mobile);
        edt_address = findViewById(R.id.edt_address);
        edt_city = findViewById(R.id.edt_city);
        edt_pin_code = findViewById(R.id.edt_pin_code);
        btn_submit = findViewById(R.id.btn_submit);

        // A check_status of "1" switches the screen to edit mode. Any other value, or a missing
        // key, only shows a toast, and with no extras at all nothing is shown.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String check_status = data.getString("check_status");
            if ("1".equals(check_status)) {
                btn_submit.setText("Update Address");
                new Set_Address().execute();
            } else {
                Toast.makeText(this, "No Address", Toast.LENGTH_SHORT).show();
            }
        }


        //SUBMIT BUTTON CLICKED
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edt_first_name.getText().toString().length() == 0) {
                    edt_first_name.setError("First Name cannot be Blank");
                } else if (edt_last_name.getText().toString().length() == 0) {
                    edt_last_name.setError("Last Name cannot be Blank");
                } else if (edt_email.getText().toString().length() == 0) {
                    edt_email.setError("Email cannot be Blank");
                } else if (edt_mobile.getText().toString().length() == 0) {
                    edt_mobile.setError("Mobile cannot be Blank");
                } else if (edt_address.getText().toString().length() == 0) {
                    edt_address.setError("Address cannot be Blank");
                } else if (edt_city.getText().toString().length() == 0) {
                    edt_city.setError("City cannot be Blank");
                } else if (edt_pin_code.getText().toString().length() == 0) {
                    edt_pin_code.setError("Pincode cannot be Blank");
                } else if (spn_country.getSelectedItemPosition() < 0 || spn_state.getSelectedItemPosition() < 0) {
                    Toast.makeText(Buy_Now_Screen_Add_Address.this, "Country and State could not be loaded", Toast.LENGTH_SHORT).show();
                } else {
                    str_first_name = edt_first_name.getText().toString().trim();
                    str_last_name = edt_last_name.getText().toString().trim();
                    str_email = edt_email.getText().toString().trim();
                    str_mobile = edt_mobile.getText().toString().trim();
                    str_address = edt_address.getText().toString().trim();
                    str_city = edt_city.getText().toString().trim();
                    str_pin_code = edt_pin_code.getText().toString().trim();
                    new Add_Address().execute();
                }
            }
        });

        // The lists are created after the task starts but before its onPostExecute adds to them:
        // that callback runs on the main thread, which cannot reach it until onCreate returns.
        new Get_Country_State_list().execute();
        country_list = new ArrayList<>();
        state_list = new ArrayList<>();

        //BACK ARROW
        ImageView imv_back = findViewById(R.id.imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //SPINNER DATA FILLING
    private void set_spinner_data(ArrayList<Package_Country> country_list) {
        // Replaces the field with the passed list (the same object when called from
        // Get_Country_State_list) and builds one display name per entry in the same order, so a
        // spinner position maps back to an id.
        this.country_list = country_list;
        String[] list = new String[country_list.size()];
        for (int i = 0; i < country_list.size(); i++) {
            list[i] = country_list.get(i).getCountry_name();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.spinner_text, list);
        spn_country.setAdapter(adapter);
        spn_country.setSelection(100);
    }

    //SPINNER  2 DATA FILLING
    private void set_state_data(ArrayList<Package_State> state_list) {
        this.state_list = state_list;
        String[] list = new String[state_list.size()];
        for (int i = 0; i < state_list.size(); i++) {
            list[i] = state_list.get(i).getState_name();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, R.id.spinner_text, list);
        spn_state.setAdapter(adapter);
    }

    /**
     * Maps the state spinner's current position to the id at the same index in state_list. It is
     * called from Add_Address only after the submit check has ruled out position -1.
     */
    private String get_State_ID() {
        int sel_pos = spn_state.getSelectedItemPosition();
        return state_list.get(sel_pos).getState_id();
    }

    private String get_Country_ID() {
        int sel_pos = spn_country.getSelectedItemPosition();
        return country_list.get(sel_pos).getCountry_id();
    }

    //APP BACK PRESS
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, Product_Details.class);
        startActivity(intent);
        finish();
    }


    /**
     * Loads countries and states in one request. The reply is a JSON array whose first object
     * holds "country" and "state" arrays of entries with "id" and "name".
     */
    private class Get_Country_State_list extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Screen_Add_Address.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String url = "https://shop-api.example/web-service.php?action=getstatecitycounty";
            Log.d("get_country_list_url : ", url);
            // callAPI returns null when the request fails with an I/O error, and parsing that in
            // onPostExecute then ends in the catch.
            responsestr = Common.callAPI(Buy_Now_Screen_Add_Address.this, url);
            Log.i("res_country_list", "res_country_list :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // If parsing fails partway, entries added before the failure stay in the lists, and
            // the spinners are still filled afterwards, possibly with no rows.
            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONObject object = jsonArray.getJSONObject(0);

                JSONArray country_array = object.getJSONArray("country");
                JSONArray state_array = object.getJSONArray("state");

                for (int i = 0; i < country_array.length(); i++) {
                    JSONObject country_obj = country_array.getJSONObject(i);
                    String country_id = country_obj.getString("id");
                    String country_name = country_obj.getString("name");
                    country_list.add(new Package_Country(country_id, country_name));
                }

                for (int i = 0; i < state_array.length(); i++) {
                    JSONObject state_obj = state_array.getJSONObject(i);
                    String state_id = state_obj.getString("id");
                    String state_name = state_obj.getString("name");
                    state_list.add(new Package_State(state_id, state_name));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs after the try whatever the parse outcome, so the dialog is closed and both
            // spinners get an adapter even when loading failed.
            dialog.dismiss();

            //SET SPINNER DATA
            set_spinner_data(country_list);
            set_state_data(state_list);
        }
    }


    /**
     * Sends the address as query parameters of a checkout request. On success it forwards the
     * product_id and qty extras this screen received to
     * Buy_Now_Checkout_Last_List_Product_Details.
     */
    private class Add_Address extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Screen_Add_Address.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {


            // The user id comes from the preference that Drawer_Login stores after a successful
            // login.
            String user_id = SharedPreferenceManager.getInstance(Buy_Now_Screen_Add_Address.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            String state_id = get_State_ID();
            String country_id = get_Country_ID();

            // Free-text values go through Uri.encode, so a space becomes %20 and an & becomes %26
            // instead of starting a new parameter. The user, country and state ids are appended as
            // they are.
            String url = "https://shop-api.example/web-service.php?action=checkout&user_id=" + user_id + "&shipping_first_name=" + Uri.encode(str_first_name) + "&shipping_last_name=" + Uri.encode(str_last_name) + "&shipping_email=" + Uri.encode(str_email) + "&shipping_contact=" + Uri.encode(str_mobile) + "&shipping_country_id=" + country_id + "&shipping_state_id=" + state_id + "&shipping_city=" + Uri.encode(str_city) + "&shipping_postal_code=" + Uri.encode(str_pin_code) + "&shipping_address=" + Uri.encode(str_address);
            Log.d("url_add_address : ", url);
            responsestr = Common.callAPI(Buy_Now_Screen_Add_Address.this, url);
            Log.i("res_add_address", "res_add_address :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                // The extras are read before the response is checked. If the intent had none, data
                // is null, the call throws, and the catch shows "Address not saved".
                Bundle data = getIntent().getExtras();
                String product_id = data.getString("product_id");
                String qty = data.getString("qty");

                // The server answers [[{"SUCCESS":"1"}]] once the address is saved.
                if (new JSONArray(responsestr).getJSONArray(0).getJSONObject(0).getString("SUCCESS").equals("1")) {
                    Intent intent = new Intent(Buy_Now_Screen_Add_Address.this, Buy_Now_Checkout_Last_List_Product_Details.class);
                    intent.putExtra("product_id", product_id);
                    intent.putExtra("qty", qty);
                    startActivity(intent);
                    finish();
                    Toast.makeText(Buy_Now_Screen_Add_Address.this, "Address Add Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Buy_Now_Screen_Add_Address.this, "Address not saved", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(Buy_Now_Screen_Add_Address.this, "Address not saved", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Dismissed after every branch, including after finish() on success.
            dialog.dismiss();
        }
    }

    /**
     * Fetches the user's saved address in edit mode and fills the text fields. The spinners are
     * not touched, so country and state keep whatever Get_Country_State_list sets.
     */
    private class Set_Address extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Buy_Now_Screen_Add_Address.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String user_id = SharedPreferenceManager.getInstance(Buy_Now_Screen_Add_Address.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            String url =  "https://shop-api.example/web-service.php?action=getuseraddress&user_id=" + user_id ;
            Log.d("get_address_url : ", url);
            responsestr = Common.callAPI(Buy_Now_Screen_Add_Address.this, url);
            Log.i("res_get_address", "res_get_address :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            try {
                JSONArray array = new JSONArray(responsestr);
                // Takes the second object (index 1) of the first inner array. Every value is read
                // before any field is set, so a short reply or a missing key leaves all fields
                // unchanged rather than half filled.
                JSONObject obj = array.getJSONArray(0).getJSONObject(1);
                String shipping_first_name = obj.getString("shipping_first_name");
                String shipping_last_name = obj.getString("shipping_last_name");
                String shipping_email = obj.getString("shipping_email");
                String shipping_contact = obj.getString("shipping_contact");
                String shipping_city = obj.getString("shipping_city");
                String shipping_postal_code = obj.getString("shipping_postal_code");
                String shipping_address = obj.getString("shipping_address");

                edt_first_name.setText(shipping_first_name);
                edt_last_name.setText(shipping_last_name);
                edt_email.setText(shipping_email);
                edt_mobile.setText(shipping_contact);
                edt_address.setText(shipping_address);
                edt_city.setText(shipping_city);
                edt_pin_code.setText(shipping_postal_code);


            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }
}
