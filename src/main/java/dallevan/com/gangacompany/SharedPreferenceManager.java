/*
 * One process-wide instance wraps a single private SharedPreferences file and stores string values
 * under the public key constants. The first getInstance call creates it.
 */
package dallevan.com.gangacompany;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {

    private static SharedPreferenceManager sharedPreferenceManager;
    private SharedPreferences sharedpreferences;
    public static String MyPREFERENCES = "MyPref";
    public static String KEY_CODE = "code";
    public static String KEY_USER_ID = "user_id";
    public static String KEY_OTP = "otp";
    public static String KEY_PAYMENT_SELECTION="payment";

    private SharedPreferenceManager(Context context) {
        // Takes the application context, so the instance does not hold on to the activity that
        // first asked for it.
        sharedpreferences = context.getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferenceManager getInstance(Context context) {
        // Only the first call uses its context; later calls return the same instance.
        if (sharedPreferenceManager == null) {
            sharedPreferenceManager = new SharedPreferenceManager(context);
        }
        return sharedPreferenceManager;
    }

    public void setValueInPref(String key, String value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        // commit writes the change synchronously before returning.
        editor.commit();
    }

    public String getValueFromPref(String key) {
        // Returns null when the key has never been set.
        return sharedpreferences.getString(key, null);
    }

}
