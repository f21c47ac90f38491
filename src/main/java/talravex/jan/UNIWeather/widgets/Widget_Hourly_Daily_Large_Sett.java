/*
 * Runs the configuration screen for one large hourly and daily weather widget instance. It loads
 * the stored choices from the app's secure preferences into fields and shows them on a live
 * preview. The user changes them through seek bars, spinners and dialogs; every control writes
 * into the same fields and then calls applyPreview, which repaints the preview from those fields
 * alone. Accepting through the toolbar writes the fields back to preferences, refreshes the
 * widget, schedules a repeating update broadcast and returns RESULT_OK with the widget id. Leaving
 * by back or the home arrow marks the instance cancelled, and onDestroy then releases the widget
 * id.
 */
package talravex.jan.UNIWeather.widgets;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.adapters.IconDialogAdapter;
import app.ui.adapters.RadioListAdapter;

import astro.ColorParser;
import astro.IntentFlags;
import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_Cities;
import talravex.jan.UNIWeather.activities.BaseAdActivity;

/**
 * Configuration activity for the widget. onCreate must run loadSettings before it picks a layout,
 * because the light or dark layouts and dialog styles depend on lightTheme.
 */
public class Widget_Hourly_Daily_Large_Sett extends BaseAdActivity  {
	
	/**
	 * Instance id read from the launching intent. It keeps the int default of 0 when no extras
	 * arrive, and 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so findViews then finishes the
	 * activity.
	 */
	private int widgetId;
	
	/**
	 * widgetCancelled decides in onDestroy whether the widget id is released: back and the home
	 * arrow set it true, and saveAndFinish sets it false. lightTheme picks every layout, dialog
	 * and menu variant and is settled in loadSettings after the night mode check.
	 */
	private boolean widgetCancelled,
			        lightTheme;
	
	/**
	 * Preview texts and the labels beside the seek bars. Each label is rewritten as its string
	 * resource, a space and the percentage; for example, a clock size of 80 gives the clock label
	 * text followed by " 80%".
	 */
	private TextView cityText,
	         dateText,
	         descText,
	         tempText,
	         temp1Text,
	         temp2Text,
	         temp3Text,
	         temp4Text,
	         temp5Text,
	         date1Text,
	         date2Text,
	         date3Text,
	         date4Text,
	         date5Text,
	         updateText,
	         clockText,
	         iconPackText,
	         clockSizeLabel,
	         citySizeLabel,
	         tempSizeLabel,
	         dateSizeLabel,
	         descSizeLabel,
	         datesSizeLabel,
	         tempsSizeLabel,
	         updateSizeLabel;
	
	/**
	 * Preview icons, refilled by applyPreview from the chosen pack using six fixed sample entries.
	 */
	private ImageView weatherImage,
					  image1,
					  image2,
					  image3,
					  image4,
					  image5;
	
	private LinearLayout packLayout,
	           textColorLayout,
	           bgColorLayout,
	           citySelectLayout,
	           imageTypeLayout;
	
	/**
	 * Each seek bar owns one text-size percentage. Its listener copies the progress into the
	 * matching size field on every change, including the programmatic setProgress calls in
	 * onCreate and in the reset action.
	 */
	private SeekBar clockSeekBar,
					citySeekBar,
					tempSeekBar,
					dateSeekBar,
					descSeekBar,
					datesSeekBar,
					tempsSeekBar,
					updateSeekBar;
	
	/**
	 * hexPreviewView is reassigned whenever a hex dialog opens, so hexWatcher always paints the
	 * swatch of the most recently opened dialog.
	 */
	private View textColorView,
	             bgColorView,
	             hexPreviewView;
	
	/**
	 * Working copy of the settings. Sizes are percentages that default to 100, and position1 and
	 * position2 are spinner indices. iconIndex indexes packNames and packIdentifiers and is
	 * updated together with iconName wherever either changes.
	 */
	private int textColor,
				bgColor,
				iconIndex,
				clockSize,
				citySize,
				tempSize,
				dateSize,
				descSize,
				datesSize,
				tempsSize,
				updateSize,
				updateInterval,
				position1,
				position2;
	
	private String iconName;
	
	/**
	 * packNames and packIdentifiers are parallel arrays indexed alike. bgColorNames and
	 * textColorNames are paired by index for the random generator in handleMenuItem.
	 */
	private String[] packNames,
	                 packIdentifiers,
	                 bgColorNames,
					 textColorNames;
	
	/**
	 * currentSpinner's index is kept in position1 and dailySpinner's in position2.
	 */
	private Spinner currentSpinner,
				    dailySpinner;
	
	// SETTINGS -----------------------------------------------------------------------------------------
	
	private void showHexDialog(int defaultColor, final int position) {

		// Opens a hex-entry dialog pre-filled with defaultColor. position tells applyHexInput
		// which field receives the result: 0 for text and 4 for background.
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout = inflater.inflate(lightTheme ? R.layout.dialog_hex_white : R.layout.dialog_hex, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogLayout);
		
		final EditText edittext = (EditText)dialogLayout.findViewById(R.id.edittxtInput);
		hexPreviewView = dialogLayout.findViewById(R.id.viewColor);
		Button btnOk = (Button)dialogLayout.findViewById(R.id.btnOk);
		
		// Masking with 0xFFFFFF drops the alpha byte, so the field shows six hex digits:
		// Color.WHITE (0xFFFFFFFF) becomes FFFFFF and Color.BLACK (0xFF000000) becomes 000000.
		String hexColor = String.format("%06X", (0xFFFFFF & defaultColor));
		edittext.setText(""+hexColor);
		hexPreviewView.setBackgroundColor(defaultColor);
		
		builder.setCancelable(true);
		
		// create alert dialog
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		// The initial setText happens before the watcher is attached, so the pre-filled value does
		// not trigger hexWatcher; the swatch starts from defaultColor instead.
		edittext.addTextChangedListener(hexWatcher);
		
		// OK always closes the dialog, but the color changes only when the typed text parses.
		btnOk.setOnClickListener(clicked -> applyHexInput(edittext, position, alertDialog, clicked));
	}
	
	/**
	 * Wires every control to the shared fields. It must run after findViews, since it dereferences
	 * the views, and before onCreate moves the seek bars, so that these callbacks refresh the
	 * labels.
	 */
	private void initListeners() {
		
		clockSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				// Reads the bar's progress instead of the callback argument; both hold the same
				// value here. Only the preview label changes now, and the widget sees the value
				// only after saveSettings.
				clockSize = seekBar.getProgress();
				clockSizeLabel.setText(getResources().getString(R.string.widget_size_clock)+ " " + clockSize + "%");
			}
		});
		
		citySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				// Same pattern as the clock bar: store the percentage and refresh its label
				// without repainting the rest of the preview.
				citySize = seekBar.getProgress();
				citySizeLabel.setText(getResources().getString(R.string.widget_size_city)+ " " + citySize + "%");
			}
		});
		
		tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				tempSize = seekBar.getProgress();
				tempSizeLabel.setText(getResources().getString(R.string.widget_size_temp)+ " " + tempSize + "%");
			}
		});
		
		dateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				dateSize = seekBar.getProgress();
				dateSizeLabel.setText(getResources().getString(R.string.widget_size_date)+ " " + dateSize + "%");
			}
		});
		
		descSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				descSize = seekBar.getProgress();
				descSizeLabel.setText(getResources().getString(R.string.widget_size_desc)+ " " + descSize + "%");
			}
		});

		datesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				datesSize = seekBar.getProgress();
				datesSizeLabel.setText(getResources().getString(R.string.widget_size_dates)+ " " + datesSize + "%");
			}
		});

		tempsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				tempsSize = seekBar.getProgress();
				tempsSizeLabel.setText(getResources().getString(R.string.widget_size_temps)+ " " + tempsSize + "%");
			}
		});

		updateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
				updateSize = seekBar.getProgress();
				updateSizeLabel.setText(getResources().getString(R.string.widget_size_update)+ " " + updateSize + "%");
			}
		});
		
		currentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Stores the chosen index and repaints. applyPreview then sets this same index
				// back on the spinner, which leaves the selection as it is.
				position1 = pos;
				applyPreview();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		dailySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				position2 = pos;
				applyPreview();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// One listener serves all five rows and tells them apart by comparing the clicked view.
		packLayout.setOnClickListener(colorClickListener);
		textColorLayout.setOnClickListener(colorClickListener);
		citySelectLayout.setOnClickListener(colorClickListener);
		bgColorLayout.setOnClickListener(colorClickListener);
		imageTypeLayout.setOnClickListener(colorClickListener);
		
	}
	
	// COLOR PICKER LEVEL LISTENER ----------------------------------------------------------------------
	
	private View.OnClickListener colorClickListener = new View.OnClickListener() {
		
		// Dispatches on the clicked row. The icon pack and image type rows open list dialogs, the
		// text and background rows open color pickers, and the city row starts Activity_Cities.
		@Override
		public void onClick(View v) {
			
			AlertDialog alertDialog;
			AlertDialog.Builder builder;
			View dialogLayout;
			final ListView list;
			final TextView txtTitle;
			
			////// PACK DIALOG //////////////////////////////////////////////////////////
			if(v.equals(packLayout)) {
				
				LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Daily_Large_Sett.this);
				dialogLayout = inflater.inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
				
				builder = new AlertDialog.Builder(Widget_Hourly_Daily_Large_Sett.this);
				builder.setView(dialogLayout);
				
				txtTitle = (TextView)dialogLayout.findViewById(R.id.txtTitle);
				list = (ListView)dialogLayout.findViewById(R.id.list);
				
				builder.setCancelable(true);
				
				// create alert dialog
				alertDialog = builder.create();
				alertDialog.show();
				
				txtTitle.setText(getResources().getString(R.string.notif_pack_desc));
				// The adapter receives both parallel arrays and the current iconName, so list
				// positions line up with packIdentifiers indices.
				list.setAdapter(new IconDialogAdapter(Widget_Hourly_Daily_Large_Sett.this, R.layout.item_dialog_list, packNames, packIdentifiers, iconName, lightTheme));
				list.setOnItemClickListener((AdapterView<?> parent, View v1, int position, long id) -> {
					
					// The list position doubles as the pack index, which keeps iconName and
					// iconIndex consistent for applyPreview's label lookup.
					iconName = packIdentifiers[position];
					iconIndex = position;

					applyPreview();
					
					alertDialog.cancel();
					
				});
				
			}
			else if(v.equals(citySelectLayout)) {
				
				Intent selectCity = new Intent(Widget_Hourly_Daily_Large_Sett.this, Activity_Cities.class);
				// Plain startActivity: no result comes back here, so the preview is not repainted
				// after a city is picked.
				startActivity(selectCity);
				
			}
			////// TEXT COLOR PICKER DIALOG /////////////////////////////////////////////
			else if(v.equals(textColorLayout)) {
				
				LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Daily_Large_Sett.this);
				dialogLayout = inflater.inflate(lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
				
				builder = new AlertDialog.Builder(Widget_Hourly_Daily_Large_Sett.this);
				builder.setView(dialogLayout);
				
				txtTitle = (TextView)dialogLayout.findViewById(R.id.txtTitle);
				Button btnCancel = (Button)dialogLayout.findViewById(R.id.btnCancel);
				Button btnHex = (Button)dialogLayout.findViewById(R.id.btnHex);
				Button btnOk = (Button)dialogLayout.findViewById(R.id.btnOk);
				final ColorPickerView colorPickerView = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
				final ColorPanelView oldColorPanelView = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
				final ColorPanelView newColorPanelView = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);
				
				builder.setCancelable(true);
				
				// create alert dialog
				alertDialog = builder.create();
				alertDialog.show();
				
				txtTitle.setText(getResources().getString(R.string.widget_text_color));
				oldColorPanelView.setColor(textColor);
				// The old panel keeps the starting color for comparison, while the new panel
				// follows the picker through the listener below. The alpha slider lets the chosen
				// color carry transparency.
				colorPickerView.setColor(textColor, true);
				colorPickerView.setAlphaSliderVisible(true);
				
				colorPickerView.setOnColorChangedListener(c -> newColorPanelView.setColor(c));
				
				// OK copies the picker color, Hex switches to the hex dialog seeded with the
				// current text color, and Cancel just closes. Nothing is persisted until the
				// toolbar accept action.
				btnOk.setOnClickListener(clicked -> onTextColorConfirmed(colorPickerView, alertDialog, clicked));
		    	btnHex.setOnClickListener(clicked -> onTextHexClicked(alertDialog, clicked));
		    	btnCancel.setOnClickListener(clicked -> onTextCancelClicked(alertDialog, clicked));
				
			}
			else if(v.equals(citySelectLayout)) {
				
				Intent selectCity = new Intent(Widget_Hourly_Daily_Large_Sett.this, Activity_Cities.class);
				startActivity(selectCity);
				
			}
			////// BG COLOR PICKER DIALOG ///////////////////////////////////////////////
			else if(v.equals(bgColorLayout)) {
				
				LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Daily_Large_Sett.this);
				dialogLayout = inflater.inflate(lightTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
				
				builder = new AlertDialog.Builder(Widget_Hourly_Daily_Large_Sett.this);
				builder.setView(dialogLayout);
				
				txtTitle = (TextView)dialogLayout.findViewById(R.id.txtTitle);
				Button btnCancel = (Button)dialogLayout.findViewById(R.id.btnCancel);
				Button btnHex = (Button)dialogLayout.findViewById(R.id.btnHex);
				Button btnOk = (Button)dialogLayout.findViewById(R.id.btnOk);
				final ColorPickerView colorPickerView = (ColorPickerView) dialogLayout.findViewById(R.id.color_picker_view);
				final ColorPanelView oldColorPanelView = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_old);
				final ColorPanelView newColorPanelView = (ColorPanelView) dialogLayout.findViewById(R.id.color_panel_new);
				
				builder.setCancelable(true);
				
				// create alert dialog
				alertDialog = builder.create();
				alertDialog.show();
				
				txtTitle.setText(getResources().getString(R.string.widget_bg_color));
				oldColorPanelView.setColor(bgColor);
				colorPickerView.setColor(bgColor, true);
				colorPickerView.setAlphaSliderVisible(true);

				colorPickerView.setOnColorChangedListener(c -> newColorPanelView.setColor(c));
				
				// Same three handlers as the text picker, but they target bgColor, and Hex uses
				// position 4.
				btnOk.setOnClickListener(clicked -> onBgColorConfirmed(colorPickerView, alertDialog, clicked));
		    	btnHex.setOnClickListener(clicked -> onBgHexClicked(alertDialog, clicked));
		    	btnCancel.setOnClickListener(clicked -> onBgCancelClicked(alertDialog, clicked));
				
			}
			else if(v.equals(imageTypeLayout)) {
				
				LayoutInflater inflater = LayoutInflater.from(Widget_Hourly_Daily_Large_Sett.this);
				dialogLayout = inflater.inflate(!lightTheme ? R.layout.dialog_list_custom : R.layout.white_dialog_list_custom, null);
				
				builder = new AlertDialog.Builder(Widget_Hourly_Daily_Large_Sett.this);
				builder.setView(dialogLayout);
				
				txtTitle = (TextView)dialogLayout.findViewById(R.id.txtTitle);
				list = (ListView)dialogLayout.findViewById(R.id.list);
				
				builder.setCancelable(true);
				
				// create alert dialog
				alertDialog = builder.create();
				alertDialog.show();
				
				txtTitle.setText(getResources().getString(R.string.widget_image_header));
				// The checked row comes straight from preferences (default 0), because this
				// setting has no working field in the activity.
				list.setAdapter(new RadioListAdapter(Widget_Hourly_Daily_Large_Sett.this, R.layout.item_dialog_list, getApplicationContext().getResources().getStringArray(R.array.widget_bg_type), preferences.getInt("widgetHourlyDailyLargeBgType", 0), lightTheme));
				list.setOnItemClickListener((AdapterView<?> parent, View v1, int position, long id) -> {
					
					// Unlike the other options, the background type is committed to preferences at
					// once. Leaving without accepting therefore keeps it, and the preview is not
					// repainted.
					editor = preferences.edit();
		    		editor.putInt("widgetHourlyDailyLargeBgType", position);
		    		editor.commit();
		    		
		    		alertDialog.cancel();
					
				});
				
			}
			
		}
	};
	
	/**
	 * Parses the typed text with ColorParser and routes the color by position only when the parser
	 * reports it valid. Position 0 sets textColor, 4 sets bgColor, and any other value changes
	 * nothing. The dialog closes whether or not the input parsed, so invalid text is dropped
	 * without a message.
	 */
	private void applyHexInput(EditText edittext, int position, AlertDialog alertDialog, View v) {
    	
    	ColorParser cp = new ColorParser();
	    cp.parseColor(edittext.getText().toString());
	    if (cp.isValid()) {
	    	
	    	if(position == 0) {
	    		
	    		textColor = cp.getColor();
	    		
	    	}
	    	else if(position == 4) {
	    		
	    		bgColor = cp.getColor();
	    		
	    	}
	    	
	    	applyPreview();
	    	
	    }
	    
	    alertDialog.cancel();
		
	}

	private  void  onTextColorConfirmed(ColorPickerView colorPickerView, AlertDialog alertDialog, View view1) {
		// Takes the picker's full color value, alpha included, and repaints the preview before
		// closing the picker.
		textColor = colorPickerView.getColor();

		applyPreview();

		alertDialog.cancel();
	}

	private  void  onTextHexClicked(AlertDialog alertDialog, View view1) {
		// The hex dialog opens before this picker closes. The two dialogs are independent, so a
		// color moved on the picker but not confirmed is discarded.
		showHexDialog(textColor, 0);
		alertDialog.cancel();
	}

	private  void  onTextCancelClicked(AlertDialog alertDialog, View view1) {
		alertDialog.cancel();
	}

	private void onBgColorConfirmed(ColorPickerView colorPickerView, AlertDialog alertDialog, View view1) {
		bgColor = colorPickerView.getColor();

		applyPreview();

		alertDialog.cancel();
	}

	private void onBgHexClicked(AlertDialog alertDialog, View view1) {
		// Position 4 makes applyHexInput write bgColor rather than textColor.
		showHexDialog(bgColor, 4);
		alertDialog.cancel();
	}

	private void onBgCancelClicked(AlertDialog alertDialog, View view1) {
		alertDialog.cancel();
	}

	// HEXWATCHER ---------------------------------------------------------------------------------------

	private TextWatcher hexWatcher = new TextWatcher() {

		// previews the typed color while it is valid
		public void onTextChanged(CharSequence c, int start, int before, int count) {

			// A fresh parser runs on every change. Intermediate text that does not parse leaves
			// the swatch at its last valid color.
			ColorParser cp = new ColorParser();
			cp.parseColor(c.toString());
			if (cp.isValid()) {
				hexPreviewView.setBackgroundColor(cp.getColor());
			}

		}

		public void beforeTextChanged(CharSequence c, int start, int count, int after) {
		}

		public void afterTextChanged(Editable c) {
		}
	};
	
	// OTHER --------------------------------------------------------------------------------------------

	private void findViews() {

		// Binds all views of the inflated layout, so it must follow setContentView. It also reads
		// the widget id and finishes early when none was supplied.
		dateText = (TextView)findViewById(R.id.txtDate);
		tempText = (TextView)findViewById(R.id.txtTemp);
		weatherImage = (ImageView)findViewById(R.id.imgWeather);
		clockText = (TextView)findViewById(R.id.txtClock);

		cityText = (TextView)findViewById(R.id.txtCity);
		descText = (TextView)findViewById(R.id.txtDesc);
		date1Text = (TextView)findViewById(R.id.txtDate1);
		image1 = (ImageView)findViewById(R.id.img1);
		temp1Text = (TextView)findViewById(R.id.txtTemp1);

		date2Text = (TextView)findViewById(R.id.txtDate2);
		image2 = (ImageView)findViewById(R.id.img2);
		temp2Text = (TextView)findViewById(R.id.txtTemp2);

		date3Text = (TextView)findViewById(R.id.txtDate3);
		image3 = (ImageView)findViewById(R.id.img3);
		temp3Text = (TextView)findViewById(R.id.txtTemp3);

		date4Text = (TextView)findViewById(R.id.txtDate4);
		image4 = (ImageView)findViewById(R.id.img4);
		temp4Text = (TextView)findViewById(R.id.txtTemp4);

		date5Text = (TextView)findViewById(R.id.txtDate5);
		image5 = (ImageView)findViewById(R.id.img5);
		temp5Text = (TextView)findViewById(R.id.txtTemp5);

		citySelectLayout = (LinearLayout)findViewById(R.id.layoutCitySelect);
		updateText = (TextView)findViewById(R.id.txtUpdate);
		packLayout = (LinearLayout)findViewById(R.id.layoutPack);
		iconPackText = (TextView)findViewById(R.id.txtIconPack);
		imageTypeLayout = (LinearLayout)findViewById(R.id.layoutImgType);
		textColorLayout = (LinearLayout)findViewById(R.id.layoutColorText);
		textColorView = (View)findViewById(R.id.viewColorText);
		bgColorLayout = (LinearLayout)findViewById(R.id.layoutColorBg);
		bgColorView = (View)findViewById(R.id.viewColorBg);

		clockSizeLabel = (TextView)findViewById(R.id.txtSeekbar1);
		citySizeLabel = (TextView)findViewById(R.id.txtSeekbar2);
		tempSizeLabel = (TextView)findViewById(R.id.txtSeekbar3);
		dateSizeLabel = (TextView)findViewById(R.id.txtSeekbar4);
		descSizeLabel = (TextView)findViewById(R.id.txtSeekbar5);
		datesSizeLabel = (TextView)findViewById(R.id.txtSeekbar6);
		tempsSizeLabel = (TextView)findViewById(R.id.txtSeekbar7);
		updateSizeLabel = (TextView)findViewById(R.id.txtSeekbar8);

		clockSeekBar = (SeekBar)findViewById(R.id.seekbarItem1);
		citySeekBar = (SeekBar)findViewById(R.id.seekbarItem2);
		tempSeekBar = (SeekBar)findViewById(R.id.seekbarItem3);
		dateSeekBar = (SeekBar)findViewById(R.id.seekbarItem4);
		descSeekBar = (SeekBar)findViewById(R.id.seekbarItem5);
		datesSeekBar = (SeekBar)findViewById(R.id.seekbarItem6);
		tempsSeekBar = (SeekBar)findViewById(R.id.seekbarItem7);
		updateSeekBar = (SeekBar)findViewById(R.id.seekbarItem8);

		currentSpinner = (Spinner)findViewById(R.id.spinnerItem1);
		dailySpinner = (Spinner)findViewById(R.id.spinnerItem2);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// finish() only schedules the close, so onCreate keeps running through the remaining
		// setup. widgetCancelled is still false, so onDestroy releases nothing in this case.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

	}
	
	/**
	 * Fills every working field from secure preferences. The defaults are white text, a black
	 * background, the pack "smil", size 100 for each text, and an update interval of 10800000 ms,
	 * which is three hours.
	 */
	private void loadSettings() {

		preferences = BaseApplication.getSecurePreferences();

		boolean fullScreen = preferences.getBoolean("fullscreenBool", false);
		lightTheme = preferences.getBoolean("lightThemeBool", false);
		updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);
		packNames = getResources().getStringArray(R.array.weather_icons_pack_name);
		packIdentifiers = getResources().getStringArray(R.array.weather_icons_pack_identificator);
		iconName = preferences.getString("widgetHourlyDailyLargeIconString", "smil");
		textColor = preferences.getInt("widgetHourlyDailyLargeColorTxtString", Color.WHITE);
		bgColor = preferences.getInt("widgetHourlyDailyLargeColorBgString", Color.BLACK);
		bgColorNames = getResources().getStringArray(R.array.widget_back_1_array);
		textColorNames = getResources().getStringArray(R.array.widget_text_1_array);
		position1 = preferences.getInt("widgetHourlyDailyLargePosition1Int", 0);
		position2 = preferences.getInt("widgetHourlyDailyLargePosition2Int", 0);
		clockSize = preferences.getInt("widgetHourlyDailyLargeSize1Int", 100);
		citySize = preferences.getInt("widgetHourlyDailyLargeSize2Int", 100);
		tempSize = preferences.getInt("widgetHourlyDailyLargeSize3Int", 100);
		dateSize = preferences.getInt("widgetHourlyDailyLargeSize4Int", 100);
		descSize = preferences.getInt("widgetHourlyDailyLargeSize5Int", 100);
		datesSize = preferences.getInt("widgetHourlyDailyLargeSize6Int", 100);
		tempsSize = preferences.getInt("widgetHourlyDailyLargeSize7Int", 100);
		updateSize = preferences.getInt("widgetHourlyDailyLargeSize8Int", 100);

		// search index
		for(int i = 0 ; i < packNames.length ; i++) {

			// Linear search for the stored pack. If the identifier is absent, iconIndex keeps 0,
			// so the label shows the first pack name while iconName still holds the stored
			// identifier.
			if(packIdentifiers[i].equals(iconName)) {

				iconIndex = i;
				break;

			}

		}

		// fullscreen
		if (fullScreen) {

			// Applied here, before onCreate inflates its layout.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

		NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
		// The checker's result replaces the stored light-theme flag, so later layout, dialog and
		// menu choices follow whatever applyNightMode returns.
		lightTheme = nightModeChecker.applyNightMode(lightTheme);

	}

	/**
	 * Toolbar menu handler. Accept saves and finishes, generate and default only change fields and
	 * repaint, and the home arrow cancels. It always reports the item as handled.
	 */
	private boolean handleMenuItem(MenuItem item) {

		if(item.getItemId() == R.id.action_accept) {

			// saveSettings runs first so the preferences are committed before the widget is
			// refreshed and the activity finishes.
			saveSettings();
			saveAndFinish();

		} else if(item.getItemId() == R.id.action_generate) {

			// One random index picks a matching text and background pair. For example, with 8
			// names and Math.random() returning 0.4, the index is 3. Math.random() stays below 1,
			// so the index stays within 0 to length minus 1. textColorNames must be at least as
			// long as bgColorNames. The icon pack is drawn independently.
			int i = (int)(Math.random() * bgColorNames.length);
			iconIndex = (int)(Math.random() * packIdentifiers.length);
			iconName = packIdentifiers[iconIndex];
			textColor = Color.parseColor(textColorNames[i]);
			bgColor = Color.parseColor(bgColorNames[i]);

			applyPreview();

		} else if(item.getItemId() == R.id.action_default) {

			iconName = "smil";
			// Resets to white text on black with the smil pack and 100% sizes. The current spinner
			// goes to index 0 and the daily spinner to index 1.
			for(int k = 0 ; k < packIdentifiers.length ; k++) { if(packIdentifiers[k].equals(iconName)) { iconIndex = k; break; } }
			textColor = Color.WHITE;
			bgColor = Color.BLACK;
			position1 = 0;
			position2 = 1;
			clockSize = 100;
			citySize = 100;
			tempSize = 100;
			dateSize = 100;
			descSize = 100;
			datesSize = 100;
			tempsSize = 100;
			updateSize = 100;

			// setProgress fires the seek bar listeners, which refresh the labels; applyPreview
			// then writes the same labels again.
			clockSeekBar.setProgress(100);

			citySeekBar.setProgress(citySize);
			tempSeekBar.setProgress(tempSize);
			dateSeekBar.setProgress(dateSize);
			descSeekBar.setProgress(descSize);
			datesSeekBar.setProgress(datesSize);
			tempsSeekBar.setProgress(tempsSize);
			updateSeekBar.setProgress(updateSize);

			applyPreview();

		}else if(item.getItemId() == android.R.id.home ) {

			widgetCancelled = true;
			finish();

		}

		return true;

	}

	// OPTIONS MENU/ACTION BAR ------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget, menu);
		// The menu resource follows lightTheme, matching the one setupToolbar inflates into the
		// toolbar.
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow counts as cancelling, so onDestroy releases the widget id.
		if (item.getItemId() == android.R.id.home) {

			widgetCancelled = true;
			finish();

		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Completes a successful configuration. It pushes a bare layout to the provider's widgets,
	 * arms a repeating update broadcast carrying this widget id, and returns RESULT_OK so the host
	 * keeps the widget.
	 */
	private void saveAndFinish() {

		// Re-read so the alarm uses the interval stored at the moment of saving.
		updateInterval = preferences.getInt("selectedUpdateIntervalInt", 10800000);

		//Get current widget instance
		ComponentName componentName = new ComponentName( getApplicationContext(), Widget_Hourly_Daily_Large_AppWidgetProvider.class.getName() );
		RemoteViews remViews = new RemoteViews( getPackageName(), R.layout.widget_hourly_daily_large_appwidgetprovider );
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		// The update targets the provider's component, so all of its instances receive this
		// freshly inflated, unfilled RemoteViews.
		appWidgetManager.updateAppWidget(componentName, remViews);

		// Define next update
		Intent updateIntent = new Intent(this, Widget_Hourly_Daily_Large_AppWidgetProvider.class).setAction(Widget_Hourly_Daily_Large_AppWidgetProvider.intentFirstStart).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		// Extras do not count when PendingIntents are matched. With request code 0, every widget
		// id of this provider therefore maps to the same intent identity, and AlarmManager
		// replaces an earlier alarm set with an equal one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, updateIntent, IntentFlags.getFallbackFlags());
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The first trigger time is 5000 ms after the epoch, which is already past, so the first
		// broadcast fires at once. It then repeats every updateInterval ms, for example every
		// three hours with the default.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 5000, updateInterval, pendingIntent);
		Widget_Hourly_Daily_Large_AppWidgetProvider.setAlarm(alarmManager, pendingIntent);

		// Clearing the flag before finish keeps onDestroy from deleting the widget that was just
		// configured.
		widgetCancelled = false;
		Intent intent = new Intent();
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * Both spinners are filled from string-array resources, and their indices are what position1
	 * and position2 store. Reordering those arrays therefore changes the meaning of saved
	 * settings.
	 */
	private void setupSpinners() {

		ArrayAdapter<CharSequence> adapter1;
		ArrayAdapter<CharSequence> adapter2;

		if(lightTheme) {

			adapter1 = ArrayAdapter.createFromResource(this, R.array.widget_current_middle_values, R.layout.white_simple_spinner_item);
			adapter2 = ArrayAdapter.createFromResource(this, R.array.widget_daily_values, R.layout.white_simple_spinner_item);
			// Specify the layout to use when the list of choices appears
			adapter1.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
			adapter2.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);

		} else {

			adapter1 = ArrayAdapter.createFromResource(this, R.array.widget_current_middle_values, R.layout.simple_spinner_item);
			adapter2 = ArrayAdapter.createFromResource(this, R.array.widget_daily_values, R.layout.simple_spinner_item);
			// Specify the layout to use when the list of choices appears
			adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			adapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		}

	    // Apply the adapter to the spinner
		currentSpinner.setAdapter(adapter1);
		// The adapters must be in place before applyPreview calls setSelection on these spinners.
		dailySpinner.setAdapter(adapter2);

	}

	/**
	 * Installs the toolbar as the action bar and routes its menu clicks to handleMenuItem. The
	 * home arrow is enabled so that selecting it cancels the configuration.
	 */
	private void setupToolbar() {

		Toolbar toolbar = findViewById(R.id.myToolbar);
		toolbar.setTitle(getApplicationContext().getResources().getString(R.string.widget_settings));

		toolbar.inflateMenu(lightTheme ? R.menu.menu_widget_white : R.menu.menu_widget);

		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

		}

		toolbar.setOnMenuItemClickListener((MenuItem item) -> handleMenuItem(item));

	}

	/**
	 * Repaints the preview purely from the fields, so it can follow any change. It requires
	 * findViews and setupSpinners to have run.
	 */
	private void applyPreview() {

		cityText.setTextColor(textColor);
		descText.setTextColor(textColor);

		tempText.setTextColor(textColor);
		temp1Text.setTextColor(textColor);
		temp2Text.setTextColor(textColor);
		temp3Text.setTextColor(textColor);
		temp4Text.setTextColor(textColor);
		temp5Text.setTextColor(textColor);

		dateText.setTextColor(textColor);
		date1Text.setTextColor(textColor);
		date2Text.setTextColor(textColor);
		date3Text.setTextColor(textColor);
		date4Text.setTextColor(textColor);
		date5Text.setTextColor(textColor);

		updateText.setTextColor(textColor);
		clockText.setTextColor(textColor);

		clockSizeLabel.setText(getResources().getString(R.string.widget_size_clock)+ " " + clockSize + "%");
		citySizeLabel.setText(getResources().getString(R.string.widget_size_city)+ " " + citySize + "%");
		tempSizeLabel.setText(getResources().getString(R.string.widget_size_temp)+ " " + tempSize + "%");
		dateSizeLabel.setText(getResources().getString(R.string.widget_size_date)+ " " + dateSize + "%");
		descSizeLabel.setText(getResources().getString(R.string.widget_size_desc)+ " " + descSize + "%");
		datesSizeLabel.setText(getResources().getString(R.string.widget_size_dates)+ " " + datesSize + "%");
		tempsSizeLabel.setText(getResources().getString(R.string.widget_size_temps)+ " " + tempsSize + "%");
		updateSizeLabel.setText(getResources().getString(R.string.widget_size_update)+ " " + updateSize + "%");

		// Each icon is resolved in two steps: a string named pack_N yields an icon name, then a
		// drawable named pack_ plus that name is looked up. For example, with the pack smil and a
		// string smil_4 holding some value V, image1 gets the drawable smil_V. The slots 1, 4, 7,
		// 15, 20 and 25 are fixed samples.
		int id = getResources().getIdentifier(iconName + "_" + 1, "string", getPackageName());
		int preview_id1 = getResources().getIdentifier(iconName + "_" + 4, "string", getPackageName());
		int preview_id2 = getResources().getIdentifier(iconName + "_" + 7, "string", getPackageName());
		int preview_id3 = getResources().getIdentifier(iconName + "_" + 15, "string", getPackageName());
		int preview_id4 = getResources().getIdentifier(iconName + "_" + 20, "string", getPackageName());
		int preview_id5 = getResources().getIdentifier(iconName + "_" + 25, "string", getPackageName());

		// getIdentifier returns 0 for a missing name, and getString(0) throws
		// Resources.NotFoundException, so every pack must define all six sample strings.
		String name = getResources().getString(id);
		String preview_name1 = getResources().getString(preview_id1);
		String preview_name2 = getResources().getString(preview_id2);
		String preview_name3 = getResources().getString(preview_id3);
		String preview_name4 = getResources().getString(preview_id4);
		String preview_name5 = getResources().getString(preview_id5);

		int src = getResources().getIdentifier(iconName + "_" + name, "drawable", getPackageName());
		int src1 = getResources().getIdentifier(iconName + "_" + preview_name1, "drawable", getPackageName());
		int src2 = getResources().getIdentifier(iconName + "_" + preview_name2, "drawable", getPackageName());
		int src3 = getResources().getIdentifier(iconName + "_" + preview_name3, "drawable", getPackageName());
		int src4 = getResources().getIdentifier(iconName + "_" + preview_name4, "drawable", getPackageName());
		int src5 = getResources().getIdentifier(iconName + "_" + preview_name5, "drawable", getPackageName());

		weatherImage.setImageResource(src);
		image1.setImageResource(src1);
		image2.setImageResource(src2);
		image3.setImageResource(src3);
		image4.setImageResource(src4);
		image5.setImageResource(src5);
		// iconIndex must be a valid index into packNames here.
		iconPackText.setText(packNames[iconIndex]);

		bgColorView.setBackgroundColor(bgColor);
		textColorView.setBackgroundColor(textColor);
		// Selections come from the fields, so the reset action and the generator also move the
		// spinners.
		currentSpinner.setSelection(position1);
		dailySpinner.setSelection(position2);

	}

	/**
	 * Shows the device wallpaper behind the preview only when the storage read permission is
	 * granted. Otherwise, or if setting the drawable throws, the image view is removed from the
	 * layout.
	 */
	private void loadWallpaper() {

		ImageView imgWallpaper = (ImageView)findViewById(R.id.imgWallpaper);

		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			Drawable wallpaperDrawable = wallpaperManager.getDrawable();
			try {

				imgWallpaper.setImageDrawable(wallpaperDrawable);

			} catch(Exception e) {

				imgWallpaper.setVisibility(View.GONE);

			}

		} else {

			imgWallpaper.setVisibility(View.GONE);

		}

	}
	
	private void saveSettings() {

		// Writes the working fields back under the same keys loadSettings reads. The background
		// type key is absent because its dialog already committed it.
		editor = preferences.edit();
		editor.putString("widgetHourlyDailyLargeIconString", iconName);
		editor.putInt("widgetHourlyDailyLargeColorTxtString", textColor);
    	editor.putInt("widgetHourlyDailyLargeColorBgString", bgColor);
    	editor.putInt("widgetHourlyDailyLargePosition1Int", position1);
    	editor.putInt("widgetHourlyDailyLargePosition2Int", position2);
    	editor.putInt("widgetHourlyDailyLargeSize1Int", clockSize);
    	editor.putInt("widgetHourlyDailyLargeSize2Int", citySize);
    	editor.putInt("widgetHourlyDailyLargeSize3Int", tempSize);
    	editor.putInt("widgetHourlyDailyLargeSize4Int", dateSize);
    	editor.putInt("widgetHourlyDailyLargeSize5Int", descSize);
    	editor.putInt("widgetHourlyDailyLargeSize6Int", datesSize);
    	editor.putInt("widgetHourlyDailyLargeSize7Int", tempsSize);
    	editor.putInt("widgetHourlyDailyLargeSize8Int", updateSize);
		editor.commit();

	}

	// releases the widget id from the host
	public void deleteAppWidget()
	{
		// Creates a host using widgetId as the host id and deletes that same widget id through it.
		// onDestroy calls this only when the configuration was abandoned.
		AppWidgetHost mAppWidgetHost = new AppWidgetHost(this, widgetId);
		mAppWidgetHost.deleteAppWidgetId(widgetId);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back counts as abandoning, so onDestroy deletes the widget id.
		widgetCancelled = true;
		super.onBackPressed();
		
	}
	
	/**
	 * Order matters here. loadSettings sets lightTheme, which selects the theme and layout, and
	 * setTheme comes before setContentView. findViews needs the layout, and the listeners exist
	 * before the seek bars are moved so their labels update. RESULT_CANCELED is set up front so
	 * that any exit other than accept tells the host the widget was not configured.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadSettings();
		setResult(RESULT_CANCELED);

		if(lightTheme) {

			setTheme(R.style.AppTheme_white);
			setContentView(R.layout.white_widget_hourly_daily_large_sett);

		} else {

			setTheme(R.style.AppTheme);
			setContentView(R.layout.widget_hourly_daily_large_sett);

		}

		setupToolbar();
		findViews();
		setupSpinners();
		initListeners();
		applyPreview();
		loadWallpaper();

		// Moving the bars here fires their listeners, which write the size fields again and
		// refresh the labels.
		clockSeekBar.setProgress(clockSize);

		citySeekBar.setProgress(citySize);
		tempSeekBar.setProgress(tempSize);
		dateSeekBar.setProgress(dateSize);
		descSeekBar.setProgress(descSize);
		datesSeekBar.setProgress(datesSize);
		tempsSeekBar.setProgress(tempsSize);
		updateSeekBar.setProgress(updateSize);
		
	}
	
	@Override
	public void onDestroy() {
		
		// Releases the widget id only when the screen was left by back or the home arrow, because
		// a successful save clears the flag first.
		if(widgetCancelled) {
			
			deleteAppWidget();
			
		}
		
		super.onDestroy();
		
	}
	
}
