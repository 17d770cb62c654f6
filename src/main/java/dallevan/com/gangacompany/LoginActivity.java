/*
 * Signs a user in with email and password and, when the screen was opened with a pending product,
 * adds that product to the user's cart before moving to HomeActivity. onCreate reads the optional
 * product extras and wires the login button and the sign-up link. The button starts Login, which
 * calls Common.callAPI off the UI thread and parses the JSON reply in onPostExecute. On success
 * "0" the user id is saved through SharedPreferenceManager; if product_id is set, Add_To_Cart then
 * runs with that id and reads the activity's product fields. The sign-up link forwards the same
 * four extras to SignupActivity and closes this screen.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends AppCompatActivity {
    EditText edt_email, edt_pswd;
    Button btn_login;
    TextView tv_signup;
    /**
     * Set by the login button just before Login starts and read in Login's background step, so
     * they hold the trimmed text of the last submitted attempt.
     */
    String str_email, str_password;
    /**
     * These stay null when the activity starts without extras. They are passed on to sign-up and,
     * when there is a product, put into the add-to-cart request.
     */
    String product_id, color_id, size_id, qty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login);
        Bundle arg = getIntent().getExtras();
        if (arg != null) {
            product_id = arg.getString("product_id");
            color_id = arg.getString("color_id");
            size_id = arg.getString("size_id");
            qty = arg.getString("qty");
            // An empty or missing color or size becomes "0" independently of the other. For
            // example, color "3" with no size gives color "3" and size "0". When both are present
            // the same values are read again. product_id and qty get no default.
            if (TextUtils.isEmpty(color_id) && TextUtils.isEmpty(size_id)) {
                color_id = "0";
                size_id = "0";
            } else {
                if (TextUtils.isEmpty(color_id)) {
                    color_id = "0";
                } else if (TextUtils.isEmpty(size_id)) {
                    size_id = "0";
                } else {
                    color_id = arg.getString("color_id");
                    size_id = arg.getString("size_id");
                }
            }

        }

        edt_email = findViewById(R.id.edt_email);
        edt_pswd = findViewById(R.id.edt_password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks use trimmed text, so input made only of spaces is rejected. Each tap
                // reports only the first blank field.
                if (edt_email.getText().toString().trim().length() == 0) {
                    edt_email.setError("Email cannot be Blank");
                } else if (edt_pswd.getText().toString().trim().length() == 0) {
                    edt_pswd.setError("Password cannot be Blank");
                } else {
                    //if everything is fine
                    str_email = edt_email.getText().toString().trim();
                    str_password = edt_pswd.getText().toString().trim();
                    // An AsyncTask instance can run only once, so every accepted tap creates a new
                    // Login.
                    new Login().execute();

                }

            }
        });

        tv_signup = findViewById(R.id.tv_signup);
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, SignupActivity.class);
                i.putExtra("product_id", product_id);
                i.putExtra("color_id", color_id);
                i.putExtra("size_id", size_id);
                i.putExtra("qty", qty);
                startActivity(i);
                // Finishing here removes the login screen from the back stack, so Back from
                // sign-up does not return to it.
                finish();
            }
        });
    }


    /**
     * Form-encodes one query value as UTF-8, for example "a b&c" becomes "a+b%26c". A null input
     * returns null, which string concatenation then writes as the text "null". The checked
     * exception is rethrown unchecked because UTF-8 support is required on every Java platform.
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

    //------------Login Asynctask

    private class Login extends AsyncTask<String, String, String> {
        /**
         * doInBackground returns null, so the reply reaches onPostExecute through this field
         * instead of the result parameter.
         */
        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Login...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String enc_password = encodeParam(str_password);
            String URL_LOGIN = "https://shop.example/web-services?action=login&username=" + encodeParam(str_email) + "&password=" + enc_password;
            // The logged URL has the encoded password replaced by asterisks, so only the email
            // appears in the log.
            Log.d("login_url : ", URL_LOGIN.replace("&password=" + enc_password, "&password=***"));

            //getting the response
            responsestr = Common.callAPI(LoginActivity.this, URL_LOGIN);
            Log.i("res_login", "res_login :" + responsestr);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("res_login", "res_login : " + responsestr);
            try {

                // A reply that is not JSON, or that lacks any one of success, message or user_id,
                // throws. The catch below then shows the raw reply as a toast.
                JSONObject obj = new JSONObject(responsestr);
                String success = obj.getString("success");
                String message = obj.getString("message");
                String user_id = obj.getString("user_id");

                // "0" is treated as a successful login. "1" shows the server's own message, and
                // any other value shows a fixed text.
                if (success.equals("0")) {
                    SharedPreferenceManager.getInstance(LoginActivity.this).setValueInPref(SharedPreferenceManager.KEY_USER_ID, user_id);
                    // Add_To_Cart then moves on to HomeActivity and closes this screen; with no
                    // pending product this screen does so itself.
                    if (product_id != null) {
                        new Add_To_Cart(user_id).execute();
                    } else {
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        finish();
                    }
                } else if (success.equals("1")) {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "Invalid User", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(LoginActivity.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Runs on every path, including after the catch. When Add_To_Cart was started it has
            // already shown its own dialog, so this one closes beneath it.
            dialog.dismiss();
        }
    }


    //-------------Add To Cart Asynctask

    private class Add_To_Cart extends AsyncTask<String, String, String> {
        String str_user_id;
        String responsestr, url_add_to_cart;
        private ProgressDialog dialog;

        /**
         * The user id is passed in because it comes from the login reply and is not stored in an
         * activity field.
         */
        public Add_To_Cart(String user_id) {
            this.str_user_id = user_id;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the user id comes from the constructor. Product, color, size and qty are read
            // from the activity fields set in onCreate, with color and size already defaulted to
            // "0".
            url_add_to_cart = "https://shop.example/web-service.php?action=singleproductaddtocart&user_id=" + str_user_id + "&product_id=" + product_id + "&color_id=" + color_id + "&size_id=" + size_id + "&qty=" + qty;
            Log.d("add_to_cart_url : ", url_add_to_cart);

            //getting the response
            responsestr = Common.callAPI(LoginActivity.this, url_add_to_cart);
            Log.i("res_add_cart", "res_add_cart :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("res_add_cart", "res_add_cart : " + responsestr);

            try {

                // The server answers [[{"SUCCESS":"1"}]] when the item went into the cart. The user
                // is logged in either way, so the move to HomeActivity follows.
                if (new JSONArray(responsestr).getJSONArray(0).getJSONObject(0).getString("SUCCESS").equals("1")) {
                    Toast.makeText(LoginActivity.this, "Your Order Successfully Cart", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, "Product not added to cart", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();

            } catch (Exception e) {
                // If parsing fails, the screen stays open and shows the raw reply, although the
                // user id is already stored as logged in.
                Toast.makeText(LoginActivity.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }
}
