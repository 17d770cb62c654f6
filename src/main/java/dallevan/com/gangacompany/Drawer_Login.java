/*
 * Signs the user in against the shop web service and, on success, stores the returned user id in
 * shared preferences, where the address screen reads it for its requests. The login button checks
 * the trimmed email and password, stores them in fields and runs the Login task. Its background
 * step builds the request, and its onPostExecute parses the JSON reply and acts on the success
 * value. The sign-up link and the back key each leave this screen for another activity.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Drawer_Login extends AppCompatActivity {

    EditText edt_email, edt_pswd;
    Button btn_login;
    TextView tv_signup;
    /**
     * Set by the click handler right before Login runs, then read by doInBackground on the worker
     * thread.
     */
    String str_email, str_password;
    String product_id, qty, color_id, size_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login);


        edt_email = findViewById(R.id.edt_email);
        edt_pswd = findViewById(R.id.edt_password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use trimmed text, so input made only of spaces counts as blank.
                if (edt_email.getText().toString().trim().length() == 0) {
                    edt_email.setError("Email cannot be Blank");
                } else if (edt_pswd.getText().toString().trim().length() == 0) {
                    edt_pswd.setError("Password cannot be Blank");
                } else {
                    str_email = edt_email.getText().toString().trim();
                    str_password = edt_pswd.getText().toString().trim();
                    new Login().execute();

                }
            }
        });

        tv_signup = findViewById(R.id.tv_signup);
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Drawer_Login.this, SignupActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    //DEVICE BACK CLICKED
    @Override
    public void onBackPressed() {
        // Back closes the login screen and opens HomeActivity.
        super.onBackPressed();
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private class Login extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Drawer_Login.this);
            dialog.setMessage("Login...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Uri.encode keeps characters such as & or = in the email or password from splitting
            // the query.
            String url = "https://shop-api.example/web-services?action=login&" + "username=" + Uri.encode(str_email) + "&password=" + Uri.encode(str_password);
            // the password part is left out of the log
            Log.d("login_url : ", url.substring(0, url.indexOf("&password=")));

            responsestr = Common.callAPI(Drawer_Login.this, url);

            Log.i("res_login", "res_login :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("res_login", "res_login : " + responsestr);

            try {
                JSONObject jsonobject = new JSONObject(responsestr);
                // All three keys are required: a reply without user_id throws here even when
                // success is "1", and the catch then shows the raw reply instead of the message.
                String success = jsonobject.getString("success");
                String message = jsonobject.getString("message");
                String user_id = jsonobject.getString("user_id");

                // A success value of "0" is the logged-in case: the id is stored and the screen is
                // replaced by HomeActivity. A "1" shows the server's message and stays here, and
                // any other value shows "Invalid User".
                if (success.equals("0")) {

                    SharedPreferenceManager.getInstance(Drawer_Login.this).setValueInPref(SharedPreferenceManager.KEY_USER_ID, user_id);

                    //moved to home screen
                    Intent intent = new Intent(Drawer_Login.this, HomeActivity.class);
                    startActivity(intent);
                    Drawer_Login.this.finish();
                    Toast.makeText(Drawer_Login.this, message, Toast.LENGTH_SHORT).show();


                } else if (success.equals("1")) {
                    Toast.makeText(Drawer_Login.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Drawer_Login.this, "Invalid User", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // When the reply can't be parsed, including when callAPI returned null, the raw
                // response text is shown as the toast.
                Toast.makeText(Drawer_Login.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Dismissed after every outcome, including after finish() on success.
            dialog.dismiss();
        }
    }
}
