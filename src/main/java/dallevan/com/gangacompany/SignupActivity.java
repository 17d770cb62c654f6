/*
 * Checks the five sign-up fields in form order and marks only the first blank one. When none is
 * blank, it copies the trimmed values and starts Signup, which calls the signup service off the
 * main thread and reads success and message from the JSON reply. Whenever the reply parses, its
 * message is toasted. A success value of "0" sends the user on and closes this screen, carrying
 * any pending cart item back to the login it came from.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Sign-up screen. LoginActivity hands on the item waiting for the cart (product_id, color_id,
 * size_id, qty); after signing up it goes back to that login with the same item, else to
 * Drawer_Login.
 */
public class SignupActivity extends AppCompatActivity {

    EditText edt_first_name, edt_last_name, edt_email, edt_mobile, edt_pswd;
    Button btn_signup;
    String str_first_name, str_last_name, str_email, str_mobile, str_password;
    /**
     * These four come from the opening intent. Only product_id decides whether an item is waiting;
     * the other three are passed on as received, even when null.
     */
    String product_id, color_id, size_id, qty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_signup);

        Bundle arg = getIntent().getExtras();
        // Without extras all four stay null, and a successful sign-up then leads to Drawer_Login.
        if (arg != null) {
            product_id = arg.getString("product_id");
            color_id = arg.getString("color_id");
            size_id = arg.getString("size_id");
            qty = arg.getString("qty");
        }

        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_email = findViewById(R.id.edt_email);
        edt_mobile = findViewById(R.id.edt_mobile);
        edt_pswd = findViewById(R.id.edt_password);
        btn_signup = findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first blank field. For example, with the first four
                // filled and the password empty, only the password gets an error, which the
                // account test relies on.
                if (edt_first_name.getText().toString().length() == 0) {
                    edt_first_name.setError("First Name cannot be Blank");
                } else if (edt_last_name.getText().toString().length() == 0) {
                    edt_last_name.setError("Last Name cannot be Blank");
                } else if (edt_email.getText().toString().length() == 0) {
                    edt_email.setError("Email cannot be Blank");
                } else if (edt_mobile.getText().toString().length() == 0) {
                    edt_mobile.setError("Mobile cannot be Blank");
                } else if (edt_pswd.getText().toString().length() == 0) {
                    edt_pswd.setError("Password cannot be Blank");
                } else {
                    // The values are copied into the str_ fields before the task starts, because
                    // doInBackground reads them from the outer activity.
                    str_first_name = edt_first_name.getText().toString().trim();
                    str_last_name = edt_last_name.getText().toString().trim();
                    str_email = edt_email.getText().toString().trim();
                    str_mobile = edt_mobile.getText().toString().trim();
                    str_password = edt_pswd.getText().toString().trim();
                    new Signup().execute();
                }
            }
        });
    }

    private class Signup extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(SignupActivity.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Each field is URI-encoded so that spaces, & or = inside a value cannot split or
            // corrupt the query string.
            String url = "https://shop-api.example/web-services?action=signup&first_name=" + Uri.encode(str_first_name) + "&last_name=" + Uri.encode(str_last_name)
                    + "&email_id=" + Uri.encode(str_email) + "&contact_number=" + Uri.encode(str_mobile) + "&password=" + Uri.encode(str_password);
            // the password part is left out of the log
            Log.d("signup_url : ", url.substring(0, url.indexOf("&password=")));
            responsestr = Common.callAPI(SignupActivity.this, url);
            Log.i("res_signup", "res_signup :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A reply that is not JSON, or that lacks success or message, lands in the catch,
                // which toasts the raw reply instead.
                JSONObject jsonobject = new JSONObject(responsestr);
                String success = jsonobject.getString("success");
                String message = jsonobject.getString("message");
                Toast.makeText(SignupActivity.this, message, Toast.LENGTH_SHORT).show();

                // Only "0" moves on here. Any other value leaves the form open with the server's
                // message shown, as the registered-email test expects.
                if (success.equals("0")) {
                    Intent intent;
                    // A product id means sign-up began at the cart login, so the whole item is
                    // handed back to LoginActivity to add after logging in.
                    if (product_id != null) {
                        intent = new Intent(SignupActivity.this, LoginActivity.class);
                        intent.putExtra("product_id", product_id);
                        intent.putExtra("color_id", color_id);
                        intent.putExtra("size_id", size_id);
                        intent.putExtra("qty", qty);
                    } else {
                        intent = new Intent(SignupActivity.this, Drawer_Login.class);
                    }
                    startActivity(intent);
                    // Finishing removes the filled form from the back stack, so going back from
                    // the next screen does not return to it.
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(SignupActivity.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // This runs on every path, including after finish, which only marks the activity as
            // finishing.
            dialog.dismiss();
        }
    }
}
