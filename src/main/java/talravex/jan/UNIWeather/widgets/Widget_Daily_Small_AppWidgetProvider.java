/*
 * Drives a home-screen widget that shows five days of one chosen daily forecast quantity, with a
 * date and an icon for each day. Every callback that refreshes the widget goes through onUpdate,
 * which reads preferences, rebuilds the shared static RemoteViews, loads the forecast when the
 * location's "daily" flag is set, and then hands each widget id to fillViews and bindClicks. All
 * state is static and shared: fillViews only writes into remoteViews, and bindClicks is the step
 * that pushes it to the AppWidgetManager. setAlarm has to run in this process before onDeleted or
 * onDisabled can cancel the stored alarm.
 */
package talravex.jan.UNIWeather.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import forecast.ForecastData;
import astro.IntentFlags;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.Widget_Prefs_Daily_Small_Sett;

public class Widget_Daily_Small_AppWidgetProvider extends BaseWidgetProvider {
 	
    /**
     * Chooses which series getDisplayValue reads (0 to 15). Any other value leaves every cell as
     * "-".
     */
    private static int dailyPos;
    private static String iconSet, locationKey;
	
    /**
     * Action strings compared in onReceive. intentDownloading is also the action of the refresh
     * intent that bindClicks sends to MyService.
     */
    public static String intentFirstStart = "INTENT_FIRST_START";
    public static String intentUpdating = "INTENT_UPDATING";
    public static String intentDownloading = "INTENT_DOWNLOADING";
    /**
     * Both fields stay null until setAlarm is called. onDeleted and onDisabled cancel only what is
     * stored here.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;
    /**
     * One instance shared by every widget id and every call. onUpdate and the downloading branch
     * replace it before each use.
     */
    static RemoteViews remoteViews;
    private static ForecastData forecastData;
    /**
     * textSize1 scales the value cells and textSize2 the date cells. The rest are loaded by
     * loadPrefs on every onUpdate.
     */
    private static int tempUnit, windUnit, pressureUnit, textColor, bgColor, bgType, textSize1, textSize2;
    
    public static void setAlarm(AlarmManager m, PendingIntent i){
    	alarmManager = m;
    	alarmIntent = i;
    }

	@Override
	public RemoteViews buildRemoteViews(Context context) {		
		return new RemoteViews(context.getPackageName(), R.layout.widget_daily_small_appwidgetprovider);
	}

	public static void fillViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId){		
		// Any exception here, such as a list with fewer than five entries, ends the fill at that
		// point and is logged. bindClicks still pushes whatever was set before the failure.
		try{
			// Dates use base size 11 with textSize2, and values use base 14 with textSize1. Both
			// percentages default to 100.
			setScaledTextSize(remoteViews, R.id.txtDate1, 11, textSize2);
			setScaledTextSize(remoteViews, R.id.txtDate2, 11, textSize2);
			setScaledTextSize(remoteViews, R.id.txtDate3, 11, textSize2);
			setScaledTextSize(remoteViews, R.id.txtDate4, 11, textSize2);
			setScaledTextSize(remoteViews, R.id.txtDate5, 11, textSize2);
			setScaledTextSize(remoteViews, R.id.txtTemp1, 14, textSize1);
			setScaledTextSize(remoteViews, R.id.txtTemp2, 14, textSize1);
			setScaledTextSize(remoteViews, R.id.txtTemp3, 14, textSize1);
			setScaledTextSize(remoteViews, R.id.txtTemp4, 14, textSize1);
			setScaledTextSize(remoteViews, R.id.txtTemp5, 14, textSize1);

			// Cells 1 to 5 take entries 0 to 4 of each list, so the fill needs at least five days
			// of data.
			remoteViews.setTextViewText(R.id.txtTemp1, getDisplayValue(dailyPos, 0));
			remoteViews.setTextViewText(R.id.txtTemp2, getDisplayValue(dailyPos, 1));
			remoteViews.setTextViewText(R.id.txtTemp3, getDisplayValue(dailyPos, 2));
			remoteViews.setTextViewText(R.id.txtTemp4, getDisplayValue(dailyPos, 3));
			remoteViews.setTextViewText(R.id.txtTemp5, getDisplayValue(dailyPos, 4));
			remoteViews.setTextViewText(R.id.txtDate1, forecastData.getDateLabels().get(0));
			remoteViews.setTextViewText(R.id.txtDate2, forecastData.getDateLabels().get(1));
			remoteViews.setTextViewText(R.id.txtDate3, forecastData.getDateLabels().get(2));
			remoteViews.setTextViewText(R.id.txtDate4, forecastData.getDateLabels().get(3));
			remoteViews.setTextViewText(R.id.txtDate5, forecastData.getDateLabels().get(4));

			
			remoteViews.setTextColor(R.id.txtTemp1, textColor);
			remoteViews.setTextColor(R.id.txtTemp2, textColor);
			remoteViews.setTextColor(R.id.txtTemp3, textColor);
			remoteViews.setTextColor(R.id.txtTemp4, textColor);
			remoteViews.setTextColor(R.id.txtTemp5, textColor);
			remoteViews.setTextColor(R.id.txtDate1, textColor);
			remoteViews.setTextColor(R.id.txtDate2, textColor);
			remoteViews.setTextColor(R.id.txtDate3, textColor);
			remoteViews.setTextColor(R.id.txtDate4, textColor);
			remoteViews.setTextColor(R.id.txtDate5, textColor);
		
			remoteViews.setImageViewResource(R.id.img1, forecastData.getIconCodes().get(0));
			remoteViews.setImageViewResource(R.id.img2, forecastData.getIconCodes().get(1));
			remoteViews.setImageViewResource(R.id.img3, forecastData.getIconCodes().get(2));
			remoteViews.setImageViewResource(R.id.img4, forecastData.getIconCodes().get(3));
			remoteViews.setImageViewResource(R.id.img5, forecastData.getIconCodes().get(4));				

			// Tints the settings icon with the text colour so it matches the labels.
			remoteViews.setInt(R.id.imgPrefs, "setColorFilter", textColor);		
			remoteViews.setInt(R.id.imgPrefs, "setAlpha", 255);	
			
			// 0: rounded color background, 1: square color background, 2: weather image, 3: weather image over transparent layer
			if(bgType == 0){
				remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.ltImg, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.ltMain, View.VISIBLE);
				remoteViews.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_rounded);
				// The filter gets only the RGB of bgColor, forced opaque, and the alpha is applied
				// separately through setAlpha. For example, bgColor 0x80000000 gives an opaque
				// black filter with alpha 128. Any bgType outside 0 to 3 sets no background views
				// at all.
				remoteViews.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
				remoteViews.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColor));
			}else if(bgType == 1){
				remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.ltImg, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.ltMain, View.VISIBLE);
				remoteViews.setImageViewResource(R.id.ltMain, R.drawable.widget_bg_square);
				remoteViews.setInt(R.id.ltMain, "setColorFilter", Color.argb(255, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
				remoteViews.setInt(R.id.ltMain, "setAlpha", Color.alpha(bgColor));	
			}else if(bgType == 2){
				remoteViews.setViewVisibility(R.id.ltBgTransparent, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.ltMain, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.ltImg, View.VISIBLE);
				// Builds the drawable name from the first day's icon: an icon value x becomes
				// "uniweather_x_d". getIdentifier returns 0 when no drawable has that name.
				int resID = context.getResources().getIdentifier("uniweather_" + forecastData.getIcons().get(0) + "_d", "drawable", context.getPackageName());
				remoteViews.setImageViewResource(R.id.ltImg, resID);
			}else if(bgType == 3){
				remoteViews.setViewVisibility(R.id.ltBgTransparent, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.ltMain, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.ltImg, View.VISIBLE);
				int resID = context.getResources().getIdentifier("uniweather_" + forecastData.getIcons().get(0) + "_d", "drawable", context.getPackageName());
				remoteViews.setImageViewResource(R.id.ltImg, resID);
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
	
	
	// Returns the text of the selected daily quantity for the given day, "-" for an unknown selection
	private static String getDisplayValue(int dailyPos, int index){
		String value = "-";
		
		switch(dailyPos){
			
			case 0:
				value = forecastData.getHighTemps().get(index);
				break;
			
			case 1:
				value = forecastData.getLowTemps().get(index);
				break;
			
			case 2:
				value = forecastData.getHighFeelsLikes().get(index);
				break;
		
			case 3:
				value = forecastData.getFeelsLikes().get(index);
				break;
			
			case 4:
				value = forecastData.getUvIndexes().get(index);
				break;
				
			case 5:
				value = forecastData.getPrecipChances().get(index);
				break;
				
			case 6:
				value = forecastData.getDewPoints().get(index);
				break;
				
			case 7:
				value = forecastData.getPressures().get(index);
				break;
				
			case 8:
				value = forecastData.getWindSpeeds().get(index);
				break;
				
			case 9:
				value = forecastData.getWindShortNames().get(index);
				break;
				
			case 10:
				// Joins two series with ", ". For example, speed "12 km/h" and short name "NW"
				// give "12 km/h, NW".
				value = forecastData.getWindSpeeds().get(index) + ", " + forecastData.getWindShortNames().get(index);
				break;
			
			case 11:
				value = forecastData.getBeaufortScales().get(index);
				break;
			
			case 12:
				value = forecastData.getRainfalls().get(index);
				break;
			
			case 13:
				value = forecastData.getSnowfalls().get(index);
				break;
			
			case 14:
				value = forecastData.getTempRanges().get(index);
				break;
			
			case 15:
				value = forecastData.getSummaries().get(index);
				break;
		}

		return value;
	}

	
	private static void loadForecast(Context context){
		// A new ForecastData is built on each call for the current locationKey, so loadPrefs must
		// run first. Units and icon set are applied before reset and loadDailySummaries.
		forecastData = new ForecastData(context, locationKey);
		forecastData.setUnits(tempUnit, windUnit, pressureUnit, iconSet);
        forecastData.reset();
        forecastData.loadDailySummaries();
	}
	
	
	private static void loadPrefs(Context context){
		// The defaults apply when a key is missing: location "MyPos", unit ints -1, series 0 (high
		// temperatures), icon set "smil", white text on black, background type 0, and both sizes
		// 100. The colour keys end in "String" but are read as ints.
		prefs = BaseApplication.getSecurePreferences();
		locationKey = prefs.getString("selectedIdentificatorString", "MyPos");
		tempUnit = prefs.getInt("selectedTempInt", -1);
		windUnit = prefs.getInt("selectedWindInt", -1);
		pressureUnit = prefs.getInt("selectedPressureInt", -1);

		dailyPos = prefs.getInt("widgetDailySmallPos1Int", 0);
		iconSet = prefs.getString("widgetDailySmallIconString", "smil");
		textColor = prefs.getInt("widgetDailySmallColorTxtString", Color.WHITE);
		bgColor = prefs.getInt("widgetDailySmallColorBgString", Color.BLACK);
		bgType = prefs.getInt("widgetDailySmallBgType", 0);
		textSize1 =  prefs.getInt("widgetDailySmallSize1Int", 100);
		textSize2 =  prefs.getInt("widgetDailySmallSize2Int", 100);
	}


	
	private static void bindClicks(Context context, AppWidgetManager appWidgetManager, int appWidgetId){		
		
		// Hides the downloading indicator that the intentDownloading branch of onReceive makes
		// visible. Every full refresh therefore clears it.
		remoteViews.setViewVisibility(R.id.layoutDown, View.INVISIBLE);
		
		Intent actionIntent = new Intent(context, Widget_Daily_Small_AppWidgetProvider.class);
		actionIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			
	    // Each PendingIntent here uses request code 0. They stay distinct because their intents
	    // name different target classes.
	    PendingIntent openAppIntent = PendingIntent.getActivity(context, 0, new Intent(context, Menu_Fragments.class), IntentFlags.getFallbackFlags());	    
	    remoteViews.setOnClickPendingIntent(R.id.layoutFull, openAppIntent); 
	    
	    PendingIntent prefsIntent = PendingIntent.getActivity(context, 0, new Intent(context, Widget_Prefs_Daily_Small_Sett.class), IntentFlags.getFallbackFlags());	    
	    remoteViews.setOnClickPendingIntent(R.id.imgPrefs, prefsIntent); 
	    
	    Intent intent = new Intent(context, MyService.class);
	    intent.setAction(intentDownloading);
		PendingIntent refreshIntent = PendingIntent.getService(context, 0, intent, IntentFlags.getFallbackFlags());
		// Tapping layout5 starts MyService with the intentDownloading action instead of
		// broadcasting to this provider.
		remoteViews.setOnClickPendingIntent(R.id.layout5, refreshIntent);
		
	    
		// Pushes the shared remoteViews, including whatever fillViews wrote, to one widget id.
		// onUpdate calls this once per id.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			// The alarm is cancelled only once no instance of this provider remains. If
			// setAlarm was never called in this process, the null manager throws and the exception
			// is only logged.
			int[] remainingIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget_Daily_Small_AppWidgetProvider.class));
			if(remainingIds == null || remainingIds.length == 0)
				alarmManager.cancel(alarmIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDisabled(Context context) {
		try {
			// Cancels without checking for remaining instances. A null manager from a missing
			// setAlarm call throws, and the exception is only logged.
			alarmManager.cancel(alarmIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onEnabled(Context context) {

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base receiver runs first. After that, each action below is checked in its own try,
		// so a failure in one branch does not skip the later ones.
		super.onReceive(context, intent);
				
		try {
			// First-start broadcasts refresh the widgets only when they carry extras. Every
			// installed id of this provider is looked up, not just the ids in the intent.
			if(intentFirstStart.equals(intent.getAction()) && intent.getExtras() != null) {
		    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Small_AppWidgetProvider.class.getName());
		        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);		        
		        onUpdate(context, appWidgetManager, appWidgetIds);		        
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			   
			if(intentUpdating.equals(intent.getAction())) {
		    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Small_AppWidgetProvider.class.getName());
		        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		        onUpdate(context, appWidgetManager, appWidgetIds);
		    } 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			   
			// For each id, a fresh RemoteViews is pushed with only the downloading layer shown.
			// This replaces the shown content until the next onUpdate, whose bindClicks hides the
			// layer again.
			if(intentDownloading.equals(intent.getAction())) {
		    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget_Daily_Small_AppWidgetProvider.class.getName());
		        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);	
		        for (int appWidgetId : appWidgetIds) {
		        	remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_small_appwidgetprovider);
		        	remoteViews.setViewVisibility(R.id.layoutDown, View.VISIBLE);
		        	appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		        }	        	
		    } 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		try {
		
			// The constant-first checks above tolerate a null action, but this one calls equals on
			// the action. A null action therefore throws here, and the exception is only logged.
			if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
					intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
		    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		        ComponentName thisAppWidget = new ComponentName(context.getPackageName(),Widget_Daily_Small_AppWidgetProvider.class.getName());
		        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		        onUpdate(context, appWidgetManager, appWidgetIds);
		    } 
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Preferences must load first: locationKey decides which "daily" flag is read and which
		// forecast is loaded.
		loadPrefs(context);
		
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_small_appwidgetprovider);
		
		// When the flag is false, no forecast is loaded and fillViews is skipped. Each widget then
		// gets only the bare layout with its click bindings.
		if(prefs.getBoolean("daily" + locationKey, false))
			loadForecast(context);
			
		for (int widgetId : appWidgetIds) {
			if(prefs.getBoolean("daily" + locationKey, false))
				fillViews(context, appWidgetManager, widgetId);
			
			// Runs for every id even without data, so the click targets and the hidden downloading
			// layer are always applied.
			bindClicks(context, appWidgetManager, widgetId);
		}
		
	}

}
