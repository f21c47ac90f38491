package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import talravex.jan.UNIWeather.R;

/**
 * Starts the app as a device would, under Robolectric: the host's part and no more. Starts the
 * local stand-in server and points the app's hosts at it, grants the permissions the app asks for,
 * launches the launcher activity, runs the main looper, prints what the screen shows and writes
 * app-start.png in the build directory (target/). Run: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("local server: " + LocalServer.pointApp());

        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The start screen appears after 300 ms; the first start refreshes after 2.5 s.
        String done = app.getString(R.string.update_data_success);
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        while (!done.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = activity.findViewById(R.id.myToolbar);
        System.out.println("title: " + toolbar.getTitle());
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("drawer row " + i + ": " + drawer.getAdapter().getItem(i));
        }
        System.out.println("start screen:");
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.findViewById(R.id.content_frame), texts);
        System.out.print(texts);
        TextView updated = activity.findViewById(R.id.txtUpdateTime);
        System.out.println("bottom bar: " + updated.getText());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // the build directory (target/) holds test-classes/, where this class was loaded from
        File buildDir = new File(AppStart.class.getResource("AppStart.class").toURI())
                .getParentFile().getParentFile().getParentFile();
        File png = new File(buildDir, "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    // The shown texts, in layout order, one line each (the first 40)
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE || texts.chars().filter(c -> c == '\n').count() >= 40) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
