/*
 * Shows one page per hourly forecast row for the selected location, in either a plain ViewPager or
 * a JazzyViewPager with a transition effect. onCreate reads settings and picks a layout, then
 * loadData fills fifteen parallel lists from that location's hourly SQLite table, converting
 * comfort, dew point and visibility to display strings as it reads them. A PagerAdapter sized to
 * the number of complete rows builds each page from one list index: it formats the remaining
 * values, computes sunrise and sunset for the row's date and adds zodiac, Chinese sign and element
 * texts for today's date. Preferences must be read before the data, and the data before the
 * adapter and page indexes, because each step sizes or configures the next.
 */
package talravex.jan.UNIWeather.activities;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import astro.NightModeChecker;
import astro.SunTimesCalculator;

import app.weather.storage.CityDatabaseHelper;

import forecast.WeatherFormatter;

import paging.PageIndex;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * Relies on preferences, lightTheme, isSdkAtLeast and showDialog from BaseActivity. The sign,
 * description, sun and label fields below are shared scratch state that the page-building code
 * overwrites on every page it creates.
 */
public class Activity_HourlyRow extends BaseActivity {
    /**
     * day, month and year come from the device clock in loadLabels, so every page shows today's
     * signs rather than the signs for its own row's time; month is 0-based, as Calendar returns
     * it.
     */
    private int day;
    /**
     * Date patterns from the list chosen by the am/pm setting; dateFormatPosition picks one of
     * them for each page's time line.
     */
    private String[] dateFormatValues;
    private int dateFormatPosition;
    private String windchillLabel;
    private String dewLabel;
    private String visibilityLabel;
    private String humidityLabel;
    private String windLabel;
    private String elementLabel;
    private String chineseSignLabel;
    private String zodiacLabel;
    private LayoutInflater inflater;
    /**
     * When true, and the converter reports external storage as mounted, each page loads its
     * weather icon with a cross-fade.
     */
    private boolean currentImage;
    private int tempUnit;
    private int windUnit;
    private int precipUnit;
    private int visibilityUnit;
    /**
     * Key of the selected location; it names the SQLite file and table and is the prefix of the
     * latitude and longitude preference keys.
     */
    private String locationId;
    private boolean animationEnabled;
    private boolean showZodiac;
    private String animationName;
    private boolean fadeAnimation;
    /**
     * Percentage applied to every page's text sizes; 100 leaves them as inflated.
     */
    private int textSizePercent;
    private int textColor;
    private CityDatabaseHelper database;
    private Cursor cursor;
    private String zodiacDesc;
    private String[] zodiacValues;
    private String[] zodiacDescs;
    private String chineseSignDesc;
    private String[] chineseSignValues;
    private String[] chineseSignDescs;
    private String elementDesc;
    /**
     * Dialog texts for the page built most recently; each page copies them into its own click
     * handlers right after updateSunTimes runs.
     */
    private String sunriseInfo;
    private String sunsetInfo;
    private String[] elementValues;
    private String[] elementDescs;
    private JazzyViewPager jazzyPager;
    private WeatherFormatter converter;
    /**
     * times through precipLevels are parallel lists: entry i of each belongs to database row i,
     * and the pager reads all of them at the same position.
     */
    private ArrayList<String> times;
    private ArrayList<String> comforts;
    private ArrayList<String> descriptions;
    private ArrayList<String> precipProbs;
    private ArrayList<String> visibilities;
    /**
     * Precipitation bucket from 1 to 5, derived from precip_prob and used to choose the color of
     * the probability text.
     */
    private ArrayList<Integer> precipLevels;
    private ArrayList<String> rainfalls;
    private ArrayList<String> snowfalls;
    private ArrayList<String> windShort;
    private ArrayList<String> icons;
    private ArrayList<String> temperatures;
    private ArrayList<String> dewPoints;
    private ArrayList<String> humidities;
    private ArrayList<String> windSpeeds;
    private ArrayList<String> daylights;
    private int month;
    private int year;
    private String cityLatitude;
    private String cityLongitude;
    /**
     * One PageIndex per row; the scroll listeners shift the first three entries as the user pages.
     */
    private PageIndex[] pageStates;
    private float imgTransparency;
    /**
     * Last selected pager position, read by the scroll-state listener when scrolling stops; it
     * starts at 1, like the default rowPosition.
     */
    private int currentPage = 1;
    /**
     * Set by zodiacFor to a value from 1 to 4 and read by elementFor, so zodiacFor must run before
     * elementFor for the element to match the sign.
     */
    private int elementIndex;
    /**
     * A single cross-fade factory, shared by every icon load, with the previous drawable fading
     * out as the new one fades in.
     */
    private final DrawableCrossFadeFactory imageOptions = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build();

    // The Chinese sign repeats every 12 years, counted from 1901.
    private String lookupChineseSign(int yearValue) {
        // Java's % keeps the sign of the dividend, so years after 1901 give a negative remainder,
        // which the next line lifts into 0..11. For 2024: 1901 - 2024 = -123, -123 % 12 = -3, and
        // adding 12 gives entry 9. The year 1901 gives 0 and 1902 gives 11.
        int index = (1901 - yearValue) % 12;
        if (index < 0) index += 12;
        // Stores the description for the dialog; callers read chineseSignDesc only after this
        // call.
        this.chineseSignDesc = this.chineseSignDescs[index];
        return this.chineseSignValues[index];
    }

    /**
     * Types 1, 2 and 3 select entries 0 to 2. Every other value, including 4 and the field's
     * initial 0, selects entry 3. The matching description is also stored in elementDesc for the
     * dialog.
     */
    private String elementFor(int elementType) {
        switch (elementType) {
            case 1:
                this.elementDesc = this.elementDescs[0];
                return this.elementValues[0];
            case 2:
                this.elementDesc = this.elementDescs[1];
                return this.elementValues[1];
            case 3:
                this.elementDesc = this.elementDescs[2];
                return this.elementValues[2];
            default:
                this.elementDesc = this.elementDescs[3];
                return this.elementValues[3];
        }
    }

    // Month is 0-based; also stores the sign's description and element index.
    private String zodiacFor(int monthValue, int dayValue) {
        // Each branch covers one sign's span across two 0-based months and sets elementIndex in
        // the repeating order 2, 3, 4, 1. For example, month 6 with day 23 misses the first seven
        // spans and returns entry 7 with elementIndex 1.
        if (monthValue == 11 && dayValue >= 22 && dayValue <= 31 || monthValue == 0 && dayValue >= 1 && dayValue <= 19) {
            this.elementIndex = 2;
            this.zodiacDesc = this.zodiacDescs[0];
            return this.zodiacValues[0];
        }
        if (monthValue == 0 && dayValue >= 20 && dayValue <= 31 || monthValue == 1 && dayValue >= 1 && dayValue <= 17) {
            this.elementIndex = 3;
            this.zodiacDesc = this.zodiacDescs[1];
            return this.zodiacValues[1];
        }
        if (monthValue == 1 && dayValue >= 18 && dayValue <= 29 || monthValue == 2 && dayValue >= 1 && dayValue <= 19) {
            this.elementIndex = 4;
            this.zodiacDesc = this.zodiacDescs[2];
            return this.zodiacValues[2];
        }
        if (monthValue == 2 && dayValue >= 20 && dayValue <= 31 || monthValue == 3 && dayValue >= 1 && dayValue <= 19) {
            this.elementIndex = 1;
            this.zodiacDesc = this.zodiacDescs[3];
            return this.zodiacValues[3];
        }
        if (monthValue == 3 && dayValue >= 20 && dayValue <= 30 || monthValue == 4 && dayValue >= 1 && dayValue <= 20) {
            this.elementIndex = 2;
            this.zodiacDesc = this.zodiacDescs[4];
            return this.zodiacValues[4];
        }
        if (monthValue == 4 && dayValue >= 21 && dayValue <= 31 || monthValue == 5 && dayValue >= 1 && dayValue <= 20) {
            this.elementIndex = 3;
            this.zodiacDesc = this.zodiacDescs[5];
            return this.zodiacValues[5];
        }
        if (monthValue == 5 && dayValue >= 21 && dayValue <= 30 || monthValue == 6 && dayValue >= 1 && dayValue <= 22) {
            this.elementIndex = 4;
            this.zodiacDesc = this.zodiacDescs[6];
            return this.zodiacValues[6];
        }
        if (monthValue == 6 && dayValue >= 23 && dayValue <= 31 || monthValue == 7 && dayValue >= 1 && dayValue <= 22) {
            this.elementIndex = 1;
            this.zodiacDesc = this.zodiacDescs[7];
            return this.zodiacValues[7];
        }
        if (monthValue == 7 && dayValue >= 23 && dayValue <= 31 || monthValue == 8 && dayValue >= 1 && dayValue <= 22) {
            this.elementIndex = 2;
            this.zodiacDesc = this.zodiacDescs[8];
            return this.zodiacValues[8];
        }
        if (monthValue == 8 && dayValue >= 23 && dayValue <= 30 || monthValue == 9 && dayValue >= 1 && dayValue <= 22) {
            this.elementIndex = 3;
            this.zodiacDesc = this.zodiacDescs[9];
            return this.zodiacValues[9];
        }
        if (monthValue == 9 && dayValue >= 23 && dayValue <= 31 || monthValue == 10 && dayValue >= 1 && dayValue <= 21) {
            this.elementIndex = 4;
            this.zodiacDesc = this.zodiacDescs[10];
            return this.zodiacValues[10];
        }
        if (monthValue == 10 && dayValue >= 22 && dayValue <= 30 || monthValue == 11 && dayValue >= 1 && dayValue <= 21) {
            this.elementIndex = 1;
            this.zodiacDesc = this.zodiacDescs[11];
            return this.zodiacValues[11];
        }
        // Every real calendar date, including day 29 of month 1, matches one span above, so this
        // line is reached only for out-of-range input; elementIndex and zodiacDesc then keep their
        // previous values.
        return "-";
    }

    /**
     * The database and table names are built from locationId, so loadLabels must have run first.
     * Any exception is logged; a partly read row is dropped from times, and the cursor and
     * database are closed.
     */
    private void openDatabase() {
        try {
            // These are static fields, so the names stay set for any other code that reads them
            // until the next assignment.
            CityDatabaseHelper.databaseName = "hourly" + this.locationId + ".sqlite";
            CityDatabaseHelper.cityTableName = "hourly" + this.locationId;

            this.database = new CityDatabaseHelper(getApplicationContext());
            this.database.setupDatabase("hourly" + this.locationId + ".sqlite");
            this.database.open2();

            this.cursor = this.database.queryCityTable();
            // readRows closes the cursor and database itself once it reaches the end of the rows.
            readRows();
        } catch (Exception e) {
            // A failure inside readRows, such as a precip_prob that is neither "*" nor an integer,
            // or a comfort or dew_point that is not numeric, leaves the lists holding the rows
            // read so far.
            e.printStackTrace();
            // Drop a partly read row so that times holds only complete rows.
            while (this.times.size() > this.visibilities.size()) {
                this.times.remove(this.times.size() - 1);
            }
            // Trimming times alone is enough, because the page count comes from times.size();
            // other lists may keep one extra entry that no page reads.
            if (this.cursor != null) this.cursor.close();
            if (this.database != null) this.database.close();
        }
    }

    private void loadPreferences() {
        // This runs before setTheme and setContentView in onCreate, so the theme flag, animation
        // choice and window flags below are known in time.
        this.preferences = BaseApplication.getSecurePreferences();

        this.lightTheme = this.preferences.getBoolean("lightThemeBool", false);
        boolean fullscreen = this.preferences.getBoolean("fullscreenBool", false);
        this.animationEnabled = this.preferences.getBoolean("animationBool", false);
        this.showZodiac = this.preferences.getBoolean("showZodiacBoolean", true);
        this.animationName = this.preferences.getString("selectedAnimationString", "Tablet");
        this.fadeAnimation = this.preferences.getBoolean("animationFadeBool", false);
        this.imgTransparency = this.preferences.getFloat("imgTransparencyFloat", 0.3F);
        this.textSizePercent = this.preferences.getInt("sizeHourlyInt", 100);
        this.textColor = this.preferences.getInt("colorHourlyInt", -1);

        Resources resources = getResources();
        // These six arrays feed zodiacFor, lookupChineseSign and elementFor; each value array is
        // indexed in step with its description array.
        this.zodiacValues = resources.getStringArray(R.array.about_zodiac_value);
        this.zodiacDescs = resources.getStringArray(R.array.about_zodiac_desc);
        this.chineseSignValues = resources.getStringArray(R.array.about_chinese_sign_value);
        this.chineseSignDescs = resources.getStringArray(R.array.about_chinese_sign_desc);
        this.elementValues = resources.getStringArray(R.array.about_element_value);
        this.elementDescs = resources.getStringArray(R.array.about_element_desc);

        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        // The night-mode check may override the stored light-theme choice, and the result picks
        // the jazzy layout variant in onCreate.
        this.lightTheme = nightModeChecker.applyNightMode(this.lightTheme);
    }

    private void loadLabels() {
        // Runs first in loadData: tempUnit and visibilityUnit must be set before readRows formats
        // comfort, dew point and visibility with them.
        this.currentImage = this.preferences.getBoolean("currentImageBoolean", true);
        this.tempUnit = this.preferences.getInt("selectedTempInt", -1);
        this.windUnit = this.preferences.getInt("selectedWindInt", -1);
        this.preferences.getInt("selectedPressureInt", -1);
        this.precipUnit = this.preferences.getInt("selectedPrecipInt", -1);
        this.visibilityUnit = this.preferences.getInt("selectedVisibilityInt", -1);
        this.preferences.getString("selectedCityString", "none");
        this.locationId = this.preferences.getString("selectedIdentificatorString", "MyPos");
        this.dateFormatPosition = this.preferences.getInt("selectedDateFormatPositionInt", 0);

        boolean amPm = this.preferences.getBoolean("amPmBoolean", false);
        Resources resources = getResources();
        // amPm only chooses which pattern list is loaded; dateFormatPosition indexes into that
        // list, so both lists need an entry at that position.
        this.dateFormatValues = resources.getStringArray(amPm ? R.array.date_format_ampm_values : R.array.date_format_values);

        // Coordinates are stored per location as strings; the default "-" makes updateSunTimes
        // skip the sun calculation.
        this.cityLatitude = this.preferences.getString(this.locationId + "selectedCityLatitudeString", "-");
        this.cityLongitude = this.preferences.getString(this.locationId + "selectedCityLongitudeString", "-");

        // The date is read once per loadData call, so a page left open across midnight keeps the
        // earlier date for the signs.
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DATE);

        this.windchillLabel = getResources().getString(R.string.current_windchill);
        getResources().getString(R.string.current_precib_prob_2);
        this.dewLabel = getResources().getString(R.string.current_dew);
        this.visibilityLabel = getResources().getString(R.string.current_visibility);
        this.humidityLabel = getResources().getString(R.string.current_humidity);
        this.windLabel = getResources().getString(R.string.current_wind);
        this.elementLabel = getResources().getString(R.string.current_element);
        this.chineseSignLabel = getResources().getString(R.string.current_chinese_sign);
        this.zodiacLabel = getResources().getString(R.string.current_zodiac);
    }

    /**
     * Appends one entry to each of the fifteen lists per row, in a fixed order that ends with
     * visibility.
     */
    private void readRows() {
        // Reads from the cursor's current position to the end; the loop does not move to the first
        // row itself.
        while (!this.cursor.isAfterLast()) {
            // Each column is looked up by name on every row; getColumnIndexOrThrow throws for a
            // missing column, which ends the loop and lands in openDatabase's catch.
            this.times.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("iso8601")));
            this.temperatures.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("temperature")));
            this.humidities.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("humidity")));
            this.descriptions.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("description")));
            // Comfort and dew point are parsed, rounded and formatted in the chosen temperature
            // unit here, once per row, while temperature and wind speed are stored raw and
            // formatted when each page is built.
            this.comforts.add(this.converter.formatTemperature(this.converter.roundValue(Float.parseFloat(this.cursor.getString(this.cursor.getColumnIndexOrThrow("comfort"))), false), this.tempUnit));
            this.rainfalls.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("rainfall")));
            this.snowfalls.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("snowfall")));
            this.windShort.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("wind_short")));
            this.windSpeeds.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("wind_speed")));
            this.dewPoints.add(this.converter.formatTemperature(this.converter.roundValue(Float.parseFloat(this.cursor.getString(this.cursor.getColumnIndexOrThrow("dew_point"))), false), this.tempUnit));
            this.icons.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("icon")));
            this.daylights.add(this.cursor.getString(this.cursor.getColumnIndexOrThrow("daylight")));

            String precipProb = this.cursor.getString(this.cursor.getColumnIndexOrThrow("precip_prob"));
            this.precipProbs.add(precipProb);

            // The buckets are: "*" or 0 gives 1, below 25 gives 2, below 50 gives 3, below 75
            // gives 4, and anything higher gives 5. For "40" the value fails < 25 and passes < 50,
            // so level 3 is stored. Negative values also land in 2.
            if (precipProb.equals("*")) {
                this.precipLevels.add(1);
            } else {
                int value = Integer.parseInt(precipProb);
                if (value == 0) {
                    this.precipLevels.add(1);
                } else if (value < 25) {
                    this.precipLevels.add(2);
                } else if (value < 50) {
                    this.precipLevels.add(3);
                } else if (value < 75) {
                    this.precipLevels.add(4);
                } else {
                    this.precipLevels.add(5);
                }
            }

            // Visibility must stay the last value appended for a row, because openDatabase trims
            // times to visibilities.size() to drop a partial row. An unparsable visibility is
            // caught here and stored as "0", so it does not end the read.
            try {
                this.visibilities.add(this.converter.formatDistance(this.converter.roundValue(Float.parseFloat(this.cursor.getString(this.cursor.getColumnIndexOrThrow("visibility"))), false), this.visibilityUnit));
            } catch (Exception e) {
                e.printStackTrace();
                this.visibilities.add("0");
            }

            this.cursor.moveToNext();
        }

        // Reached only after a full read; an exception inside the loop skips these closes.
        this.cursor.close();
        this.database.close();
    }

    private void initLists() {
        // Fresh lists are created on each loadData call, so a second call does not append to
        // earlier rows. This must run before openDatabase fills them.
        this.times = new ArrayList<>();
        this.comforts = new ArrayList<>();
        this.descriptions = new ArrayList<>();
        this.precipProbs = new ArrayList<>();
        this.visibilities = new ArrayList<>();
        this.icons = new ArrayList<>();
        this.temperatures = new ArrayList<>();
        this.humidities = new ArrayList<>();
        this.rainfalls = new ArrayList<>();
        this.snowfalls = new ArrayList<>();
        this.windShort = new ArrayList<>();
        this.windSpeeds = new ArrayList<>();
        this.daylights = new ArrayList<>();
        this.dewPoints = new ArrayList<>();
        this.precipLevels = new ArrayList<>();
    }

    private void initPageStates() {
        // Sized by the row count, so this must run after loadData. Entry i starts with index i -
        // 1, so entries 0, 1 and 2 hold -1, 0 and 1.
        this.pageStates = new PageIndex[this.times.size()];
        for (int index = 0; index < this.pageStates.length; index++) {
            this.pageStates[index] = new PageIndex(index - 1);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Settings come first, because they decide the theme flag and which layout is inflated
        // next.
        loadPreferences();
        setTheme(R.style.AppTheme_Semi);

        if (this.animationEnabled) {
            if (this.lightTheme) {
                setContentView(R.layout.white_activity_days_item_jazzy);
            } else {
                setContentView(R.layout.activity_days_item_jazzy);
            }
        } else {
            setContentView(R.layout.activity_days_item);
        }

        // The row to open on; it defaults to 1 when the caller passes none.
        int rowPosition = getIntent().getIntExtra("rowPosition", 1);
        // Built before loadData, because readRows uses it to format comfort, dew point and
        // visibility.
        this.converter = new WeatherFormatter(getApplicationContext());

        loadData();
        initPageStates();

        this.inflater = getLayoutInflater();
        // The page count is fixed here from times.size(), so rows added later would not appear
        // without a new adapter.
        Activity_HourlyRow.HourlyPagerAdapter adapter = new Activity_HourlyRow.HourlyPagerAdapter(this.times.size());

        if (this.animationEnabled) {
            this.jazzyPager = findViewById(R.id.jazzy_pager);
            this.jazzyPager.setAdapter(adapter);

            // Enum.valueOf needs the stored name, "Tablet" by default, to match a TransitionEffect
            // constant exactly; any other string throws IllegalArgumentException.
            JazzyViewPager.TransitionEffect transition = JazzyViewPager.TransitionEffect.valueOf(this.animationName);
            this.jazzyPager.setFadeEnabled(this.fadeAnimation);
            this.jazzyPager.setTransitionEffect(transition);
            // false jumps straight to the row without a scroll animation.
            this.jazzyPager.setCurrentItem(rowPosition, false);
            this.jazzyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Remembered for onPageScrollStateChanged, which runs after the selection once
                    // the scroll comes to rest.
                    currentPage = position;
                }

                // When scrolling settles, shift the three page indexes around the current page.
                @Override
                public void onPageScrollStateChanged(int position) {
                    // 0 is ViewPager's idle state. At rest on page 0, indexes (-1, 0, 1) become
                    // (-2, -1, 0); on page 2 they become (0, 1, 2); any other page leaves them
                    // unchanged. Only the first three entries of pageStates are read.
                    if (position == 0) {
                        PageIndex first = pageStates[0];
                        PageIndex second = pageStates[1];
                        PageIndex third = pageStates[2];
                        int firstIndex = first.getIndex();
                        int secondIndex = second.getIndex();
                        int thirdIndex = third.getIndex();

                        if (currentPage == 0) {
                            first.setIndex(firstIndex - 1);
                            second.setIndex(firstIndex);
                            third.setIndex(secondIndex);
                        } else if (currentPage == 2) {
                            first.setIndex(secondIndex);
                            second.setIndex(thirdIndex);
                            third.setIndex(thirdIndex + 1);
                        }
                    }
                }
            });
        } else {
            // Same wiring as the jazzy branch, without the transition settings or
            // setObjectForPosition.
            final ViewPager viewPager = findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(rowPosition, false);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }

                // When scrolling settles, shift the three page indexes around the current page.
                @Override
                public void onPageScrollStateChanged(int position) {
                    // Same rule as the jazzy listener: with consecutive indexes, page 0 moves each
                    // one down by one and page 2 moves each one up by one.
                    if (position == 0) {
                        PageIndex first = pageStates[0];
                        PageIndex second = pageStates[1];
                        PageIndex third = pageStates[2];
                        int firstIndex = first.getIndex();
                        int secondIndex = second.getIndex();
                        int thirdIndex = third.getIndex();

                        if (currentPage == 0) {
                            first.setIndex(firstIndex - 1);
                            second.setIndex(firstIndex);
                            third.setIndex(secondIndex);
                        } else if (currentPage == 2) {
                            first.setIndex(secondIndex);
                            second.setIndex(thirdIndex);
                            third.setIndex(thirdIndex + 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the three loading steps in order. An exception from loadLabels or initLists is logged
     * and leaves the later steps unrun, while openDatabase handles its own failures.
     */
    public void loadData() {
        try {
            loadLabels();
            initLists();
            openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds each page fresh from the parallel lists at the page's position; the view and sun
     * fields hold only the page currently being built.
     */
    private class HourlyPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private View contentView;
        private TextView sunriseValue;
        private TextView sunsetValue;
        private LinearLayout sunriseLayout;
        private LinearLayout sunsetLayout;
        private SunTimesCalculator sunCalc;
        private int pageCount;

        /**
         * The count is the number of complete rows when the adapter is created.
         */
        public HourlyPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object objectValue) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches each page to its view.
            return view == objectValue;
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public int getItemPosition(Object objectValue) {
            // Every page is rebuilt when the adapter's data changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and attached to the container near the end, after every
            // view has been filled.
            this.contentView = Activity_HourlyRow.this.inflater.inflate(R.layout.activity_hourly_item_content, null);

            LinearLayout rainfallLayout = this.contentView.findViewById(R.id.layoutRainfall);
            LinearLayout snowfallLayout = this.contentView.findViewById(R.id.layoutSnowfall);
            TextView updateTime = this.contentView.findViewById(R.id.txtUpdate);
            TextView updateDay = this.contentView.findViewById(R.id.txtUpdateDay);
            TextView tempNumber = this.contentView.findViewById(R.id.txtTempNumber);
            TextView rainfallValue = this.contentView.findViewById(R.id.txtRainfallValue);
            TextView snowfallValue = this.contentView.findViewById(R.id.txtSnowfallValue);
            TextView tempText = this.contentView.findViewById(R.id.txtTempText);
            TextView chillText = this.contentView.findViewById(R.id.txtChillText);
            TextView humidityText = this.contentView.findViewById(R.id.txtHumidityText);
            TextView precipText = this.contentView.findViewById(R.id.txtPrecipText);
            TextView precipValue = this.contentView.findViewById(R.id.txtPrecipValue);
            TextView dewText = this.contentView.findViewById(R.id.txtDewText);
            TextView visibilityText = this.contentView.findViewById(R.id.txtVisibilityText);
            TextView windText = this.contentView.findViewById(R.id.txtWindText);
            TextView zodiacText = this.contentView.findViewById(R.id.txtZodiacText);
            TextView chineseSignText = this.contentView.findViewById(R.id.txtChineseSignText);
            TextView elementText = this.contentView.findViewById(R.id.txtElementText);
            ImageView currentImageView = this.contentView.findViewById(R.id.imgNow);
            View transparentImage = this.contentView.findViewById(R.id.imgTransparent);
            this.sunriseLayout = this.contentView.findViewById(R.id.layoutSunrise);
            this.sunsetLayout = this.contentView.findViewById(R.id.layoutSunset);
            this.sunriseValue = this.contentView.findViewById(R.id.txtSunriseValue);
            this.sunsetValue = this.contentView.findViewById(R.id.txtSunsetValue);

            // Raw list strings become numbers here: rain and snow go through parseFloatOrZero,
            // while temperature and wind speed go through parseRoundedFloat.
            float temperature = converter.parseRoundedFloat(temperatures.get(position), false);
            float rainfall = converter.parseFloatOrZero(rainfalls.get(position));
            float snowfall = converter.parseFloatOrZero(snowfalls.get(position));
            float windSpeed = converter.parseRoundedFloat(windSpeeds.get(position), true);

            // Snow is tested first because the rain block reads its visibility. With rain 1.2 and
            // no snow, the snow row is first set INVISIBLE and then GONE, so only the rain row
            // remains; with both zero, both rows stay INVISIBLE.
            if (converter.convertLength(snowfall, precipUnit) > 0.0F) {
                snowfallLayout.setVisibility(View.VISIBLE);
                snowfallValue.setText(converter.formatLength(snowfall, precipUnit));
            } else {
                snowfallLayout.setVisibility(View.INVISIBLE);
            }

            if (converter.convertLength(rainfall, precipUnit) > 0.0F) {
                rainfallLayout.setVisibility(View.VISIBLE);
                // 4 is View.INVISIBLE, meaning the snow row was hidden above; GONE also frees the
                // space it took.
                if (snowfallLayout.getVisibility() == 4) {
                    snowfallLayout.setVisibility(View.GONE);
                }
                rainfallValue.setText(converter.formatLength(rainfall, precipUnit));
            } else {
                rainfallLayout.setVisibility(View.INVISIBLE);
            }

            // View.setAlpha exists from API level 11, hence the version check.
            if (isSdkAtLeast(11)) {
                transparentImage.setAlpha(imgTransparency);
            }

            // updateSunTimes writes into the sunrise and sunset views found above for this page,
            // so it must run after those lookups.
            Calendar calendar = converter.parseDateToCalendar(times.get(position));
            updateSunTimes(calendar);

            updateTime.setText(converter.formatTimeOrDate(times.get(position), dateFormatValues[dateFormatPosition], false));
            updateDay.setText(converter.formatWeekday(times.get(position)));
            tempNumber.setText(converter.formatTemperature(temperature, tempUnit));
            tempText.setText(descriptions.get(position));
            // comforts and dewPoints already hold unit-formatted text from readRows.
            chillText.setText(windchillLabel + ": " + comforts.get(position));
            humidityText.setText(humidityLabel + ": " + humidities.get(position) + "%");
            windText.setText(windLabel + ": " + converter.formatWindSpeed(windSpeed, windUnit) + ", " + windShort.get(position));
            dewText.setText(dewLabel + ": " + dewPoints.get(position));
            visibilityText.setText(visibilityLabel + ": " + visibilities.get(position));

            if (Activity_HourlyRow.this.showZodiac) {
                zodiacText.setVisibility(View.VISIBLE);
                chineseSignText.setVisibility(View.VISIBLE);
                elementText.setVisibility(View.VISIBLE);
                // The zodiac call must come before the element call, because zodiacFor sets
                // elementIndex, which elementFor reads. All three use today's date, not the row's.
                zodiacText.setText(Activity_HourlyRow.this.zodiacLabel + ": " + Activity_HourlyRow.this.zodiacFor(Activity_HourlyRow.this.month, Activity_HourlyRow.this.day));
                chineseSignText.setText(Activity_HourlyRow.this.chineseSignLabel + ": " + Activity_HourlyRow.this.lookupChineseSign(Activity_HourlyRow.this.year));
                elementText.setText(Activity_HourlyRow.this.elementLabel + ": " + Activity_HourlyRow.this.elementFor(Activity_HourlyRow.this.elementIndex));
            } else {
                zodiacText.setVisibility(View.INVISIBLE);
                chineseSignText.setVisibility(View.INVISIBLE);
                elementText.setVisibility(View.INVISIBLE);
            }

            // Level 1 (probability 0 or "*") is drawn in "#F0F1F0" and every other level in
            // "#FF0000"; the leading &nbsp; keeps a space before the number.
            if (precipLevels.get(position) == 1) {
                precipValue.setText(Html.fromHtml("<font color=\"#F0F1F0\">&nbsp;" + precipProbs.get(position) + "%</font>"));
            } else {
                precipValue.setText(Html.fromHtml("<font color=\"#FF0000\">&nbsp;" + precipProbs.get(position) + "%</font>"));
            }

            // The drawable name is built as uniweather_, the icon, an underscore and the
            // lower-cased daylight value; getIdentifier returns 0 when no such drawable exists.
            if (currentImage && Activity_HourlyRow.this.converter.isExternalStorageMounted()) {
                int resId = Activity_HourlyRow.this.getResources().getIdentifier(
                        "uniweather_" + icons.get(position) + "_" + daylights.get(position).toLowerCase(),
                        "drawable",
                        Activity_HourlyRow.this.getPackageName()
                );
                Glide.with(currentImageView)
                        .load(resId)
                        .transition(DrawableTransitionOptions.withCrossFade(imageOptions))
                        .into(currentImageView);
            }

            // The sign handlers recompute their value on click. Java evaluates the title argument
            // first, so zodiacDesc and the other description fields are set before they are read
            // as the second argument.
            zodiacText.setOnClickListener(this::onZodiacClick);
            chineseSignText.setOnClickListener(this::onChineseClick);
            elementText.setOnClickListener(this::onElementClick);
            // If updateSunTimes returned early or found no valid sunrise and sunset, these hold
            // whatever an earlier page set, or null if no page has set them yet.
            final String pageSunriseInfo = Activity_HourlyRow.this.sunriseInfo;
            final String pageSunsetInfo = Activity_HourlyRow.this.sunsetInfo;
            sunriseLayout.setOnClickListener(v -> onSunriseClick(pageSunriseInfo));
            sunsetLayout.setOnClickListener(v -> onSunsetClick(pageSunsetInfo));

            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixels returned by
            // getTextSize. At 120%, a 40 px text becomes 48 px; each view is freshly inflated, so
            // the scale is applied once per page and does not compound.
            updateTime.setTextSize(0, updateTime.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            updateDay.setTextSize(0, updateDay.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            tempNumber.setTextSize(0, tempNumber.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            rainfallValue.setTextSize(0, rainfallValue.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            snowfallValue.setTextSize(0, snowfallValue.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            tempText.setTextSize(0, tempText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            chillText.setTextSize(0, chillText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            humidityText.setTextSize(0, humidityText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            precipText.setTextSize(0, precipText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            precipValue.setTextSize(0, precipValue.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            dewText.setTextSize(0, dewText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            visibilityText.setTextSize(0, visibilityText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            windText.setTextSize(0, windText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            zodiacText.setTextSize(0, zodiacText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            chineseSignText.setTextSize(0, chineseSignText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            elementText.setTextSize(0, elementText.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            sunriseValue.setTextSize(0, sunriseValue.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));
            sunsetValue.setTextSize(0, sunsetValue.getTextSize() * (Activity_HourlyRow.this.textSizePercent / 100.0F));

            // One color preference applies to every text except the rain and snow values; in
            // precipValue, the HTML font color still wins over it within the spanned text.
            updateTime.setTextColor(Activity_HourlyRow.this.textColor);
            updateDay.setTextColor(Activity_HourlyRow.this.textColor);
            tempNumber.setTextColor(Activity_HourlyRow.this.textColor);
            tempText.setTextColor(Activity_HourlyRow.this.textColor);
            chillText.setTextColor(Activity_HourlyRow.this.textColor);
            humidityText.setTextColor(Activity_HourlyRow.this.textColor);
            precipText.setTextColor(Activity_HourlyRow.this.textColor);
            precipValue.setTextColor(Activity_HourlyRow.this.textColor);
            dewText.setTextColor(Activity_HourlyRow.this.textColor);
            visibilityText.setTextColor(Activity_HourlyRow.this.textColor);
            windText.setTextColor(Activity_HourlyRow.this.textColor);
            zodiacText.setTextColor(Activity_HourlyRow.this.textColor);
            chineseSignText.setTextColor(Activity_HourlyRow.this.textColor);
            elementText.setTextColor(Activity_HourlyRow.this.textColor);
            sunriseValue.setTextColor(Activity_HourlyRow.this.textColor);
            sunsetValue.setTextColor(Activity_HourlyRow.this.textColor);

            container.addView(this.contentView);

            if (Activity_HourlyRow.this.animationEnabled) {
                // JazzyViewPager needs each page view registered by position for its transition
                // effects.
                Activity_HourlyRow.this.jazzyPager.setObjectForPosition(this.contentView, position);
            }

            // Returned as the key that isViewFromObject and destroyItem receive.
            return this.contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object objectValue) {
            // Removes the view returned by instantiateItem; the page is rebuilt from the lists if
            // it is shown again.
            container.removeView((View) objectValue);
        }

        private void onZodiacClick(View view) {
            Activity_HourlyRow.this.showDialog(
                    Activity_HourlyRow.this.zodiacFor(Activity_HourlyRow.this.month, Activity_HourlyRow.this.day),
                    Activity_HourlyRow.this.zodiacDesc
            );
        }

        private void onChineseClick(View view) {
            Activity_HourlyRow.this.showDialog(
                    Activity_HourlyRow.this.lookupChineseSign(Activity_HourlyRow.this.year),
                    Activity_HourlyRow.this.chineseSignDesc
            );
        }

        private void onElementClick(View view) {
            // Uses elementIndex from the most recent zodiacFor call, which always holds today's
            // sign, since every call uses the same stored date.
            Activity_HourlyRow.this.showDialog(
                    Activity_HourlyRow.this.elementFor(Activity_HourlyRow.this.elementIndex),
                    Activity_HourlyRow.this.elementDesc
            );
        }

        private void onSunriseClick(String pageSunriseInfo) {
            // The title comes from resources, and the body is the text captured when this page was
            // built.
            Activity_HourlyRow.this.showDialog(
                    Activity_HourlyRow.this.getResources().getString(R.string.current_sunrise),
                    pageSunriseInfo
            );
        }

        private void onSunsetClick(String pageSunsetInfo) {
            Activity_HourlyRow.this.showDialog(
                    Activity_HourlyRow.this.getResources().getString(R.string.current_sunset),
                    pageSunsetInfo
            );
        }

        private void updateSunTimes(Calendar calendar) {
            // Missing coordinates leave the sun views as inflated and the dialog texts unchanged.
            if (Activity_HourlyRow.this.cityLatitude.equals("-") || Activity_HourlyRow.this.cityLongitude.equals("-")) {
                return;
            }

            // Takes the row's day, 0-based month and year, then longitude before latitude; any
            // stored coordinate other than "-" must parse as a double.
            this.sunCalc = new SunTimesCalculator(
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR),
                    Double.parseDouble(Activity_HourlyRow.this.cityLongitude),
                    Double.parseDouble(Activity_HourlyRow.this.cityLatitude)
            );
            // All four twilight levels are computed before any of the validity checks or getters
            // below are called.
            this.sunCalc.computeOfficialTimes();
            this.sunCalc.computeCivilTimes();
            this.sunCalc.computeNauticalTimes();
            this.sunCalc.computeAstroTimes();

            boolean hasSunrise = this.sunCalc.isSunriseValid();
            boolean hasSunset = this.sunCalc.isSunsetValid();
            boolean hasNauticalDawn = this.sunCalc.isNauticalDawnValid();
            boolean hasNauticalDusk = this.sunCalc.isNauticalDuskValid();
            boolean hasAstroDawn = this.sunCalc.isAstroDawnValid();
            boolean hasAstroDusk = this.sunCalc.isAstroDuskValid();

            // Nothing is written unless both sunrise and sunset are valid. Civil times are then
            // formatted without their own check, while nautical and astronomical times show "-"
            // when invalid.
            if (hasSunrise && hasSunset) {
                boolean amPm = Activity_HourlyRow.this.preferences.getBoolean("amPmBoolean", false);
                boolean leadingZero = Activity_HourlyRow.this.preferences.getBoolean("leadingZeroBoolean", true);

                DateFormat formatter;
                if (amPm) {
                    // hh gives hours 01-12, h gives 1-12, HH gives 00-23 and H gives 0-23. 7:05 in
                    // the evening prints as "07:05 PM", "7:05 PM" or "19:05".
                    formatter = leadingZero
                            ? new SimpleDateFormat("hh:mm aa", Locale.getDefault())
                            : new SimpleDateFormat("h:mm aa", Locale.getDefault());
                } else {
                    formatter = leadingZero
                            ? new SimpleDateFormat("HH:mm", Locale.getDefault())
                            : new SimpleDateFormat("H:mm", Locale.getDefault());
                }

                // SimpleDateFormat formats in the device's default time zone here.
                this.sunriseValue.setText(formatter.format(this.sunCalc.getSunrise()));
                this.sunsetValue.setText(formatter.format(this.sunCalc.getSunset()));

                // Both texts are stored on the activity, and each page keeps its own copy for its
                // dialog.
                Activity_HourlyRow.this.sunriseInfo =
                        Activity_HourlyRow.this.getResources().getString(R.string.current_sunrise) + " - " + formatter.format(this.sunCalc.getSunrise()) + "\n" +
                                Activity_HourlyRow.this.getResources().getString(R.string.civil_sunrise) + " - " + formatter.format(this.sunCalc.getCivilDawn()) + "\n" +
                                Activity_HourlyRow.this.getResources().getString(R.string.nautical_sunrise) + " - " + (hasNauticalDawn ? formatter.format(this.sunCalc.getNauticalDawn()) : "-") + "\n" +
                                Activity_HourlyRow.this.getResources().getString(R.string.astro_sunrise) + " - " + (hasAstroDawn ? formatter.format(this.sunCalc.getAstroDawn()) : "-");

                Activity_HourlyRow.this.sunsetInfo =
                        Activity_HourlyRow.this.getResources().getString(R.string.current_sunset) + " - " + formatter.format(this.sunCalc.getSunset()) + "\n" +
                                Activity_HourlyRow.this.getResources().getString(R.string.civil_sunset) + " - " + formatter.format(this.sunCalc.getCivilDusk()) + "\n" +
                                Activity_HourlyRow.this.getResources().getString(R.string.nautical_sunset) + " - " + (hasNauticalDusk ? formatter.format(this.sunCalc.getNauticalDusk()) : "-") + "\n" +
                                Activity_HourlyRow.this.getResources().getString(R.string.astro_sunset) + " - " + (hasAstroDusk ? formatter.format(this.sunCalc.getAstroDusk()) : "-");
            }
        }
    }
}
