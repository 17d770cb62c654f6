/*
 * Drives the login, sign-up and profile screens through their real views, checking field errors,
 * toasts, the stored user id and which activity starts next. The helpers open, click, follow,
 * login and assertStarted come from ShopTestBase. The static helpers here wrap the form steps, and
 * CartTest reuses logIn and userId.
 */
package dallevan.com.gangacompany;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ShopTestBase {

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Returns null when a field has no error, so assertNull works on it; otherwise it returns the
     * message as a plain string for assertEquals.
     */
    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Reads the user id exactly as SharedPreferenceManager holds it; the tests treat null as
     * logged out.
     */
    static String userId() {
        return SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getValueFromPref(SharedPreferenceManager.KEY_USER_ID);
    }

    /** Fills the login form of Drawer_Login or LoginActivity and sends it. */
    static void logIn(Activity login, String email, String password) {
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void loginRefusesBlankFieldsAndWrongPasswordsAndStoresTheUser() {
        Drawer_Login login = open(Drawer_Login.class, new Intent());
        // With both fields blank, only the email error is expected, since the checks stop at the
        // first blank field.
        logIn(login, "", "");
        assertEquals("Email cannot be Blank", error(login, R.id.edt_email));
        logIn(login, "demo@shop.test", "");
        assertEquals("Password cannot be Blank", error(login, R.id.edt_password));

        logIn(login, "demo@shop.test", "wrong");
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // A refused login must leave no user id stored.
        assertNull(userId());

        logIn(login, "demo@shop.test", "demo123");
        assertEquals(DEMO, userId());
        assertStarted(login, HomeActivity.class);
        // A successful login opens HomeActivity and finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signupRefusesBlanksAndRegisteredEmailsAndANewAccountCanLogIn() throws Exception {
        Drawer_Login login = open(Drawer_Login.class, new Intent());
        click(login, R.id.tv_signup);
        SignupActivity signup = (SignupActivity) follow(login);
        // Nothing has been typed yet, so the first field, first name, is the one flagged.
        click(signup, R.id.btn_signup);
        assertEquals("First Name cannot be Blank", error(signup, R.id.edt_first_name));

        type(signup, R.id.edt_first_name, "Meera");
        type(signup, R.id.edt_last_name, "Nair");
        type(signup, R.id.edt_email, "demo@shop.test");
        type(signup, R.id.edt_mobile, "9000000001");
        click(signup, R.id.btn_signup);
        // Four fields are filled, so the password is the only blank left and gets the error.
        assertEquals("Password cannot be Blank", error(signup, R.id.edt_password));
        type(signup, R.id.edt_password, "meera1");
        click(signup, R.id.btn_signup);
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
        // The email belongs to the demo account, so sign-up is refused with the server's message
        // and no screen starts.
        assertNull(shadowOf(signup).getNextStartedActivity());

        type(signup, R.id.edt_email, "meera@shop.test");
        click(signup, R.id.btn_signup);
        // With no cart extras, a new account leads back to Drawer_Login, where it can log in at
        // once.
        Drawer_Login back = (Drawer_Login) follow(signup);
        logIn(back, "meera@shop.test", "meera1");
        // The freshly created account is expected to be stored with id "3".
        assertEquals("3", userId());
    }

    @Test
    public void signingUpFromTheCartLoginKeepsTheWaitingItem() throws Exception {
        // Only product_id and qty are given here; the "0" size_id checked below is filled in along
        // the way, not by this intent.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("product_id", "2").putExtra("qty", "1"));
        click(login, R.id.tv_signup);
        SignupActivity signup = (SignupActivity) follow(login);
        type(signup, R.id.edt_first_name, "Meera");
        type(signup, R.id.edt_last_name, "Nair");
        type(signup, R.id.edt_email, "meera@shop.test");
        type(signup, R.id.edt_mobile, "9000000001");
        type(signup, R.id.edt_password, "meera1");
        click(signup, R.id.btn_signup);
        Intent back = assertStarted(signup, LoginActivity.class);
        assertEquals("2", back.getStringExtra("product_id"));
        assertEquals("0", back.getStringExtra("size_id"));
        assertEquals("1", back.getStringExtra("qty"));
    }

    @Test
    public void profileShowsTheUsersDetailsAndAddress() {
        login(DEMO);
        Screen_Profile profile = open(Screen_Profile.class, new Intent());
        assertEquals("Demo User", text(profile, R.id.tv_name));
        assertEquals("+91 9876543210", text(profile, R.id.tv_mobile_no));
        assertEquals("demo@shop.test", text(profile, R.id.tv_email));
        assertEquals("12 MG Road, Bengaluru, Karnataka, India 560001.", text(profile, R.id.tv_address));
    }
}
