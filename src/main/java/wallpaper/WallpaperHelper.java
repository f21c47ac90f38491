/*
 * Draws the selected place's cached weather into a screen-sized bitmap and sets it as the
 * wallpaper. setWallpaper calls createBitmap, which reads the selected place from
 * SecurePreferences and returns null unless the "current" flag for that place is set. When the
 * flag is set, createBitmap loads a WeatherCacheReader, paints black, and scales the matching
 * weather drawable over the whole screen. It then writes four lines of text with units taken from
 * the preferences. removeWallpaper clears the wallpaper back to the default, and the stored
 * context is the only state the methods share.
 */
package wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.securepreferences.SecurePreferences;

import java.io.IOException;

import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * The simple (static) wallpaper: draws the selected place's stored weather (its weather image, the
 * place, temperature, description and wind) onto a screen-sized bitmap and hands it to
 * WallpaperManager. Used after a refresh (NotificationScheduler), a city change (Activity_Cities)
 * and the Settings switch.
 */
public class WallpaperHelper {

    /**
     * Used for WallpaperManager, resources, the package name and the cache reader.
     */
    private final Context context;

    public WallpaperHelper(Context context) {
        this.context = context;
    }

    /** Draws the stored weather of the selected place and sets it as the wallpaper. */
    public void setWallpaper() {
        Bitmap bitmap = createBitmap();
        // With nothing stored, the current wallpaper is left as it is.
        if (bitmap == null) return;
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
        } catch (IOException e) {
            // A failed set is only logged, and the caller is not told.
            e.printStackTrace();
        }
    }

    /** Puts the system's default wallpaper back. */
    public void removeWallpaper() {
        try {
            WallpaperManager.getInstance(context).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Null when nothing is stored for the selected place. */
    Bitmap createBitmap() {
        SecurePreferences sp = BaseApplication.getSecurePreferences();
        // Falls back to the "MyPos" place when no place was selected.
        String identifier = sp.getString("selectedIdentificatorString", "MyPos");
        // A missing or false flag means no cached weather, so nothing is drawn.
        if (!sp.getBoolean("current" + identifier, false)) return null;

        WeatherCacheReader data = new WeatherCacheReader(context, identifier);
        // load must run before any getter below is called.
        data.load();
        WeatherFormatter formatter = new WeatherFormatter(context);
        int tempUnit = sp.getInt("selectedTempInt", -1);
        int windUnit = sp.getInt("selectedWindInt", -1);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Bitmap.createBitmap throws on a zero or negative size, so each side is at least 1 pixel.
        int width = Math.max(1, metrics.widthPixels);
        int height = Math.max(1, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Keeps the screen black if no weather image is found or decoded.
        canvas.drawColor(Color.BLACK);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // getIdentifier returns 0 when no drawable has the built name, for example uniweather_10_d
        // for icon 10 with daylight "D".
        int imageId = context.getResources().getIdentifier("uniweather_" + data.getIcon() + "_"
                + String.valueOf(data.getDaylight()).toLowerCase(), "drawable", context.getPackageName());
        if (imageId != 0) {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(), imageId);
            if (image != null) {
                // A null source rect takes the whole image and stretches it to fill the screen,
                // whatever its aspect ratio.
                canvas.drawBitmap(image, null, new Rect(0, 0, width, height), paint);
                // The decoded image is not used again, so its pixel memory is released at once.
                image.recycle();
            }
        }

        float temperature = formatter.parseRoundedFloat(data.getTemperature(), false);
        float windSpeed = formatter.parseRoundedFloat(data.getWindSpeed(), true);
        String city = sp.getString("selectedCityString", context.getString(R.string.my_position));

        // Converts 20 dp to pixels; at density 2 this gives 40 px.
        float textSize = 20 * metrics.density;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        paint.setTextSize(textSize * 1.25f);
        // Each line's y is a baseline. With height 1280 and density 2, the city sits at 320, the
        // temperature at 408, the description at 472 and the wind at 536.
        float y = height / 4f;
        // The 30 px left margin is not scaled by density.
        canvas.drawText(city, 30, y, paint);
        paint.setTextSize(textSize * 1.75f);
        canvas.drawText(formatter.formatTemperature(temperature, tempUnit), 30, y += textSize * 2.2f, paint);
        paint.setTextSize(textSize);
        // String.valueOf turns a null description into text instead of throwing.
        canvas.drawText(String.valueOf(data.getDescription()), 30, y += textSize * 1.6f, paint);
        // y is not reassigned here because no line follows.
        canvas.drawText(context.getString(R.string.current_wind) + ": " + formatter.formatWindSpeed(windSpeed, windUnit)
                + ", " + data.getWindShort(), 30, y + textSize * 1.6f, paint);
        return bitmap;
    }
}
