/*
 * Part of the device stand-in: Robolectric's Toast shadow fails on a null text, where the device
 * shows the app's toasts the legacy way (its targetSdkVersion is below 30) and a null text makes an
 * empty toast. Several screens toast a server answer that is null when no server answers.
 * Registered for tests and the start command in robolectric.properties.
 */
package device;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
