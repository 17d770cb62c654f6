/*
 * Reads the orderid, Amount and email extras in onCreate and asks PaymentGateway.pay for a yes or
 * no. On yes, Check_out sends the order to the onlinecheckout service as Confirm off the main
 * thread, then opens Thank_you when any reply arrives. On no, it toasts and finishes, returning to
 * the screen that opened it. No layout is set, so only the dialog and toasts are seen.
 */
package dallevan.com.gangacompany;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import payment.gateway.PaymentGateway;

/**
 * Online payment of an order that a checkout screen has opened (extras orderid, Amount, email).
 * Paid, the order is placed as Confirm and Thank_you opens; unpaid, the screen closes back to the
 * checkout.
 */
public class checksum extends AppCompatActivity {

    String order_id, amount, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        order_id = extras.getString("orderid");
        amount = extras.getString("Amount");
        email = extras.getString("email");

        // pay is called directly in onCreate on the main thread, and only its boolean result
        // decides the path.
        if (PaymentGateway.pay(order_id, amount)) {
            new Check_out().execute();
        } else {
            Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private class Check_out extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        String responsestr;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(checksum.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String user_id = SharedPreferenceManager.getInstance(checksum.this).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
            // order_status is fixed to Confirm. The email is URI-encoded because characters such
            // as + or @ have meaning in a query string.
            String url = "https://shop.example/web-service.php?action=onlinecheckout&order_status=Confirm&order_number=" + order_id
                    + "&email=" + Uri.encode(email) + "&user_id=" + user_id;
            Log.d("check_out_url : ", url);
            responsestr = Common.callAPI(checksum.this, url);
            Log.i("res_check_out", "res_check_out :" + responsestr);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before either branch finishes the activity.
            dialog.dismiss();
            // A request that failed comes back as null, and the order was not placed.
            if (responsestr == null) {
                Toast.makeText(checksum.this, "Order not placed, please try again", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Any non-null reply counts as a placed order; its content is not parsed.
            Toast.makeText(checksum.this, "Your Order Successfully add.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(checksum.this, Thank_you.class));
            finish();
        }
    }
}
