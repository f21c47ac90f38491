/*
 * Draws a live wallpaper showing current weather for the selected location: a background picked by
 * weather icon and daylight (or a plain color), plus text lines for city, temperature with
 * feels-like, description, wind, pressure, sunrise, sunset and update time. Each refresh runs
 * loadSettings, loadWeatherData, resizeBuffers and drawFrame in that order. Settings supply the
 * identifier, units and date formats that weather loading uses, and the loaded weather supplies
 * the icon that the image loaders need. drawFrame re-posts the refresh every thirty minutes while
 * the wallpaper is visible, and hiding it, destroying the surface or destroying the engine removes
 * any pending refresh.
 */
package talravex.jan.UNIWeather.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.securepreferences.SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import forecast.WeatherCacheReader;

import forecast.WeatherFormatter;

import astro.SunTimesCalculator;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

@SuppressWarnings("unused")
public class MyWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call builds a fresh engine, so all the fields below belong to one engine instance.
        return new WeatherEngine();
    }

    private class WeatherEngine extends Engine {

        private final Handler handler = new Handler();
        /**
         * The periodic refresh repeats the visible-path sequence and reuses the surface size
         * stored by onSurfaceChanged rather than asking the holder again.
         */
        private final Runnable updateScreen = new Runnable() {
            public void run() {
                loadSettings();
                loadWeatherData();
                resizeBuffers(surfaceWidth, surfaceHeight);
                drawFrame();
            }
        };

        private SecurePreferences sp;
        private WeatherCacheReader cityData;
        private String[] dateFormats;
        private Bitmap backgroundBitmap, backBuffer;
        /**
         * imageSrcRect spans the whole background bitmap and imageDestRect spans the surface, so
         * drawBitmap stretches the source to fill the screen.
         */
        private Rect imageSrcRect, imageDestRect;
        private float posX = 0.0f, posY = 0.0f;
        /**
         * month is Calendar's zero-based month (0 for January), textSkew is in hundredths, and the
         * size fields are text sizes in pixels.
         */
        private int surfaceWidth, surfaceHeight, tempUnit, windUnit, pressureUnit, dateFormatPosition, imageScale,
                year, month, day, padX = 0, padY = 0, citySize, temperatureSize, descriptionSize, dateSize, textSkew,
                textColor, shadowColor, backgroundColor, typefaceIndex, shadowRadius, shadowDx, shadowDy;
        private Paint myPaint = new Paint();
        private WeatherFormatter converter;

        private String latitude, longitude, selectedCity, identifier, sunriseText, sunsetText, cityText, temperatureText,
                descriptionText, windText, pressureText, updateTimeText, feelsLikeText, pressure;

        private boolean showImage, showData;
        private float temperature, windSpeed;

        public WeatherEngine() {
            super();
        }

        /**
         * Writes bare time strings only; loadWeatherData adds the labels afterwards, so this must
         * run after loadSettings has set the coordinates and date and before that prefixing.
         */
        private void updateSunTimes() {
            // "-" is the default loadSettings stores when no coordinates are saved for the
            // identifier; parsing it as a double would throw.
            if (latitude.equals("-") || longitude.equals("-")) {
                sunriseText = "--:--";
                sunsetText = "--:--";
                return;
            }

            // The constructor takes longitude before latitude, and month is passed exactly as
            // Calendar returned it.
            SunTimesCalculator sunTimesCalculator = new SunTimesCalculator(day, month, year,
                    Double.parseDouble(longitude), Double.parseDouble(latitude));

            sunTimesCalculator.computeOfficialTimes();

            boolean sunriseValid = sunTimesCalculator.isSunriseValid();
            boolean sunsetValid = sunTimesCalculator.isSunsetValid();

            // If either time is invalid, both fall back to the placeholder so sunrise and sunset
            // are always shown as a pair.
            if (!sunriseValid || !sunsetValid) {
                sunriseText = "--:--";
                sunsetText = "--:--";
                return;
            }

            boolean ampmBoolean = sp.getBoolean("amPmBoolean", false);
            boolean leadingZeroBoolean = sp.getBoolean("leadingZeroBoolean", true);
            SimpleDateFormat dateFormat;

            // The patterns render a time such as 07:05 PM with "hh", 7:05 PM with "h", 07:05 with
            // "HH" and 7:05 with "H".
            if (ampmBoolean) {
                if (leadingZeroBoolean)
                    dateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                else
                    dateFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
            } else {
                if (leadingZeroBoolean)
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                else
                    dateFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
            }

            sunriseText = dateFormat.format(sunTimesCalculator.getSunrise());
            sunsetText = dateFormat.format(sunTimesCalculator.getSunset());
        }

        /**
         * Locks the surface, paints the background and text from the fields prepared by the other
         * steps, posts the canvas, and then schedules the next refresh.
         */
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();


                // lockCanvas can return null while the surface is not ready, and nothing is drawn
                // unless the "current" flag is set for this identifier.
                if (c != null && sp.getBoolean("current" + identifier, false)) {

                    myPaint.setAntiAlias(true);
                    myPaint.setDither(true);
                    // Clears the shadow left by the previous frame's text so the background is
                    // drawn without one.
                    myPaint.clearShadowLayer();

                    if (showImage) {
                        myPaint.setColor(Color.BLACK);
                        // If any of the three is missing, no background is painted in image mode.
                        if (backgroundBitmap != null && imageSrcRect != null && imageDestRect != null)
                            c.drawBitmap(backgroundBitmap, imageSrcRect, imageDestRect, myPaint);
                    } else {
                        myPaint.setColor(backgroundColor);
                        c.drawPaint(myPaint);
                    }

                    myPaint.setColor(textColor);
                    // This shadow layer applies to every text line that follows.
                    myPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

                    if (showData) {
                        myPaint.setTextSize(citySize);
                        myPaint.setTypeface(createTypeface(typefaceIndex));
                        // A stored skew of 25 becomes 0.25.
                        myPaint.setTextSkewX((float) (textSkew / 100.0));
                        c.drawText(cityText, 30, 150, myPaint);

                        myPaint.setTextSize(temperatureSize);
                        // Baselines start at y=150 and step by twice descriptionSize, whatever the
                        // city or temperature sizes are. With descriptionSize 20, the temperature
                        // is at 190, the description at 230, wind at 270, pressure at 310, sunrise
                        // at 350, sunset at 390 and the update time at 430.
                        c.drawText(temperatureText, 30, descriptionSize * 2 + 150, myPaint);

                        myPaint.setTextSize(descriptionSize);
                        c.drawText(descriptionText, 30, descriptionSize * 4 + 150, myPaint);
                        c.drawText(windText, 30, descriptionSize * 6 + 150, myPaint);
                        c.drawText(pressureText, 30, descriptionSize * 8 + 150, myPaint);

                        c.drawText(sunriseText, 30, descriptionSize * 10 + 150, myPaint);
                        c.drawText(sunsetText, 30, descriptionSize * 12 + 150, myPaint);

                        myPaint.setTextSize(dateSize);
                        c.drawText(updateTimeText, 30, descriptionSize * 14 + 150, myPaint);
                    }
                }
            } catch (Exception e) {
                // Drawing errors are only logged, and the finally block still unlocks the canvas.
                e.printStackTrace();
            } finally {
                // Unlocks only a canvas that was actually locked.
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
            // Removing first keeps at most one refresh pending; 30 * 60000 ms is 1,800,000 ms, or
            // thirty minutes.
            handler.removeCallbacks(updateScreen);
            if (isVisible())
                handler.postDelayed(updateScreen, 30 * 60000);
        }

        @SuppressWarnings("SameParameterValue")
        private Typeface createTypeface(int fortType) {
            Typeface typeface;

            // 0 is default, 1 bold, 2 monospace and 3 sans serif; any other value, including
            // negatives, gives serif.
            switch (fortType) {
                case 0:
                    typeface = Typeface.DEFAULT;
                    break;
                case 1:
                    typeface = Typeface.DEFAULT_BOLD;
                    break;
                case 2:
                    typeface = Typeface.MONOSPACE;
                    break;
                case 3:
                    typeface = Typeface.SANS_SERIF;
                    break;
                default:
                    typeface = Typeface.SERIF;
                    break;
            }

            return typeface;
        }

        /**
         * Re-reads every setting on each refresh so preference changes appear at the next redraw;
         * it also assigns sp, which drawFrame and updateSunTimes read.
         */
        private void loadSettings() {
            sp = BaseApplication.getSecurePreferences();

            // -1 is stored when a unit is unset and is passed to the formatter unchanged.
            tempUnit = sp.getInt("selectedTempInt", -1);
            windUnit = sp.getInt("selectedWindInt", -1);
            pressureUnit = sp.getInt("selectedPressureInt", -1);

            // The identifier prefixes the per-location keys read below and in drawFrame, and it
            // selects the weather cache.
            identifier = sp.getString("selectedIdentificatorString", "MyPos");
            selectedCity = sp.getString("selectedCityString", "none");

            imageScale = sp.getInt("wallpaperImageScaleInt", 0);

            dateFormatPosition = sp.getInt("selectedDateFormatPositionInt", 0);

            latitude = sp.getString(identifier + "selectedCityLatitudeString", "-");
            longitude = sp.getString(identifier + "selectedCityLongitudeString", "-");

            boolean ampmBoolean = sp.getBoolean("amPmBoolean", false);
            boolean leadingZeroBoolean = sp.getBoolean("leadingZeroBoolean", true);

            // Picks one of four pattern arrays for AM/PM and leading zero; loadWeatherData indexes
            // the chosen array with dateFormatPosition.
            if (ampmBoolean) {
                if (leadingZeroBoolean)
                    dateFormats = getResources().getStringArray(R.array.date_format_ampm_values);
                else
                    dateFormats = getResources().getStringArray(R.array.date_format_ampm_nolead_values);
            } else {
                if (leadingZeroBoolean)
                    dateFormats = getResources().getStringArray(R.array.date_format_values);
                else
                    dateFormats = getResources().getStringArray(R.array.date_format_nolead_values);
            }

            showData = sp.getBoolean("wallpaperDhowDataBool", true);
            showImage = sp.getBoolean("wallpaperImageBool", true);

            // These keys end in "Float" but are read as ints.
            citySize = sp.getInt("wallpaperSizeCityFloat", 25);
            temperatureSize = sp.getInt("wallpaperSizeTempFloat", 35);
            descriptionSize = sp.getInt("wallpaperSizeDescFloat", 20);
            dateSize = sp.getInt("wallpaperSizeDateFloat", 20);

            textColor = sp.getInt("wallpaperColorTxtString", Color.WHITE);
            shadowColor = sp.getInt("wallpaperColorShadowString", Color.BLACK);
            backgroundColor = sp.getInt("wallpaperColorBgString", Color.BLACK);

            typefaceIndex = sp.getInt("wallpaperTypeface", 0);
            shadowRadius = sp.getInt("wallpaperShadowRadius", 1);
            shadowDx = sp.getInt("wallpaperShadowAxisX", 1);
            shadowDy = sp.getInt("wallpaperShadowAxisY", 1);

            textSkew = sp.getInt("wallpaperTextskewX", 0);

            // The current device date is captured here for the sunrise and sunset calculation.
            Calendar calendar = Calendar.getInstance();

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Recycles the previous bitmap and sets the field to null first, so a failure or an early
         * return leaves no background rather than a recycled one.
         */
        private void updateBackground() {
            try {

                if (backgroundBitmap != null)
                    backgroundBitmap.recycle();

                backgroundBitmap = null;

                // The size is still 0 before the first onSurfaceChanged.
                if (surfaceWidth <= 0 || surfaceHeight <= 0) return;

                if (showImage) {

                    int maxSize = Math.max(surfaceWidth, surfaceHeight);

                    // 0 center-crops to the surface size, 1 and 3 decode the drawable at its
                    // resource size, 2 stretches it to the exact surface size, and any other value
                    // decodes a subsampled copy.
                    if (imageScale == 0)
                        backgroundBitmap = loadThumbnailImage(maxSize, surfaceWidth, surfaceHeight);
                    else if (imageScale == 1)
                        backgroundBitmap = loadFittedImage(maxSize);
                    else if (imageScale == 2)
                        backgroundBitmap = loadScaledImage(surfaceWidth, surfaceHeight);
                    else if (imageScale == 3)
                        backgroundBitmap = loadResourceImage(surfaceWidth, surfaceHeight);
                    else
                        backgroundBitmap = loadSampledImage(surfaceWidth, surfaceHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private Bitmap loadScaledImage(int desiredWidth, int desiredHeight) {
            // The drawable name is "uniweather_" plus the icon plus "_" plus the lowercased
            // daylight value, looked up in this package.
            Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("uniweather_" + cityData.getIcon() + "_" + cityData.getDaylight().toLowerCase(), "drawable",
                            getPackageName()));
            int width = BitmapOrg.getWidth();
            int height = BitmapOrg.getHeight();
            // The axes scale independently, so the aspect ratio is not kept; a 540x960 image on a
            // 1080x1920 surface gets 2.0 on each axis.
            float scaleWidth = ((float) desiredWidth) / width;
            float scaleHeight = ((float) desiredHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, false);
        }

        /**
         * Decodes twice: first for bounds only, then at a reduced sample size.
         */
        private Bitmap loadSampledImage(int desiredWidth, int desiredHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("uniweather_" + cityData.getIcon() + "_" + cityData.getDaylight().toLowerCase(), "drawable",
                            getPackageName()), options);
            // For a 2000x3000 image on 1080x1920, heightRatio is ceil(1.5625)=2 and widthRatio is
            // ceil(1.85)=2, so inSampleSize is 2.
            final int heightRatio = (int) Math.ceil((float) options.outHeight / (float) desiredHeight);
            final int widthRatio = (int) Math.ceil((float) options.outWidth / (float) desiredWidth);
            // When the image already fits in both directions, inSampleSize keeps its default and
            // the full image is decoded.
            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio > widthRatio)
                    options.inSampleSize = heightRatio;
                else
                    options.inSampleSize = widthRatio;
            }
            // Must be reset, or the second decode would again return only bounds.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("uniweather_" + cityData.getIcon() + "_" + cityData.getDaylight().toLowerCase(), "drawable",
                            getPackageName()), options);
        }

        /**
         * Rebuilds the background for the given size and then sets the rects; imageSrcRect is
         * replaced only when a bitmap exists, otherwise it keeps its previous value.
         */
        public void resizeBuffers(int width, int height) {
            backBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            updateBackground();
            imageDestRect = new Rect(0, 0, width, height);
            if (showImage && backgroundBitmap != null)
                imageSrcRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        }

        @SuppressWarnings("SameParameterValue")
        public Bitmap loadThumbnailImage(int maxSize, int desiredWidth, int desiredHeight) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        getResources().getIdentifier("uniweather_" + cityData.getIcon() + "_" + cityData.getDaylight().toLowerCase(), "drawable",
                                getPackageName()));
                // Crops around the center to exactly the surface size and recycles the decoded
                // input; any exception yields null, leaving no background.
                return ThumbnailUtils.extractThumbnail(bitmap, desiredWidth, desiredHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } catch (Exception e) {
                return null;
            }
        }

        @SuppressWarnings("SameParameterValue")
        public Bitmap loadFittedImage(int maxSize) {
            return BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("uniweather_" + cityData.getIcon() + "_" + cityData.getDaylight().toLowerCase(), "drawable",
                            getPackageName()));
        }

        @SuppressWarnings("SameParameterValue")
        public Bitmap loadResourceImage(int desiredWidth, int desiredHeight) {
            return BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("uniweather_" + cityData.getIcon() + "_" + cityData.getDaylight().toLowerCase(), "drawable",
                            getPackageName()));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancels the pending refresh so the runnable does not run for a destroyed engine.
            handler.removeCallbacks(updateScreen);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            loadSettings();
            loadWeatherData();
            // The new size is stored before resizeBuffers, because updateBackground reads these
            // fields and not the parameters.
            surfaceWidth = width;
            surfaceHeight = height;
            resizeBuffers(width, height);
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            handler.removeCallbacks(updateScreen);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                loadSettings();
                loadWeatherData();
                resizeBuffers(surfaceWidth, surfaceHeight);
                drawFrame();
            } else {
                // While hidden no refresh is pending, and drawFrame only re-posts when isVisible()
                // is true.
                handler.removeCallbacks(updateScreen);
            }
        }

        /**
         * Reads the cache for the current identifier and builds every display string; it needs
         * identifier, the units, dateFormats and dateFormatPosition from loadSettings.
         */
        private void loadWeatherData(){
            cityData = new WeatherCacheReader(MyWallpaperService.this, identifier);
            cityData.load();

            converter = new WeatherFormatter(MyWallpaperService.this);

            temperature = converter.parseRoundedFloat(cityData.getTemperature(), false);
            windSpeed = converter.parseRoundedFloat(cityData.getWindSpeed(), true);
            float humidity = converter.parseRoundedFloat(cityData.getHumidity(), false);

            //calculate feels like and format
            feelsLikeText = converter.formatFeelsLike(temperature, windSpeed, humidity, tempUnit);

            //format pressure
            float pressureValue = converter.parseRoundedFloat(cityData.getBaroPressure(), false);
            pressure = converter.formatPressure(pressureValue, pressureUnit);

            cityText = selectedCity;
            // Produces a line such as the formatted temperature, a comma, then the localized
            // "feels" label and the feels-like value.
            temperatureText = converter.formatTemperature(temperature, tempUnit) + ", "
                    + getResources().getString(R.string.feels) + ": " + feelsLikeText;
            descriptionText = cityData.getDescription();
            windText = getResources().getString(R.string.current_wind) + ": " + converter.formatWindSpeed(windSpeed, windUnit) + ", " + cityData.getWindShort();
            pressureText = getResources().getString(R.string.current_pressure) + ": " + pressure;

            // updateSunTimes overwrites both fields with bare times, and the labels are added
            // right after it.
            updateSunTimes();

            sunriseText = getResources().getString(R.string.current_sunrise) + ": " + sunriseText;
            sunsetText = getResources().getString(R.string.current_sunset) + ": " + sunsetText;

            // The update time is formatted with the pattern that dateFormatPosition selects from
            // the array chosen by the AM/PM and leading-zero settings.
            updateTimeText = getResources().getString(R.string.update_time) + ": " + converter.formatTimeOrDate(cityData.getIso8601(), dateFormats[dateFormatPosition], true);
        }

    }
}
