/*
 * Lets the signed-in user post a review for one product. On creation it reads the product id from
 * the launching intent and starts profile_data, which prefills name and email from the stored
 * user's profile, then wires the submit button. Submit validates the three fields, copies their
 * trimmed text into the str_ fields and starts Add_Review. Add_Review's background step reads
 * those fields to build the request, and the server's reply decides whether the screen closes.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Add_Review extends AppCompatActivity {
    /**
     * p_id comes from the "p_id" intent extra. The str_ values are filled on submit, just before
     * Add_Review starts, and are read by its background thread.
     */
    String p_id, str_name, str_email, str_review;
    EditText edt_name, edt_email, edt_review;
    Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_add_review);
        p_id = getIntent().getExtras().getString("p_id");
        edt_name = findViewById(R.id.edt_name);
        edt_email = findViewById(R.id.edt_email);
        edt_review = findViewById(R.id.edt_review);
        btn_submit = findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty field, so only one error shows
                // per tap.
                if (edt_name.getText().toString().length() == 0) {
                    edt_name.setError("Name cannot be Blank");
                } else if (edt_email.getText().toString().length() == 0) {
                    edt_email.setError("Email cannot be Blank");
                } else if (edt_review.getText().toString().length() == 0) {
                    edt_review.setError("Review cannot be Blank");
                } else {
                    str_name = edt_name.getText().toString().trim();
                    str_email = edt_email.getText().toString().trim();
                    str_review = edt_review.getText().toString().trim();
                    // Each tap that passes validation starts a new task, built from the str_
                    // values set just above.
                    new Add_Review().execute();
                }

            }
        });

        // Started after the listener is set. When it finishes, it overwrites whatever is in the
        // name and email fields with the profile values.
        new profile_data().execute();
    }


    /**
     * Fetches the stored user's profile and prefills the form. The dialog shown in onPreExecute is
     * dismissed in onPostExecute whether or not parsing works.
     */
    private class profile_data extends AsyncTask<String, String, String> {

        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_Add_Review.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The user id comes from SharedPreferenceManager and is appended unencoded. The
            // network call runs here, off the UI thread.
            String profile_url = "https://store.example/web-service.php?action=getprofile" +
                    "&user_id=" + SharedPreferenceManager.getInstance(Activity_Add_Review.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            Log.d("profile_url : ", profile_url);
            responsestr = Common.callAPI(Activity_Add_Review.this, profile_url);
            Log.i("res_profile", "res_profile :" + responsestr);
            // The result travels through responsestr rather than the return value, so
            // onPostExecute ignores its argument.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray jsonArray = new JSONArray(responsestr);
                JSONArray user_array = jsonArray.getJSONArray(0);
                JSONObject jsonObject = user_array.getJSONObject(0);
                String first_name = jsonObject.getString("first_name");
                String email_id = jsonObject.getString("email_id");
                String last_name = jsonObject.getString("last_name");

                edt_name.setText(first_name + " " + last_name);
                edt_email.setText(email_id);

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Posts the review and reacts to the server's reply. Like profile_data, it keeps its own
     * dialog and passes the response through responsestr.
     */
    private class Add_Review extends AsyncTask<String, String, String> {

        String responsestr;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(Activity_Add_Review.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Name, email and review text are URI-encoded because they are free text; p_id is
            // appended as received.
            String add_review_url = "https://store.example/web_service/?action=add_review" +
                    "&pid=" + p_id +
                    "&username=" + Uri.encode(str_name) +
                    "&user_email=" + Uri.encode(str_email) +
                    "&msg=" + Uri.encode(str_review);
            Log.d("url_add_review : ", add_review_url);
            responsestr = Common.callAPI(Activity_Add_Review.this, add_review_url);
            Log.i("res_add_review", "res_add_review :" + responsestr);
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(responsestr);
                String success = jsonObject.getString("success");
                String msg = jsonObject.getString("msg");
                // A "success" value of "0" shows the server message and closes the screen. Any
                // other value shows the message and keeps the form open.
                if (success.equals("0")) {
                    Toast.makeText(Activity_Add_Review.this, "" + msg, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(Activity_Add_Review.this, "" + msg, Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {
                // If the reply is not JSON with both keys, the raw response text is shown instead.
                Toast.makeText(Activity_Add_Review.this, responsestr, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }
}
