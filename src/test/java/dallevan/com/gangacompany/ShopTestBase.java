/*
 * Base for the shop tests. Before each test it starts a fresh ShopServer, points the app at it
 * through the shop.server property and logs out. After the test it clears the property and stops
 * the server. The helpers open screens, click and read views, and each waits through settle until
 * no ProgressDialog is showing, so background requests have answered before the test asserts. api
 * reads the server directly to check what a flow stored.
 */
package dallevan.com.gangacompany;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shop.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in shop server, logged out unless the test logs in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    /**
     * User ids as the server knows them: DEMO has a saved address and orders, while SECOND starts
     * with no address.
     */
    static final String DEMO = "1", SECOND = "2";

    ShopServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so carts, orders and reviews changed by one test do not leak into
        // another.
        server = ShopServer.start(0);
        System.setProperty("shop.server", server.url());
        // Ends any login a previous test stored in the shared preferences.
        login(null);
    }

    @After
    public void stopServer() {
        System.clearProperty("shop.server");
        server.stop();
    }

    static void login(String user_id) {
        // Stores the id the screens read as the current user. null logs out.
        SharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setValueInPref(SharedPreferenceManager.KEY_USER_ID, user_id);
    }

    /** Runs the main looper until condition holds, for up to ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // Idling the looper delivers posted results, and the short sleep gives background threads
        // time to run. After ten seconds the final assert fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until every task's progress dialog is gone, so the screen shows their answers. */
    static void settle() {
        // Done only once no ProgressDialog is still showing.
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // Extra idle time so work posted after the dialog closed has run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its first requests are
        // already running.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that activity started last, with the intent it gave. */
    static Activity follow(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so follow and assertStarted each
        // use up one started screen. It gives null if none was started, which then throws here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Asserts that activity last started screen, and gives the intent it started it with. */
    static Intent assertStarted(Activity activity, Class<? extends Activity> screen) {
        // Also uses up the started intent, so follow cannot be called on the same start
        // afterwards.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Looks the view up from the window's decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    static View row(Activity activity, int list, int position) {
        RecyclerView recyclerView = activity.findViewById(list);
        // A holder exists only for a row that has been laid out, so the list is scrolled there and
        // idled before the lookup.
        recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Asks the stand-in server directly, to read what it holds. */
    String api(String query) {
        // Goes past the app's screens with a null first argument and returns the raw answer as
        // text.
        return Common.callAPI(null, server.url() + "/web-service.php?" + query);
    }
}
