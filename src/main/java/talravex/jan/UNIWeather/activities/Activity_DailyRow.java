/*
 * Shows the stored daily forecast for the selected place as swipeable pages, one per stored day.
 * onCreate reads preferences first, because they pick the theme, the layout and whether a
 * JazzyViewPager or a plain ViewPager is used. It then copies every row of the place's daily table
 * into parallel lists and closes the database. DailyPagerAdapter builds each page on demand from
 * the list entries at the page's position, formats values with WeatherFormatter in the units
 * chosen in preferences, and computes sunrise and sunset from the stored coordinates. The zodiac,
 * Chinese sign and element lines come from the date the activity was created on, not the page's
 * date, and their lookups also set the description fields that the tap dialogs read.
 */
package talravex.jan.UNIWeather.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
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

import forecast.WeatherFormatter;

import app.weather.storage.CityDatabaseHelper;

import paging.PageIndex;

import astro.NightModeChecker;
import astro.SunTimesCalculator;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/** 
 * Displays a day forecast and the option
 * to swipe to previous or next day.
 * When animation is set it displays a JazzyViewPager,
 * otherwise it shows a normal horizontal ViewPager.
 */
public class Activity_DailyRow extends BaseActivity {

	/**
	 * Set only when the jazzy layout is in use; instantiateItem registers each page view with it.
	 */
	private JazzyViewPager jazzyPager;
	private String identifier;
	/**
	 * When false, instantiateItem skips loading the weather icon.
	 */
	private boolean currentImage;
	private boolean useJazzy;
	private LayoutInflater inflater;
	private boolean showZodiac;
	/**
	 * Percentage applied to each page's text sizes; 100 leaves the layout sizes unchanged.
	 */
	private int textSizePercent;
	private int textColor;
	/**
	 * year, month and day hold the creation date from loadLabels, with month zero-based as
	 * Calendar gives it; every page uses them for the zodiac and Chinese sign, whatever day the
	 * page shows.
	 */
	private int year;
	private int month;
	private int day;
	private String windChillLabel;
	private String dewLabel;
	private String humidityLabel;
	private String pressureLabel;
	private String windLabel;
	private String zodiacLabel;
	private String chineseSignLabel;
	private String elementLabel;
	/**
	 * Paired resource arrays: each value array is read at the same index as its matching
	 * description array.
	 */
	private String[] zodiacValues;
	private String[] zodiacDescs;
	private String[] chineseSignValues;
	private String[] chineseSignDescs;
	private String[] elementValues;
	private String[] elementDescs;
	/**
	 * Written as a side effect of zodiacName, chineseSignName and elementName, and read right
	 * after those calls by the tap dialogs.
	 */
	private String currentZodiacDesc;
	private String currentChineseSignDesc;
	private String currentElementDesc;
	/**
	 * Both are "-" when no coordinates are stored for the place, which makes sunriseComputeHelper
	 * skip the sun times.
	 */
	private String cityLatitude;
	private String cityLongitude;
	private String selectedAnimation = "Tablet";
	private boolean animationFade = false;
	/**
	 * Parallel lists filled row by row in readCursor; index i of each list holds one day, and the
	 * same index is that day's pager position.
	 */
	private ArrayList<String> dates;
	private ArrayList<String> descriptions;
	private ArrayList<String> icons;
	private ArrayList<String> highTemps;
	private ArrayList<String> lowTemps;
	private ArrayList<String> baroPressures;
	private ArrayList<String> windSpeeds;
	private ArrayList<String> humidities;
	private ArrayList<String> windShorts;
	private ArrayList<String> windDirs;
	private ArrayList<String> rainfalls;
	private ArrayList<String> snowfalls;
	private ArrayList<String> precipProbs;
	private ArrayList<String> dewPoints;
	private ArrayList<String> uvIndexes;
	private ArrayList<String> beaufortList;
	/**
	 * Precipitation bands 1 to 5 from readCursor; band 1 makes the percentage show in light grey,
	 * any other band in red.
	 */
	private ArrayList<Integer> precipLevels;
	/**
	 * Alpha given to the page's overlay view.
	 */
	private float imgTransparency;
	/**
	 * Unit choices passed to WeatherFormatter; each is -1 when the preference is unset.
	 */
	private int selectedTemp;
	private int selectedWind;
	private int selectedPrecip;
	private int selectedPressure;
	/**
	 * Last page reported by onPageSelected; the idle handler shifts sliderStates only when this is
	 * 0 or 2.
	 */
	private int pagerPosition = 1;
	private CityDatabaseHelper dbHelper;
	private Cursor cursor;
	private WeatherFormatter weatherFormatter;

	/**
	 * Shared by every Glide request, so the icon cross-fades over whatever the ImageView already
	 * held.
	 */
	private final DrawableCrossFadeFactory requestOptions = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

	/**
	 * Sun time summaries from the most recent page built with valid times; each page copies them
	 * into its own dialog listeners.
	 */
	private String sunriseInfo;
	private String sunsetInfo;

	/**
	 * Set by zodiacName to a value from 1 to 4, then turned into an element name by elementName.
	 */
	private int elementIndex;

	/**
	 * One PageIndex per stored day, created by createItems with indexes starting at -1.
	 */
	private PageIndex[] sliderStates;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets useJazzy and lightTheme, which pick the layout below, and applies the fullscreen
		// flag before any content view is set.
		loadPreferences();

		// Set theme
		setTheme(R.style.AppTheme_Semi);

		// Set apropriate content view
		if (useJazzy) {
			if (lightTheme) {
				setContentView(R.layout.white_activity_days_item_jazzy);
			} else {
				setContentView(R.layout.activity_days_item_jazzy);
			}
		} else {
			setContentView(R.layout.activity_days_item);
		}
		
		// Created before loadData, since readCursor formats each dew point with it.
		weatherFormatter = new WeatherFormatter(this.getApplicationContext());
		
		Intent intent = getIntent();
	    // Page to open first; 1 when the caller gives no position.
	    int rowPosition = intent.getIntExtra("rowPosition", 1);

		loadData();

		// sliderStates is sized from dates, so this must follow loadData; when the database step
		// fails, the lists are left empty or cut to the rows read, and the pager shows that many
		// pages.
		createItems();

		// Kept in a field because instantiateItem inflates each page with it.
		inflater = getLayoutInflater();

		// The page count is fixed here from the number of stored days.
		DailyPagerAdapter adapter = new DailyPagerAdapter(dates.size());

		if (useJazzy) {
			jazzyPager = (JazzyViewPager) findViewById(R.id.jazzy_pager);
	        jazzyPager.setAdapter(adapter);
			
			// Enum.valueOf throws IllegalArgumentException for a name that is not a constant, so
			// the stored animation name must match a TransitionEffect constant exactly.
			JazzyViewPager.TransitionEffect tempTransitionEffect = JazzyViewPager.TransitionEffect.valueOf(selectedAnimation);
			jazzyPager.setFadeEnabled(animationFade);
			jazzyPager.setTransitionEffect(tempTransitionEffect);
			// Jumps straight to the requested day without a scroll animation.
			jazzyPager.setCurrentItem(rowPosition, false);
			
			// When a swipe settles, onPageSelected has already stored the new page in
			// pagerPosition, and the idle state then shifts the three tracked PageIndex values.
			jazzyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
			    @Override
			    public void onPageScrollStateChanged(int state) {
			    	// 0 = idle
			    	if (state == 0) {

						// Only the first three entries are shifted, so this step expects
						// sliderStates to hold at least three.
						PageIndex _currentItem1 = sliderStates[0];
						PageIndex _currentItem2 = sliderStates[1];
						PageIndex _currentItem3 = sliderStates[2];
						
						// e.g. 0,1,2
						final int _currentPosition1 = _currentItem1.getIndex();
						final int _currentPosition2 = _currentItem2.getIndex();
						final int _currentPosition3 = _currentItem3.getIndex();

						// 0, so new must be -1 (0,1,2)
						if (pagerPosition == 0) {
							// e.g. -1,0,1
							_currentItem1.setIndex(_currentPosition1 - 1);
							// Shift one back: starting from createItems' -1,0,1, the three become
							// -2,-1,0.
							_currentItem2.setIndex(_currentPosition1);
							_currentItem3.setIndex(_currentPosition2);
						} else if (pagerPosition == 2) {
							// e.g. 1,2,3
							_currentItem1.setIndex(_currentPosition2);
							// Shift one forward: -1,0,1 becomes 0,1,2. Any other pagerPosition
							// leaves the indexes unchanged.
							_currentItem2.setIndex(_currentPosition3);
							_currentItem3.setIndex(_currentPosition3+1);
						}							
			    	}
			    }

			    @Override
			    public void onPageSelected(int position) {
					// Only records the page; the index shift waits until scrolling is idle.
					pagerPosition = position;
			    }

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}	        
		    });
		} else {
			
	        // Plain ViewPager path: the same adapter and the same idle-time shifting of
	        // sliderStates as the jazzy path, without transition effects.
	        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
	        pager.setAdapter(adapter);
			pager.setCurrentItem(rowPosition, false);

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
			    @Override
			    public void onPageScrollStateChanged(int state) {
			    	// 0 = idle
			    	if (state == 0) {

						PageIndex _currentItem1 = sliderStates[0];
						PageIndex _currentItem2 = sliderStates[1];
						PageIndex _currentItem3 = sliderStates[2];
						
						// e.g. 0,1,2
						final int _currentPosition1 = _currentItem1.getIndex();
						final int _currentPosition2 = _currentItem2.getIndex();
						final int _currentPosition3 = _currentItem3.getIndex();

						// 0, so new must be -1 (0,1,2)
						if (pagerPosition == 0) {
							// e.g. -1,0,1
							_currentItem1.setIndex(_currentPosition1 - 1);
							// Same back shift as the jazzy listener, e.g. -1,0,1 becomes -2,-1,0.
							_currentItem2.setIndex(_currentPosition1);
							_currentItem3.setIndex(_currentPosition2);
						} else if (pagerPosition == 2) {
							// e.g. 1,2,3
							_currentItem1.setIndex(_currentPosition2);
							_currentItem2.setIndex(_currentPosition3);
							_currentItem3.setIndex(_currentPosition3+1);
						}							
			    	}
			    }

			    @Override
			    public void onPageSelected(int position) {
			    	pagerPosition = position;
			    }

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}	        
		    });
		}	

	}

	/**
	 * Any exception is printed and swallowed, so onCreate carries on with whatever the lists hold.
	 * loadLabels must come first because openDatabase builds the file and table names from the
	 * identifier it reads, and the lists must exist before readCursor fills them.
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
	 * Each place has its own file and table named "daily" plus its identifier; e.g. identifier
	 * MyPos gives the file dailyMyPos.sqlite and the table dailyMyPos.
	 */
	private void openDatabase() {
		try {

			// These are static fields on the helper class, so they are set before the helper is
			// constructed and stay set for every later helper instance.
			CityDatabaseHelper.databaseName = "daily" + identifier + ".sqlite";
			CityDatabaseHelper.cityTableName = "daily" + identifier;
	    	dbHelper = new CityDatabaseHelper(getApplicationContext());
			
			dbHelper.setupDatabase("daily" + identifier + ".sqlite");

			dbHelper.open2();

			// readCursor closes both this cursor and the helper when it finishes, whether or not
			// the read succeeds.
			cursor = dbHelper.queryCityTable();
			
			readCursor();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * preferences and lightTheme are inherited from BaseActivity; this fills them, along with the
	 * display options and the resource arrays used by the zodiac lookups.
	 */
	private void loadPreferences() {
		preferences = BaseApplication.getSecurePreferences();
		lightTheme = preferences.getBoolean("lightThemeBool", false);
		boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
		useJazzy = preferences.getBoolean("animationBool", false);
		showZodiac = preferences.getBoolean("showZodiacBoolean", true);
		selectedAnimation = preferences.getString("selectedAnimationString", "Tablet");
		animationFade = preferences.getBoolean("animationFadeBool", false);
		imgTransparency = preferences.getFloat("imgTransparencyFloat", 0.3f);
		textSizePercent = preferences.getInt("sizeDailyInt", 100);
		textColor = preferences.getInt("colorDailyInt", Color.WHITE);
		
		zodiacValues = getResources().getStringArray(R.array.about_zodiac_value);
		zodiacDescs = getResources().getStringArray(R.array.about_zodiac_desc);
		chineseSignValues = getResources().getStringArray(R.array.about_chinese_sign_value);
		chineseSignDescs = getResources().getStringArray(R.array.about_chinese_sign_desc);
		elementValues = getResources().getStringArray(R.array.about_element_value);
		elementDescs = getResources().getStringArray(R.array.about_element_desc);
		
		if (fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		// The night-mode check receives the stored theme choice and its result replaces it, so the
		// layout choice in onCreate follows this final value.
		NightModeChecker nmc = new NightModeChecker(getApplicationContext());
		lightTheme = nmc.applyNightMode(lightTheme);
	}
	
	/**
	 * Reads the unit choices, the selected place and its coordinates, the creation date, and the
	 * localized labels used on each page.
	 */
	private void loadLabels() {
		currentImage = preferences.getBoolean("currentImageBoolean", true);
		selectedTemp = preferences.getInt("selectedTempInt", -1);
		selectedWind = preferences.getInt("selectedWindInt", -1);
		selectedPrecip = preferences.getInt("selectedPrecipInt", -1);
		selectedPressure = preferences.getInt("selectedPressureInt", -1);
		// The place identifier keys both the coordinate preferences below and the database name in
		// openDatabase; "MyPos" is used when none is stored.
		identifier = preferences.getString("selectedIdentificatorString", "MyPos");
		
		cityLatitude = preferences.getString(identifier + "selectedCityLatitudeString", "-");
		cityLongitude = preferences.getString(identifier + "selectedCityLongitudeString", "-");
		
		// Captured once, so pages built after midnight still use the date the activity was created
		// on.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		windChillLabel = getResources().getString(R.string.current_windchill);
		getResources().getString(R.string.current_precib_prob_2);
		dewLabel = getResources().getString(R.string.current_dew);
		getResources().getString(R.string.current_beaufort);
		getResources().getString(R.string.current_uv);
		humidityLabel = getResources().getString(R.string.current_humidity);
		pressureLabel = getResources().getString(R.string.current_pressure);
		windLabel = getResources().getString(R.string.current_wind);	
		elementLabel = getResources().getString(R.string.current_element);
		chineseSignLabel = getResources().getString(R.string.current_chinese_sign);
		zodiacLabel = getResources().getString(R.string.current_zodiac);
		
	}
	
	/**
	 * Fresh empty lists on each call, so a repeated loadData does not append to old rows.
	 */
	private void initLists() {
		dates = new ArrayList<String>();
		descriptions = new ArrayList<String>();
		icons = new ArrayList<String>();
		lowTemps = new ArrayList<String>();
		highTemps = new ArrayList<String>();
		baroPressures = new ArrayList<String>();
		humidities = new ArrayList<String>();
		windSpeeds = new ArrayList<String>();
		windShorts = new ArrayList<String>();
		windDirs = new ArrayList<String>();
		rainfalls = new ArrayList<String>();
		snowfalls = new ArrayList<String>();
		precipProbs = new ArrayList<String>();
		dewPoints = new ArrayList<String>();
		uvIndexes = new ArrayList<String>();
		beaufortList = new ArrayList<String>();
		precipLevels = new ArrayList<Integer>();		
	}
	
	/**
	 * Copies rows from the cursor's current position until it is past the last row; every list
	 * gets one entry per row, and precipLevels always gets its entry last. An exception leaves the
	 * loop, the finally block runs, and the exception then reaches openDatabase, which prints it.
	 */
	private void readCursor() {
		try {
		while (!cursor.isAfterLast()) {
			dates.add(cursor.getString(cursor.getColumnIndexOrThrow("iso8601")));
			lowTemps.add(cursor.getString(cursor.getColumnIndexOrThrow("low_temp")));
			highTemps.add(cursor.getString(cursor.getColumnIndexOrThrow("high_temp")));
			descriptions.add(cursor.getString(cursor.getColumnIndexOrThrow("description")));
			icons.add(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
			baroPressures.add(cursor.getString(cursor.getColumnIndexOrThrow("baro_pressure")));
			humidities.add(cursor.getString(cursor.getColumnIndexOrThrow("humidity")));
			windSpeeds.add(cursor.getString(cursor.getColumnIndexOrThrow("wind_speed")));
			windShorts.add(cursor.getString(cursor.getColumnIndexOrThrow("wind_short")));
			windDirs.add(cursor.getString(cursor.getColumnIndexOrThrow("wind_dir")));
			rainfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("rainfall")));
			snowfalls.add(cursor.getString(cursor.getColumnIndexOrThrow("snowfall")));

			// The dew point is parsed, rounded and formatted in the chosen unit here, so the page
			// shows this string as it is; a value that is not a number throws and ends the read.
			dewPoints.add(weatherFormatter.formatTemperature(weatherFormatter.roundValue(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("dew_point"))), false), selectedTemp));
			
			uvIndexes.add(cursor.getString(cursor.getColumnIndexOrThrow("uv_index")));
			beaufortList.add(cursor.getString(cursor.getColumnIndexOrThrow("beaufort")));
			String tempPrecipProb = cursor.getString(cursor.getColumnIndexOrThrow("precip_prob"));
			precipProbs.add(tempPrecipProb);
			// "*" counts as band 1, the same as 0%.
			if (tempPrecipProb.equals("*")) {
				precipLevels.add(Integer.valueOf(1));
			} else {
				// Bands by percent: 0 gives 1, 1 to 24 gives 2, 25 to 49 gives 3, 50 to 74 gives
				// 4, and 75 or more gives 5. For example, 40 fails the test for under 25 and
				// passes the test for under 50, so it gets band 3. A negative value lands in band
				// 2, and text that is not a number throws.
				int tempInt = Integer.parseInt(tempPrecipProb);

				if (tempInt == 0) {
					precipLevels.add(Integer.valueOf(1));
				}else if (tempInt < 25) {
					precipLevels.add(Integer.valueOf(2));
				} else if (tempInt < 50) {
					precipLevels.add(Integer.valueOf(3));
				} else if (tempInt < 75) {
					precipLevels.add(Integer.valueOf(4));
				} else {
					precipLevels.add(Integer.valueOf(5));
				}
			}			
			// The cursor advances only after every list has its value for the row.
			cursor.moveToNext();
		}
		} finally {
		// A row that failed part way is dropped, so every list keeps the same length.
		trimLists(precipLevels.size());
		// The cursor and database are closed once the rows have been copied into the lists, and
		// also when the read fails. From here on, the pages read only the lists.
		cursor.close();
		dbHelper.close();
		}
	}

	/**
	 * Cuts each list down to size by clearing its tail and leaves shorter lists alone. readCursor
	 * passes the size of precipLevels because that list is filled last in each row: if the third
	 * row throws while parsing its precipitation, dates has 3 entries and precipLevels has 2, so
	 * every list is cut to 2.
	 */
	private void trimLists(int size) {
		ArrayList<?>[] lists = {dates, descriptions, icons, highTemps, lowTemps, baroPressures, windSpeeds,
				humidities, windShorts, windDirs, rainfalls, snowfalls, precipProbs, dewPoints, uvIndexes,
				beaufortList, precipLevels};
		for (ArrayList<?> list : lists) {
			if (list.size() > size) {
				// subList is a view of the list's tail, so clearing it removes those entries from
				// the list itself.
				list.subList(size, list.size()).clear();
			}
		}
	}

	/**
	 * One PageIndex per day, starting at -1, so with three days the indexes are -1, 0 and 1.
	 */
	private void createItems() {
		sliderStates = new PageIndex[dates.size()];

		for (int i=0; i<sliderStates.length; i++) {
			sliderStates[i] = new PageIndex(i-1);
		}

	}

	/**
	 * Builds each page from the list entries at its position. The sunrise and sunset views are
	 * kept in fields so that sunriseComputeHelper can fill the page that instantiateItem is
	 * building at that moment.
	 */
	private class DailyPagerAdapter extends PagerAdapter {

		private View rootView;
		private int itemCount;
		
		private SunTimesCalculator sunCalculator;
		
		private LinearLayout sunriseLayout;
		private LinearLayout sunsetLayout;
		private TextView sunriseText;
		private TextView sunsetText;
		
		/**
		 * The count is fixed at construction; the lists are not read again to update it.
		 */
		public DailyPagerAdapter(int itemCount) {
	        this.itemCount = itemCount;
		}

		@Override
		public int getItemPosition(Object object) {
		    // POSITION_NONE tells the pager that no page keeps its position, so after a data
		    // change every page is destroyed and rebuilt.
		    return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup parent, int position) {
			// Inflated with no parent and added to the pager by hand at the end, after all text is
			// set.
			rootView = inflater.inflate(R.layout.activity_daily_item_content, null);

			LinearLayout rainfallLayout = (LinearLayout)rootView.findViewById(R.id.layoutRainfall);
			LinearLayout snowfallLayout = (LinearLayout)rootView.findViewById(R.id.layoutSnowfall);
			TextView txtDay = (TextView)rootView.findViewById(R.id.txtUpdateDay);
			TextView txtTempMax = (TextView)rootView.findViewById(R.id.txtTempNumberMax);
			TextView txtTempMin = (TextView)rootView.findViewById(R.id.txtTempNumberMin);

			TextView txtRain = (TextView)rootView.findViewById(R.id.txtRainfallValue);
			TextView txtSnow = (TextView)rootView.findViewById(R.id.txtSnowfallValue);
			
			TextView txtTempText = (TextView)rootView.findViewById(R.id.txtTempText);
			TextView txtChillMax = (TextView)rootView.findViewById(R.id.txtChillMaxText);
			TextView txtChillMin = (TextView)rootView.findViewById(R.id.txtChillMinText);

			TextView txtHumidity = (TextView)rootView.findViewById(R.id.txtHumidityText);
			TextView txtPressure = (TextView)rootView.findViewById(R.id.txtPressureText);
			TextView txtWindChill = (TextView)rootView.findViewById(R.id.txtWindText);
			
			TextView txtZodiac = (TextView)rootView.findViewById(R.id.txtZodiacText);
			TextView txtChineseSign = (TextView)rootView.findViewById(R.id.txtChineseSignText);
			TextView txtElement = (TextView)rootView.findViewById(R.id.txtElementText);
			TextView txtPrecipValue = (TextView)rootView.findViewById(R.id.txtPrecipValue);
			TextView txtPrecipText = (TextView)rootView.findViewById(R.id.txtPrecipText);
			TextView txtDew = (TextView)rootView.findViewById(R.id.txtDewText);
			TextView txtBeaufort = (TextView)rootView.findViewById(R.id.txtBeaufortText);
			TextView txtUV = (TextView)rootView.findViewById(R.id.txtUvValue);
			final View colorTimeLayout = rootView.findViewById(R.id.imgTransparent);
			final ImageView imageView = (ImageView)rootView.findViewById(R.id.imgNow);

			// These fields point at this page's views and must be set before sunriseComputeHelper,
			// which writes the sun times into them.
			sunriseLayout = (LinearLayout) rootView.findViewById(R.id.layoutSunrise);
			sunsetLayout = (LinearLayout) rootView.findViewById(R.id.layoutSunset);
			sunriseText = (TextView)rootView.findViewById(R.id.txtSunriseValue);
			sunsetText = (TextView)rootView.findViewById(R.id.txtSunsetValue);
			
			// Stored strings are parsed back to numbers here for unit conversion; rain and snow
			// use parseFloatOrZero instead.
			float fLow = weatherFormatter.parseRoundedFloat(lowTemps.get(position), false);
			float fHigh = weatherFormatter.parseRoundedFloat(highTemps.get(position), false);
			float fPressure = weatherFormatter.parseRoundedFloat(baroPressures.get(position), false);
			float fWind = weatherFormatter.parseRoundedFloat(windSpeeds.get(position), true);
			float fHumidity = weatherFormatter.parseRoundedFloat(humidities.get(position), false);
			float fRainFall = weatherFormatter.parseFloatOrZero(rainfalls.get(position));
			float fSnowFall = weatherFormatter.parseFloatOrZero(snowfalls.get(position));			
			
		    // Each feels-like value pairs the day's high or low with the same wind speed and
		    // humidity.
		    String strChillMax = weatherFormatter.formatFeelsLike(fHigh, fWind, fHumidity, selectedTemp);
		    String strChillMin = weatherFormatter.formatFeelsLike(fLow, fWind, fHumidity, selectedTemp);
		    
		    // The test uses the value after conversion to the chosen unit, and the row is hidden
		    // unless that value is above zero; e.g. a rainfall of 0.0 hides the rainfall line.
		    if (weatherFormatter.convertLength(fRainFall, selectedPrecip) > 0) {
		    	rainfallLayout.setVisibility(LinearLayout.VISIBLE);
			    txtRain.setText(weatherFormatter.formatLength(fRainFall, selectedPrecip));
			} else {
				rainfallLayout.setVisibility(LinearLayout.GONE);
			}
		    
		    if (weatherFormatter.convertLength(fSnowFall, selectedPrecip) > 0) {
		    	snowfallLayout.setVisibility(LinearLayout.VISIBLE);
			    txtSnow.setText(weatherFormatter.formatLength(fSnowFall, selectedPrecip));
			} else {
				snowfallLayout.setVisibility(LinearLayout.GONE);
			}
		    
		    // Uses the page's own date, unlike the zodiac lines below.
		    sunriseComputeHelper(weatherFormatter.parseDateToCalendar(dates.get(position)));
	
			// Set text
			txtDay.setText(weatherFormatter.formatWeekday(dates.get(position)) + ", " + weatherFormatter.formatTimeOrFullDate(dates.get(position), false));
	 		txtTempMax.setText(weatherFormatter.formatTemperature(fHigh, selectedTemp));
			txtTempMin.setText(weatherFormatter.formatTemperature(fLow, selectedTemp));
			txtTempText.setText(descriptions.get(position));
			
			txtChillMax.setText(windChillLabel + " max: " + strChillMax);
			txtChillMin.setText(windChillLabel + " min: " + strChillMin);
	
			// Humidity is shown as the stored string, not as the parsed number.
			txtHumidity.setText(humidityLabel + ": " + humidities.get(position) + "%");
			txtWindChill.setText(windLabel + ": " + weatherFormatter.formatWindSpeed(fWind, selectedWind) + ", " + windShorts.get(position));
			txtPressure.setText(pressureLabel + ": " + weatherFormatter.formatPressure(fPressure, selectedPressure));

			// The font colour in the markup becomes a span, which takes priority over the
			// setTextColor call further down.
			if (precipLevels.get(position) == 1) {
				txtPrecipValue.setText(Html.fromHtml("<font color=\"#F0F1F0\">&nbsp;" + precipProbs.get(position) + "%</font>"));
			} else {
				txtPrecipValue.setText(Html.fromHtml("<font color=\"#FF0000\">&nbsp;" + precipProbs.get(position) + "%</font>"));
			}
			
			txtDew.setText(dewLabel + ": " + dewPoints.get(position));
			txtBeaufort.setText(beaufortList.get(position));
			txtUV.setText(uvIndexes.get(position));

			// isSdkAtLeast comes from BaseActivity; View.setAlpha exists from API level 11.
			if (isSdkAtLeast(11)) {
				colorTimeLayout.setAlpha(imgTransparency);
			}
			// Hidden lines are set to INVISIBLE, so they still take up their space in the layout.
			if (showZodiac) {
				txtZodiac.setVisibility(TextView.VISIBLE);
				txtChineseSign.setVisibility(TextView.VISIBLE);
				txtElement.setVisibility(TextView.VISIBLE);
				// zodiacName runs first because it sets elementIndex, which elementName reads two
				// lines below.
				txtZodiac.setText(zodiacLabel + ": " + zodiacName(month, day));
				txtChineseSign.setText(chineseSignLabel + ": " + chineseSignName(year));
				txtElement.setText(elementLabel + ": " + elementName(elementIndex));
			} else {
				txtZodiac.setVisibility(TextView.INVISIBLE);
				txtChineseSign.setVisibility(TextView.INVISIBLE);
				txtElement.setVisibility(TextView.INVISIBLE);
			}
	
			// Load current icon
			if (currentImage && weatherFormatter.isExternalStorageMounted()) {
				Glide.with(imageView).load(getResources().getIdentifier("uniweather_" + icons.get(position) + "_d", "drawable", getPackageName())).transition(DrawableTransitionOptions.withCrossFade(requestOptions)).into(imageView);
			}
	
			// Each tap calls the lookup again before its description field is read, because Java
			// evaluates arguments left to right, so the dialog text matches the name shown.
			txtZodiac.setOnClickListener(v -> showDialog(zodiacName(month, day), currentZodiacDesc));
			txtChineseSign.setOnClickListener(v -> showDialog(chineseSignName(year), currentChineseSignDesc));
			// The index is copied per page, so a later page's zodiacName call cannot change what a
			// tap on this page shows.
			final int pageElementIndex = elementIndex;
			txtElement.setOnClickListener(v -> showDialog(elementName(pageElementIndex), currentElementDesc));

			// Copied per page because sunriseInfo and sunsetInfo are overwritten as other pages
			// are built; if this page computed no sun times, the copies hold whatever text the
			// fields already had, or null.
			final String pageSunriseInfo = sunriseInfo;
			final String pageSunsetInfo = sunsetInfo;
			sunriseLayout.setOnClickListener(v -> showDialog(getResources().getString(R.string.current_sunrise), pageSunriseInfo));
			sunsetLayout.setOnClickListener(v -> showDialog(getResources().getString(R.string.current_sunset), pageSunsetInfo));

			// getTextSize is in pixels, so scaling and setting in pixels applies the percentage
			// once; e.g. 40 px at 120% becomes 48 px. Each page is freshly inflated, so the
			// scaling does not compound.
			txtDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtDay.getTextSize()*((float)textSizePercent/100f));
			txtTempMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTempMax.getTextSize()*((float)textSizePercent/100f));
			txtTempMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTempMin.getTextSize()*((float)textSizePercent/100f));
			txtRain.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtRain.getTextSize()*((float)textSizePercent/100f));
			txtSnow.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSnow.getTextSize()*((float)textSizePercent/100f));
			txtTempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTempText.getTextSize()*((float)textSizePercent/100f));
			txtChillMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtChillMax.getTextSize()*((float)textSizePercent/100f));
			txtChillMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtChillMin.getTextSize()*((float)textSizePercent/100f));
			txtHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtHumidity.getTextSize()*((float)textSizePercent/100f));
			txtPressure.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPressure.getTextSize()*((float)textSizePercent/100f));
			txtWindChill.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtWindChill.getTextSize()*((float)textSizePercent/100f));
			txtZodiac.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtZodiac.getTextSize()*((float)textSizePercent/100f));
			txtChineseSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtChineseSign.getTextSize()*((float)textSizePercent/100f));
			txtElement.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtElement.getTextSize()*((float)textSizePercent/100f));
			txtPrecipValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPrecipValue.getTextSize()*((float)textSizePercent/100f));
			txtPrecipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtPrecipText.getTextSize()*((float)textSizePercent/100f));
			txtDew.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtDew.getTextSize()*((float)textSizePercent/100f));
			txtBeaufort.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtBeaufort.getTextSize()*((float)textSizePercent/100f));
			txtUV.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtUV.getTextSize()*((float)textSizePercent/100f));
			sunriseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sunriseText.getTextSize()*((float)textSizePercent/100f));
			sunsetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sunsetText.getTextSize()*((float)textSizePercent/100f));

			// The chosen colour goes on each text view here; the rainfall and snowfall values keep
			// their layout colour.
			txtDay.setTextColor(textColor);
			txtTempMax.setTextColor(textColor);
			txtTempMin.setTextColor(textColor);
			txtTempText.setTextColor(textColor);
			txtChillMax.setTextColor(textColor);
			txtChillMin.setTextColor(textColor);
			txtHumidity.setTextColor(textColor);
			txtPressure.setTextColor(textColor);
			txtWindChill.setTextColor(textColor);
			txtZodiac.setTextColor(textColor);
			txtChineseSign.setTextColor(textColor);
			txtElement.setTextColor(textColor);
			txtPrecipValue.setTextColor(textColor);
			txtPrecipText.setTextColor(textColor);
			txtDew.setTextColor(textColor);
			txtBeaufort.setTextColor(textColor);
			txtUV.setTextColor(textColor);
			
			sunriseText.setTextColor(textColor);
			sunsetText.setTextColor(textColor);

			parent.addView(rootView);

			if (useJazzy) {
				// Gives the jazzy pager this view under its position, so the pager can look up the
				// view for that page.
				jazzyPager.setObjectForPosition(rootView, position);
			}
		    
			// The view itself is the page key: isViewFromObject compares by identity, and
			// destroyItem removes it.
			return rootView;
		}

		/**
		 * Computes the sun times for the given date at the stored place and writes them into the
		 * current page's sunrise and sunset views and into sunriseInfo and sunsetInfo. Nothing is
		 * written when either coordinate is "-", or when the sunrise or sunset is not valid for
		 * that day, so those views keep their layout text.
		 */
		private void sunriseComputeHelper(Calendar c) {
			if (cityLatitude.equals("-") || cityLongitude.equals("-")) {
				
			} else {
				// Arguments go day, month, year, then longitude before latitude; month is
				// Calendar's zero-based value.
				sunCalculator = new SunTimesCalculator(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR), Double.parseDouble(cityLongitude), Double.parseDouble(cityLatitude));
				sunCalculator.computeOfficialTimes();
				sunCalculator.computeCivilTimes();
				sunCalculator.computeNauticalTimes();
				sunCalculator.computeAstroTimes();
				
				// Sunrise and sunset must both be valid for anything to be shown; nautical and
				// astronomical times are checked one by one and appear as "-" when they are not
				// valid.
				boolean sunriseValid = sunCalculator.isSunriseValid();
				boolean sunsetValid = sunCalculator.isSunsetValid();				

				boolean sunriseNauticalValid = sunCalculator.isNauticalDawnValid();
				boolean sunsetNauticalValid = sunCalculator.isNauticalDuskValid();

				boolean sunriseAstronominalValid = sunCalculator.isAstroDawnValid();
				boolean sunsetAstronominalValid = sunCalculator.isAstroDuskValid();
				
				if (sunriseValid && sunsetValid) {
					
					// Read on each call, so a change to these preferences shows on the next page
					// built.
					boolean amPM = preferences.getBoolean("amPmBoolean", false);
					boolean leadingZero = preferences.getBoolean("leadingZeroBoolean", true);
					DateFormat d;
					
					// hh gives 01-12 and h gives 1-12 with an AM/PM marker. HH gives 00-23 and H
					// gives 0-23. For example, 7:05 in the morning shows as "07:05 AM", "7:05 AM",
					// "07:05" or "7:05".
					if (amPM) {
						if (leadingZero) {
							d = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
						} else {
							d = new SimpleDateFormat("h:mm aa", Locale.getDefault());
						}
					} else {
						if (leadingZero) { 
							d = new SimpleDateFormat("HH:mm", Locale.getDefault());
						} else {
							d = new SimpleDateFormat("H:mm", Locale.getDefault());
						}
					}
					
					sunriseText.setText(d.format(sunCalculator.getSunrise()));
					sunsetText.setText(d.format(sunCalculator.getSunset()));

					// Multi-line text for the tap dialog, with official, civil, nautical and
					// astronomical dawn, one per line.
					sunriseInfo = getResources().getString(R.string.current_sunrise) + " - " + d.format(sunCalculator.getSunrise()) + "\n" +
							getResources().getString(R.string.civil_sunrise) + " - " + d.format(sunCalculator.getCivilDawn()) + "\n" +
							getResources().getString(R.string.nautical_sunrise) + " - " + (sunriseNauticalValid ? d.format(sunCalculator.getNauticalDawn()) : "-") + "\n" +
							getResources().getString(R.string.astro_sunrise) + " - " + (sunriseAstronominalValid ? d.format(sunCalculator.getAstroDawn()) : "-");
					sunsetInfo = getResources().getString(R.string.current_sunset) + " - " + d.format(sunCalculator.getSunset()) + "\n" +
							getResources().getString(R.string.civil_sunset) + " - " + d.format(sunCalculator.getCivilDusk()) + "\n" +
							getResources().getString(R.string.nautical_sunset) + " - " + (sunsetNauticalValid ? d.format(sunCalculator.getNauticalDusk()) : "-") + "\n" +
							getResources().getString(R.string.astro_sunset) + " - " + (sunsetAstronominalValid ? d.format(sunCalculator.getAstroDusk()) : "-");				
				}
			}
			
		}

		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}		
	}

	/**
	 * Maps a zero-based month and a day to one of twelve entries and, as side effects, sets
	 * elementIndex (1 to 4) and currentZodiacDesc. Entry 0 runs from 22 December to 19 January,
	 * and the ranges follow on without gaps; e.g. month 6, day 25 is 25 July, which falls in the
	 * 23 to 31 July range and gives entry 7 with elementIndex 1. Each real date matches a branch,
	 * so "-" comes only for a day outside the calendar, and then the side-effect fields keep their
	 * old values.
	 */
	private String zodiacName(int month, int day) {
		if ((month == 11 && (day >= 22 && day <= 31)) || (month == 0 && (day >= 1 && day <= 19))) {
			elementIndex = 2;
			currentZodiacDesc = zodiacDescs[0];
			return zodiacValues[0];
		} else if ((month == 0 && (day >= 20 && day <= 31)) || (month == 1 && (day >= 1 && day <= 17))) {
			elementIndex = 3;
			currentZodiacDesc = zodiacDescs[1];
			return zodiacValues[1];
		} else if ((month == 1 && (day >= 18 && day <= 29)) || (month == 2 && (day >= 1 && day <= 19))) {
			elementIndex = 4;
			currentZodiacDesc = zodiacDescs[2];
			return zodiacValues[2];
		} else if ((month == 2 && (day >= 20 && day <= 31)) || (month == 3 && (day >= 1 && day <= 19))) {
			elementIndex = 1;
			currentZodiacDesc = zodiacDescs[3];
			return zodiacValues[3];
		} else if ((month == 3 && (day >= 20 && day <= 30)) || (month == 4 && (day >= 1 && day <= 20))) {
			elementIndex = 2;
			currentZodiacDesc = zodiacDescs[4];
			return zodiacValues[4];
		} else if ((month == 4 && (day >= 21 && day <= 31)) || (month == 5 && (day >= 1 && day <= 20))) {
			elementIndex = 3;
			currentZodiacDesc = zodiacDescs[5];
			return zodiacValues[5];
		} else if ((month == 5 && (day >= 21 && day <= 30)) || (month == 6 && (day >= 1 && day <= 22))) {
			elementIndex = 4;
			currentZodiacDesc = zodiacDescs[6];
			return zodiacValues[6];
		} else if ((month == 6 && (day >= 23 && day <= 31)) || (month == 7 && (day >= 1 && day <= 22))) {
			elementIndex = 1;
			currentZodiacDesc = zodiacDescs[7];
			return zodiacValues[7];
		} else if ((month == 7 && (day >= 23 && day <= 31 )) || (month == 8 && (day >= 1 && day <= 22))) {
			elementIndex = 2;
			currentZodiacDesc = zodiacDescs[8];
			return zodiacValues[8];
		} else if ((month == 8 && (day >= 23 && day <= 30 )) || (month == 9 && (day >= 1 && day <= 22))) {
			elementIndex = 3;
			currentZodiacDesc = zodiacDescs[9];
			return zodiacValues[9];
		} else if ((month == 9 && (day >= 23 && day <= 31)) || (month == 10 && (day >= 1 && day <= 21))) {
			elementIndex = 4;
			currentZodiacDesc = zodiacDescs[10];
			return zodiacValues[10];
		} else if ((month == 10 && (day >= 22 && day <= 30)) || (month == 11 && (day >= 1 && day <= 21))) {
			elementIndex = 1;
			currentZodiacDesc = zodiacDescs[11];
			return zodiacValues[11];
		}
		return "-";
	}
	
	/**
	 * Counts back from 1901 in a 12-year cycle and also sets currentChineseSignDesc. Java's %
	 * keeps the sign of the dividend, so a negative result is moved into 0 to 11; e.g. 2024 gives
	 * 1901 - 2024 = -123, then -123 % 12 = -3, plus 12 gives 9.
	 */
	private String chineseSignName(int year) {
		int index = (1901 - year) % 12;
		
		if (index < 0)
			index += 12;
		
		currentChineseSignDesc = chineseSignDescs[index];
		return chineseSignValues[index];
	}
	
	/**
	 * Maps elementIndex values 1, 2 and 3 to entries 0, 1 and 2; any other value, 4 included,
	 * gives entry 3. Also sets currentElementDesc to the matching description.
	 */
	private String elementName(int index) {
		if (index == 1) {
			currentElementDesc = elementDescs[0];
			return elementValues[0];
		} else if (index == 2) {
			currentElementDesc = elementDescs[1];
			return elementValues[1];
		} else if (index == 3) {
			currentElementDesc = elementDescs[2];
			return elementValues[2];
		} else {
			currentElementDesc = elementDescs[3];
			return elementValues[3];
		}
	}

}
