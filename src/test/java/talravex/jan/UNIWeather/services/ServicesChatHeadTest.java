/*
 * Starts the floating refresh service as the host starts it, finds the window it adds through the
 * shadow window manager, taps that window and checks that a refresh ran and that the icon returns.
 * The service must be created and started before its window exists. The refresh the tap starts is
 * run before the stored refresh time is checked.
 */
package talravex.jan.UNIWeather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.service.ChatHeadService;
import testsupport.App;

/** The floating refresh icon, started as the host starts a service. */
@RunWith(RobolectricTestRunner.class)
public class ServicesChatHeadTest {
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        // Store from the service setup, read afterwards to see whether the tap refreshed.
        prefs = App.forServices();
    }

    private static List<View> shownWindows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Views added to the window manager, in the order they were added; the service's window is
        // the first.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same point 50 ms apart, a short press rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void iconShowsOverOtherAppsAndATapRefreshes() {
        // create() then startCommand with flags 0 and start id 1, as the system starts a service.
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1);
        View root = shownWindows().get(0);
        // The window has the overlay type, drawn above other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) root.getLayoutParams()).type);
        assertEquals(View.VISIBLE, root.findViewById(R.id.icon).getVisibility());

        tap(root.findViewById(R.id.content_container));
        // The tap swaps in the update icon.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iconUpdate).getVisibility());
        // Runs the refresh the tap started, so its stored time can be checked.
        App.runStartedRefresh();
        assertTrue(App.refreshedJustNow(prefs));

        // The icon comes back 5 s after the tap.
        App.waitFor(() -> {
            // Each check moves the paused main looper's clock on by 1 s, so the 5 s delay passes
            // after about five checks without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return root.findViewById(R.id.icon).getVisibility() == View.VISIBLE;
        });
        // With the icon back, the update icon is hidden again.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.iconUpdate).getVisibility());
        controller.destroy();
    }
}
