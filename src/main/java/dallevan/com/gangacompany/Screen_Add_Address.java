/*
 * Lets the user enter or edit a shipping address, send it to the checkout service, and return to
 * the cart. onCreate starts Get_Country_State_list, which fills both spinners from one reply. When
 * the check_status extra is "1", onCreate also starts Set_Address to prefill the text fields from
 * the saved address. The submit button validates the form and starts Add_Address, which reads the
 * user id from SharedPreferenceManager and maps the spinner positions to ids through country_list
 * and state_list. Each spinner and its list share indexes, so the adapters must be built from the
 * same lists that the id lookups read.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Screen_Add_Address extends AppCompatActivity {
    EditText edt_first_name, edt_last_name, edt_email, edt_mobile, edt_address, edt_city, edt_pin_code;
    String str_first_name, str_last_name, str_email, str_mobile, str_address, str_city, str_pin_code;
    Button btn_submit;
    /**
     * Position i in a spinner is element i of the matching list, which is how the selected name is
     * mapped back to an id.
     */
    ArrayList<Package_Country> country_list;
    ArrayList<Package_State> state_list;
    Spinner spn_country, spn_state;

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


        Bundle arg = getIntent().getExtras();
        if (arg != null) {

            String check_status = arg.getString("check_status");
            // Any value other than "1" only shows a toast and leaves the form empty, and the
            // button keeps its layout text.
            if (check_status.equals("1")) {
                btn_submit.setText("Update Address");
                new Set_Address().execute();
            } else {
                Toast.makeText(this, "No Address", Toast.LENGTH_SHORT).show();
            }
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Length is checked before trimming, so a field holding only spaces counts as
                // filled. Trimming happens only when the values are copied below.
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
                    Toast.makeText(Screen_Add_Address.this, "Country and State could not be loaded", Toast.LENGTH_SHORT).show();
                } else {
                    //if everything is fine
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

        // The task is started before the lists are created. It only adds to them in onPostExecute,
        // which runs on the UI thread after onCreate returns, so both lists exist by then.
        new Get_Country_State_list().execute();
        country_list = new ArrayList<Package_Country>();
        state_list = new ArrayList<Package_State>();

        ImageView back_button = findViewById(R.id.imv_back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //----------------------Spinner

    private void set_spinner_data(ArrayList<Package_Country> country_list) {
        // Called with the same list the task filled, so the field keeps pointing at that list.
        this.country_list = country_list;

        // Names are copied in list order, so adapter position i shows country_list.get(i).
        String[] arr_country_list = new String[this.country_list.size()];
        for (int i = 0; i < this.country_list.size(); i++) {
            arr_country_list[i] = this.country_list.get(i).getCountry_name();
        }
        ArrayAdapter ad = new ArrayAdapter(this, R.layout.spinner_item, R.id.spinner_text, arr_country_list);

        spn_country.setAdapter(ad);
        spn_country.setSelection(100);
    }

    private void set_state_data(ArrayList<Package_State> state_list) {
        this.state_list = state_list;

        // Built the same way as the country array, keeping spinner position i aligned with
        // state_list.get(i).
        String[] arr_state_list = new String[this.state_list.size()];
        for (int i = 0; i < this.state_list.size(); i++) {
            arr_state_list[i] = this.state_list.get(i).getState_name();
        }
        ArrayAdapter ad = new ArrayAdapter(this, R.layout.spinner_item, R.id.spinner_text, arr_state_list);

        // No selection is set, so the spinner starts on its first state when the list is not
        // empty.
        spn_state.setAdapter(ad);
    }

    /**
     * Called from Add_Address's background step, so it uses whatever state is selected at that
     * moment.
     */
    private String get_State_ID() {
        int position = spn_state.getSelectedItemPosition();
        // This relies on the same index mapping. Submit waits until the list has states.
        return state_list.get(position).getState_id();
    }

    private String get_Country_ID() {
        int position = spn_country.getSelectedItemPosition();
        // Submit waits until the list has countries, so the position is not -1.
        return country_list.get(position).getCountry_id();
    }

    /**
     * Form-encodes one query value as UTF-8, so a space becomes + and & becomes %26. A null input
     * returns null.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, Screen_Cart.class);
        startActivity(intent);
        finish();
    }

    //Get Country Asynctask
    private class Get_Country_State_list extends AsyncTask<String, String, String> {
        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Add_Address.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String URL_GET_COUNTRY_STATE_LIST = "https://shop.example/web-service.php?action=getstatecitycounty";
            Log.d("get_country_list_url : ", URL_GET_COUNTRY_STATE_LIST);

            //getting the response
            responsestr = Common.callAPI(Screen_Add_Address.this, URL_GET_COUNTRY_STATE_LIST);
            Log.i("res_country_list", "res_country_list :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Expected shape: an array whose first object holds "country" and "state" arrays,
                // each of objects with "id" and "name" strings.
                JSONArray array = new JSONArray(responsestr);
                JSONObject c_country_state = array.getJSONObject(0);
                JSONArray c_array_country = c_country_state.getJSONArray("country");
                JSONArray c_Array_state = c_country_state.getJSONArray("state");
                // Countries are read before states. If parsing fails partway, the items added so
                // far stay in the lists.
                for (int i = 0; i < c_array_country.length(); i++) {

                    //getting the json object of the particular index inside the array
                    JSONObject country_obj = c_array_country.getJSONObject(i);
                    String str_id = country_obj.getString("id");
                    String str_name = country_obj.getString("name");

                    country_list.add(new Package_Country(str_id, str_name));
                }
                for (int i = 0; i < c_Array_state.length(); i++) {

                    //getting the json object of the particular index inside the array
                    JSONObject state_obj = c_Array_state.getJSONObject(i);
                    String str_id = state_obj.getString("id");
                    String str_name = state_obj.getString("name");

                    state_list.add(new Package_State(str_id, str_name));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The spinners are filled even after a failure, possibly from empty lists, which the
            // submit check then rejects.
            dialog.dismiss();
            set_spinner_data(country_list);
            set_state_data(state_list);
        }
    }

    //Add Address Asynctask
    private class Add_Address extends AsyncTask<String, String, String> {
        String responsestr, url_add_address;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Add_Address.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The user id is the value stored at login. Only the typed text passes through
            // encodeParam, while the user, country and state ids are inserted as they are.
            String str_user_id = SharedPreferenceManager.getInstance(Screen_Add_Address.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            // These lookups run off the UI thread and read the spinner positions at the time of
            // the request.
            String state_id = get_State_ID();
            String country_id = get_Country_ID();

            url_add_address = "https://shop.example/web-service.php?action=checkout&user_id=" + str_user_id + "&shipping_first_name=" + encodeParam(str_first_name) + "&shipping_last_name=" + encodeParam(str_last_name) + "&shipping_email=" + encodeParam(str_email) + "&shipping_contact=" + encodeParam(str_mobile) + "&shipping_country_id=" + country_id + "&shipping_state_id=" + state_id + "&shipping_city=" + encodeParam(str_city) + "&shipping_postal_code=" + encodeParam(str_pin_code) + "&shipping_address=" + encodeParam(str_address);
            Log.d("url_add_address : ", url_add_address);

            //getting the response
            responsestr = Common.callAPI(Screen_Add_Address.this, url_add_address);
            Log.i("res_add_address", "res_add_address :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The server answers [[{"SUCCESS":"1"}]] once the address is saved; only then
                // does the screen go back to the cart.
                if (new JSONArray(responsestr).getJSONArray(0).getJSONObject(0).getString("SUCCESS").equals("1")) {
                    Intent intent = new Intent(Screen_Add_Address.this, Screen_Cart.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(Screen_Add_Address.this, "Address Add Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Screen_Add_Address.this, "Address not saved", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A reply that is not in the expected nested-array form is reported the same way
                // as a refusal.
                Toast.makeText(Screen_Add_Address.this, "Address not saved", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }

    /**
     * Fetches the user's saved address and copies it into the form. It runs alongside
     * Get_Country_State_list, and each task shows its own dialog.
     */
    private class Set_Address extends AsyncTask<String, String, String> {
        String responsestr, url_get_address;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Screen_Add_Address.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String str_user_id = SharedPreferenceManager.getInstance(Screen_Add_Address.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);

            url_get_address = "https://shop.example/web-service.php?action=getuseraddress&user_id=" + str_user_id;
            Log.d("get_address_url : ", url_get_address);

            //getting the response
            responsestr = Common.callAPI(Screen_Add_Address.this, url_get_address);
            Log.i("res_get_address", "res_get_address :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray array = new JSONArray(responsestr);
                JSONArray address_array = array.getJSONArray(0);
                // The fields are read from the object at index 1 of the inner array, not index 0.
                final JSONObject obj = address_array.getJSONObject(1);
                String first_name = obj.getString("shipping_first_name");
                String last_name = obj.getString("shipping_last_name");
                String email = obj.getString("shipping_email");
                String contact = obj.getString("shipping_contact");
                String city = obj.getString("shipping_city");
                String postal_code = obj.getString("shipping_postal_code");
                String address = obj.getString("shipping_address");

                // Only the text fields are prefilled. The spinners keep the selection set when
                // their lists were loaded.
                edt_first_name.setText(first_name);
                edt_last_name.setText(last_name);
                edt_email.setText(email);
                edt_mobile.setText(contact);
                edt_address.setText(address);
                edt_city.setText(city);
                edt_pin_code.setText(postal_code);

            } catch (Exception e) {
                // On failure the form is left as it was and no message is shown.
                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }

}
