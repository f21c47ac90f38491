/*
 * Tests the live wallpaper engine by standing in for the wallpaper host. giveSurface gives the
 * engine a surface whose lockCanvas returns a new RecordingCanvas for each frame. The last frame
 * in the list is always the latest drawing. Settings are changed through the real Wallpaper_Sett
 * dialogs, then onVisibilityChanged(true) makes the engine redraw so the new frame shows them. A
 * second test starts MyService with simpleWallpaperBoolean set and checks that the refresh sets a
 * system wallpaper bitmap.
 */
package talravex.jan.UNIWeather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.internal.view.BaseSurfaceHolder;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import forecast.WeatherUpdater;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.wallpaper.MyWallpaperService;
import talravex.jan.UNIWeather.wallpaper.Wallpaper_Sett;
import testsupport.App;

/** The live wallpaper with its settings screen, and the simple wallpaper set after a refresh. */
@RunWith(RobolectricTestRunner.class)
public class ServicesWallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        prefs = App.forServices();
    }

    /** A canvas that keeps each text drawn on it with its colour. */
    static final class RecordingCanvas extends Canvas {
        /**
         * The two lists run in parallel: colors.get(i) is the paint colour used for texts.get(i).
         */
        final List<String> texts = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        RecordingCanvas() {
            // The 480x800 backing bitmap matches the size the test passes to onSurfaceChanged.
            super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // super is not called, so nothing is rendered; each call is only recorded.
            texts.add(text);
            colors.add(paint.getColor());
        }
    }

    /** Plays the wallpaper host: gives the engine a surface to draw on, returning each frame's canvas. */
    private static List<RecordingCanvas> giveSurface(WallpaperService.Engine engine) throws Exception {
        List<RecordingCanvas> frames = new ArrayList<>();
        // The engine's private mDrawingAllowed flag is set by reflection so it will draw without a
        // real host attaching it.
        Field drawing = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawing.setAccessible(true);
        drawing.setBoolean(engine, true);
        ((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                RecordingCanvas canvas = new RecordingCanvas();
                frames.add(canvas);
                return canvas;
            }

            // Posting is a no-op; the canvas stays in the list for assertions.
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        return frames;
    }

    @Test
    public void liveWallpaperDrawsStoredWeatherAndItsSettingsChangeIt() throws Exception {
        assertTrue(new WeatherUpdater(app).update());
        String city = prefs.getString("selectedCityString", null);
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        List<RecordingCanvas> frames = giveSurface(engine);

        // A surface change makes the engine draw a frame at 480x800.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
        List<String> texts = frames.get(frames.size() - 1).texts;
        // In the default layout, the first text is the stored city, the second starts with the
        // rounded temperature, and the first text is drawn in white.
        assertEquals(city, texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith(Math.round(App.served().temperature) + "°"));
        assertEquals((Integer) Color.WHITE, frames.get(frames.size() - 1).colors.get(0));

        // Its settings screen, opened as the wallpaper picker opens it: a new text colour ...
        Wallpaper_Sett settings = Robolectric.buildActivity(Wallpaper_Sett.class).setup().get();
        settings.findViewById(R.id.layoutColorText).performClick();
        ColorPickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_view);
        // The true argument reports the change as if made by the user, so the dialog's listeners,
        // and the new-colour panel, update.
        picker.setColor(Color.RED, true);
        assertEquals(Color.RED, ((ColorPanelView) ShadowDialog.getLatestDialog().findViewById(R.id.color_panel_new)).getColor());
        // The colour is saved only when OK is pressed; the redraw below then uses red.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        engine.onVisibilityChanged(true);
        assertEquals((Integer) Color.RED, frames.get(frames.size() - 1).colors.get(0));

        // ... and no weather data.
        settings.findViewById(R.id.layoutShowData).performClick();
        engine.onVisibilityChanged(true);
        assertTrue(frames.get(frames.size() - 1).texts.isEmpty());

        // Default: data shown again, and the screen says so (its checkbox, the first typeface).
        settings.findViewById(R.id.layoutTypeface).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
        ((Toolbar) settings.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.action_default, 0);
        // After the default action, the screen itself must show data enabled and the first
        // typeface name.
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBoxShowData)).isChecked());
        assertEquals(app.getResources().getStringArray(R.array.typeface_array)[0],
                ((TextView) settings.findViewById(R.id.txtTypeface)).getText().toString());
        engine.onVisibilityChanged(true);
        assertEquals(city, frames.get(frames.size() - 1).texts.get(0));
    }

    @Test
    public void simpleWallpaperIsSetByARefresh() {
        WallpaperManager wm = WallpaperManager.getInstance(app);
        // With the simple wallpaper enabled and no system bitmap yet, any bitmap found later must
        // come from this refresh.
        prefs.edit().putBoolean("simpleWallpaperBoolean", true).commit();
        assertNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.startService(new android.content.Intent(app, MyService.class));
        App.runStartedRefresh();
        Bitmap wallpaper = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The bitmap is made as wide as the display.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
    }
}
