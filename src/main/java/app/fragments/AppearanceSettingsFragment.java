/*
 * Builds and runs the dialogs of an appearance settings screen, all inside one fragment. A size
 * dialog shows three seek bars and three color swatches for the current, hourly and daily
 * sections, and it writes each percentage to preferences while the bar moves. Each swatch opens a
 * color picker dialog whose OK button stores the chosen color in a field and in preferences, then
 * repaints the swatch. A feedback dialog sends the typed text through a share intent, and a helper
 * flips a checkbox or restores it from a boolean preference. The inherited preferences and editor
 * are shared by all of these, `whiteTheme` picks each dialog's layout, and the size and color
 * fields must hold their stored values before `showSizeDialog` runs.
 */
package app.fragments;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import talravex.jan.UNIWeather.R;

/**
 * Dialog state is kept in public fields. The dialogs never read sizes or colors from preferences,
 * so the starting values for each control come from these fields.
 */
public class AppearanceSettingsFragment extends BaseFragment {

    public View rootView;

    public RelativeLayout rowPanelZ0;
    public LinearLayout groupLayoutZ0;
    public LinearLayout groupLayoutZ1;
    public TextView labelZ1;
    public int settingZ2;
    public String[] optionLabelsZ2;
    public String[] optionLabelsZ3;
    public RelativeLayout rowPanelA0;
    public LinearLayout groupLayoutA1;
    public LinearLayout sectionLayoutA1;
    public int settingA2;
    public TextView labelA2;
    public String[] optionLabelsA3;
    public boolean flagA3;
    public RelativeLayout rowPanelB0;
    public LinearLayout groupLayoutB1;
    public LinearLayout sectionLayoutB1;
    public int settingB2;
    public TextView labelB2;
    public String[] optionLabelsB3;
    public boolean flagB3;
    public RelativeLayout rowPanelC0;
    public LinearLayout groupLayoutC1;
    public LinearLayout sectionLayoutC1;
    public int settingC2;
    public TextView labelC2;
    public String[] optionLabelsC3;
    public boolean flagC3;
    public RelativeLayout rowPanelD0;
    public LinearLayout groupLayoutD1;
    public CheckBox checkBoxD1;
    public int settingD2;
    public TextView labelD2;
    public String[] optionLabelsD3;
    public RelativeLayout rowPanelE0;
    public LinearLayout groupLayoutE1;
    public CheckBox checkBoxE1;
    public int settingE2;
    public TextView labelE2;
    public String[] optionLabelsE3;
    public boolean flagE3;
    public RelativeLayout rowPanelF0;
    public LinearLayout groupLayoutF1;
    public CheckBox checkBoxF1;
    public int settingF2;
    public TextView labelF2;
    public String[] optionLabelsF3;
    public boolean flagF3;
    public RelativeLayout rowPanelG0;
    public LinearLayout groupLayoutG1;
    public CheckBox checkBoxG1;
    public int settingG2;
    public TextView labelG2;
    public String[] optionLabelsG3;
    public boolean flagG3;
    public RelativeLayout rowPanelH0;
    public LinearLayout groupLayoutH1;
    public CheckBox checkBoxH1;
    public int settingH2;
    public TextView labelH2;
    public String[] optionLabelsH3;
    public boolean flagH3;
    public RelativeLayout rowPanelI0;
    public LinearLayout groupLayoutI1;
    public CheckBox checkBoxI1;
    public int settingI2;
    public TextView labelI2;
    public String[] optionLabelsI3;
    public boolean flagI3;
    public RelativeLayout rowPanelJ0;
    public LinearLayout groupLayoutJ1;
    public int settingJ2;
    public TextView labelJ2;
    public String[] optionLabelsJ3;
    public boolean flagJ3;
    public CheckBox checkBoxJ1;
    public RelativeLayout rowPanelK0;
    public LinearLayout groupLayoutK1;
    public CheckBox checkBoxK1;
    public int settingK2;
    public TextView labelK2;
    public String[] optionLabelsK3;
    public RelativeLayout rowPanelL0;
    public LinearLayout groupLayoutL1;
    public CheckBox checkBoxL1;
    public int settingL2;
    public TextView labelL2;
    public String[] optionLabelsL3;
    public RelativeLayout rowPanelM0;
    public LinearLayout groupLayoutM1;
    public CheckBox checkBoxM1;
    public int settingM2;
    public TextView labelM2;
    public String[] optionLabelsM3;
    public LinearLayout groupLayoutN0;
    public LinearLayout groupLayoutN1;
    public CheckBox checkBoxN1;
    public int settingN2;
    public String[] optionLabelsN3;
    public LinearLayout groupLayoutO0;
    public LinearLayout groupLayoutO1;
    public CheckBox checkBoxO1;
    public String[] optionLabelsO3;
    public LinearLayout groupLayoutP0;
    public LinearLayout groupLayoutP1;
    public CheckBox checkBoxP1;
    public String[] optionLabelsP3;
    public LinearLayout groupLayoutQ0;
    public LinearLayout groupLayoutQ1;
    public CheckBox checkBoxQ1;
    public LinearLayout groupLayoutR0;
    public LinearLayout groupLayoutR1;
    public CheckBox checkBoxR1;
    public int settingR2;
    public String[] optionLabelsR3;
    public LinearLayout groupLayoutS0;
    public LinearLayout groupLayoutS1;
    public CheckBox checkBoxS1;
    public int settingS2;
    public String[] optionLabelsS3;
    public RelativeLayout rowPanelT0;
    public LinearLayout groupLayoutT0;
    public LinearLayout groupLayoutT1;
    public CheckBox checkBoxT1;
    public int settingT2;
    public String[] optionLabelsT3;
    public RelativeLayout rowPanelU0;
    public LinearLayout groupLayoutU0;
    public LinearLayout groupLayoutU1;
    public CheckBox checkBoxU1;
    public String[] optionLabelsU3;
    public RelativeLayout rowPanelV0;
    public LinearLayout groupLayoutV0;
    public LinearLayout groupLayoutV1;
    public CheckBox checkBoxV1;
    public String[] optionLabelsV3;
    public RelativeLayout rowPanelW0;
    public LinearLayout groupLayoutW0;
    public LinearLayout groupLayoutW1;
    public TextView labelW1;
    public int settingW2;
    public String[] optionLabelsW3;
    public RelativeLayout rowPanelX0;
    public LinearLayout groupLayoutX0;
    public LinearLayout groupLayoutX1;
    public TextView labelX1;
    public int settingX2;
    public String[] optionLabelsX2;
    public String[] optionLabelsX3;
    public RelativeLayout rowPanelY0;
    public LinearLayout groupLayoutY0;
    public LinearLayout groupLayoutY1;
    public TextView labelY1;
    public int settingY2;
    public String[] optionLabelsY2;
    public String[] optionLabelsY3;

    /**
     * Read each time a dialog is inflated to choose between the white and default layout variants,
     * so a change only shows on the next dialog opened.
     */
    public boolean whiteTheme;

    public AsyncTask<String, Integer, String> loadTask;

    public AsyncTask<String, Void, String> saveTask;

    public ArrayList<String> colorNameListN2;

    public ArrayList<String> colorNameListO2;

    public ArrayList<String> colorNameListP2;

    public ArrayList<String> colorNameListQ2;



    /**
     * Starting progress for the three seek bars in `showSizeDialog`. The seek bar listeners write
     * preferences only and never these fields, so these fields keep whatever value was last
     * assigned to them.
     */
    public int currentSize;
    public int hourlySize;
    public int dailySize;
    /**
     * ARGB colors, alpha included, that seed the size dialog swatches and the pickers. Each save
     * method updates its field together with the preference, so a picker reopened later starts
     * from the last saved color.
     */
    public int currentColor;
    public int dailyColor;
    public int hourlyColor;

    /**
     * Indexed by the `i` passed to `showFeedbackDialog`. `i` must be a valid index, or the title
     * lookup throws before the dialog is shown.
     */
    public String[] feedbackTitles;

    public int[] colorSwatchesK3;

    public int[] colorSwatchesL3;

    public String titleCurrentKey;

    public String titleHourlyKey;

    public String titleDailyKey;

    public String valueCurrentKey;

    public String valueDailyKey;


    private void sendFeedbackEmail(EditText editText, int i, AlertDialog alertDialog, View view) {
        // Text is sent only when it has at least two characters: "ok" is sent, while "a" or an
        // empty box skips straight to closing the dialog.
        if (editText.length() > 1) {
            try {
                                final Intent intent = new Intent("android.intent.action.SEND");

                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.EMAIL", new String[] { "feedback@mail.example" });
                // The subject is the app name, a space, then the installed versionName.
                // `getPackageInfo` can throw, and that lands in the catch below like any other
                // failure.
                intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name) + (" ") + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
                // The body is the dialog's title for `i`, a space, then the user's text. For
                // example, title "Idea" and text "dark mode" give "Idea dark mode".
                intent.putExtra("android.intent.extra.TEXT", feedbackTitles[i] + (" ") + editText.getText().toString());
                // This throws when no activity handles the SEND action. The catch turns that into
                // an error toast and leaves the dialog open.
                startActivity(intent);
            } catch (Exception e) {
                showToast(R.string.toast_error);
                return;
            }
        }
        // This runs on every path except a failed send, which keeps the dialog and its text open,
        // so a short text still closes the dialog after OK.
        alertDialog.cancel();
    }

    /**
     * Closes the feedback dialog without sending, which discards the typed text. It is static
     * because it only touches the dialog it is given.
     */
    private static void cancelFeedbackDialog(AlertDialog alertDialog, View view) {
        alertDialog.cancel();
    }

    /**
     * `view` is the daily swatch in the size dialog that gets repainted on OK, and `view2` is the
     * clicked view passed through from the listener. The old panel keeps the starting color while
     * the new panel follows the picker, so the user can compare them before saving.
     */
    private void showDailyColorDialog(View view, View view2) {
        View inflate = LayoutInflater.from(getContext()).inflate(whiteTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inflate);
        final TextView textView = (TextView) inflate.findViewById(R.id.txtTitle);
        final Button button = (Button) inflate.findViewById(R.id.btnCancel);
        final Button button2 = (Button) inflate.findViewById(R.id.btnHex);
        final Button button3 = (Button) inflate.findViewById(R.id.btnOk);
        final ColorPickerView colorPickerView = (ColorPickerView) inflate.findViewById(R.id.color_picker_view);
        final ColorPanelView colorPanelView = (ColorPanelView) inflate.findViewById(R.id.color_panel_old);
        final ColorPanelView colorPanelView2 = (ColorPanelView) inflate.findViewById(R.id.color_panel_new);
        builder.setCancelable(true);
        AlertDialog create = builder.create();
        create.show();
        final AlertDialog alertDialog = create;
        final View view3 = view;
        textView.setText(getResources().getString(R.string.menu_14days));
        int dailyColor = this.dailyColor;
        colorPanelView.setColor(dailyColor);
        colorPickerView.setColor(dailyColor, true);
        // The alpha slider is shown, so the stored int can carry transparency as well as RGB.
        colorPickerView.setAlphaSliderVisible(true);
        // Every picker change is mirrored into the "new" panel. Nothing is saved until OK is
        // pressed.
        colorPickerView.setOnColorChangedListener(colorPanelView2::setColor);
        button3.setOnClickListener(v -> saveDailyColor(colorPickerView, view3, alertDialog, v));
        // The hex entry button is hidden, so the color can only be chosen with the picker itself.
        button2.setVisibility(View.GONE);
        button.setOnClickListener(v -> cancelDailyColorDialog(alertDialog, v));
    }

    /**
     * The size dialog's OK button closes it through this method. No values are applied here
     * because each seek bar has already committed its own value.
     */
    private static void cancelSizeDialog(AlertDialog alertDialog, View view) {
        alertDialog.cancel();
    }

    /**
     * Runs on the picker's OK. It takes the picked color, paints the swatch passed in as `view`,
     * then updates the field and "colorCurrentInt". The dialog is cancelled last, after the
     * commit, so the value is already stored when the dialog goes away.
     */
    private void saveCurrentColor(ColorPickerView colorPickerView, View view, AlertDialog alertDialog, View view2) {
        int color = colorPickerView.getColor();
        view.setBackgroundColor(color);
        currentColor = color;
        editor = preferences.edit();
        editor.putInt("colorCurrentInt", currentColor);
        // `commit` writes synchronously on the calling thread and returns only after the
        // preference is persisted.
        editor.commit();
        alertDialog.cancel();
    }

    /**
     * Closes the current-color picker, leaving the field, the preference and the swatch as they
     * were.
     */
    private static void cancelCurrentColorDialog(AlertDialog alertDialog, View view) {
        alertDialog.cancel();
    }

    /**
     * Works like the daily picker but is titled with the current-section string and seeded from
     * `currentColor`. OK routes to `saveCurrentColor` with the swatch captured as `view3`.
     */
    private void showCurrentColorDialog(View view, View view2) {
        View inflate = LayoutInflater.from(getContext()).inflate(whiteTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inflate);
        final TextView textView = (TextView) inflate.findViewById(R.id.txtTitle);
        final Button button = (Button) inflate.findViewById(R.id.btnCancel);
        final Button button2 = (Button) inflate.findViewById(R.id.btnHex);
        final Button button3 = (Button) inflate.findViewById(R.id.btnOk);
        final ColorPickerView colorPickerView = (ColorPickerView) inflate.findViewById(R.id.color_picker_view);
        final ColorPanelView colorPanelView = (ColorPanelView) inflate.findViewById(R.id.color_panel_old);
        final ColorPanelView colorPanelView2 = (ColorPanelView) inflate.findViewById(R.id.color_panel_new);
        builder.setCancelable(true);
        AlertDialog create = builder.create();
        create.show();
        final AlertDialog alertDialog = create;
        final View view3 = view;
        textView.setText(getResources().getString(R.string.menu_current));
        int currentColor = this.currentColor;
        colorPanelView.setColor(currentColor);
        colorPickerView.setColor(currentColor, true);
        colorPickerView.setAlphaSliderVisible(true);
        colorPickerView.setOnColorChangedListener(colorPanelView2::setColor);
        button3.setOnClickListener(v -> saveCurrentColor(colorPickerView, view3, alertDialog, v));
        button2.setVisibility(View.GONE);
        button.setOnClickListener(v -> cancelCurrentColorDialog(alertDialog, v));
    }

    /**
     * Runs on the hourly picker's OK. It paints the hourly swatch and stores the color in
     * `hourlyColor` and "colorHourlyInt" before closing the dialog.
     */
    private void saveHourlyColor(ColorPickerView colorPickerView, View view, AlertDialog alertDialog, View view2) {
        int color = colorPickerView.getColor();
        view.setBackgroundColor(color);
        hourlyColor = color;
        editor = preferences.edit();
        editor.putInt("colorHourlyInt", hourlyColor);
        editor.commit();
        alertDialog.cancel();
    }

    /**
     * Closes the hourly picker without changing any stored color.
     */
    private static void cancelHourlyColorDialog(AlertDialog alertDialog, View view) {
        alertDialog.cancel();
    }

    /**
     * The hourly picker uses the 5-day title and starts from `hourlyColor`. Otherwise it is built
     * the same way as the other two pickers.
     */
    private void showHourlyColorDialog(View view, View view2) {
        View inflate = LayoutInflater.from(getContext()).inflate(whiteTheme ? R.layout.white_dialog_color_picker : R.layout.dialog_color_picker, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inflate);
        final TextView textView = (TextView) inflate.findViewById(R.id.txtTitle);
        final Button button = (Button) inflate.findViewById(R.id.btnCancel);
        final Button button2 = (Button) inflate.findViewById(R.id.btnHex);
        final Button button3 = (Button) inflate.findViewById(R.id.btnOk);
        final ColorPickerView colorPickerView = (ColorPickerView) inflate.findViewById(R.id.color_picker_view);
        final ColorPanelView colorPanelView = (ColorPanelView) inflate.findViewById(R.id.color_panel_old);
        final ColorPanelView colorPanelView2 = (ColorPanelView) inflate.findViewById(R.id.color_panel_new);
        builder.setCancelable(true);
        AlertDialog create = builder.create();
        create.show();
        final AlertDialog alertDialog = create;
        final View view3 = view;
        textView.setText(getResources().getString(R.string.menu_5days));
        int hourlyColor = this.hourlyColor;
        colorPanelView.setColor(hourlyColor);
        colorPickerView.setColor(hourlyColor, true);
        colorPickerView.setAlphaSliderVisible(true);
        colorPickerView.setOnColorChangedListener(colorPanelView2::setColor);
        button3.setOnClickListener(v -> saveHourlyColor(colorPickerView, view3, alertDialog, v));
        button2.setVisibility(View.GONE);
        button.setOnClickListener(v -> cancelHourlyColorDialog(alertDialog, v));
    }

    /**
     * Saves the daily picker's color into `dailyColor` and "colorDailyInt" after repainting the
     * daily swatch, then closes the dialog.
     */
    private void saveDailyColor(ColorPickerView colorPickerView, View view, AlertDialog alertDialog, View view2) {
        int color = colorPickerView.getColor();
        view.setBackgroundColor(color);
        dailyColor = color;
        editor = preferences.edit();
        editor.putInt("colorDailyInt", dailyColor);
        editor.commit();
        alertDialog.cancel();
    }

    /**
     * Closes the daily picker without changing any stored color.
     */
    private static void cancelDailyColorDialog(AlertDialog alertDialog, View view) {
        alertDialog.cancel();
    }

    /**
     * Opens a text dialog titled with `feedbackTitles[i]`. OK hands the text and the same `i` to
     * `sendFeedbackEmail`, which sends it only when the text is long enough. Cancel, back or an
     * outside tap close the dialog without sending.
     */
    public void showFeedbackDialog(int i) {
        View inflate = LayoutInflater.from(getContext()).inflate(whiteTheme ? R.layout.dialog_ideas_edit_white : R.layout.dialog_ideas_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inflate);
        final Button button = (Button) inflate.findViewById(R.id.btnCancel);
        final Button button2 = (Button) inflate.findViewById(R.id.btnOk);
        final EditText editText = (EditText) inflate.findViewById(R.id.edittxtText);
        ((TextView) inflate.findViewById(R.id.txtTitle)).setText(feedbackTitles[i]);
        builder.setCancelable(true);
        AlertDialog create = builder.create();
        create.show();
        final AlertDialog alertDialog = create;
        button2.setOnClickListener(v -> sendFeedbackEmail(editText, i, alertDialog, v));
        button.setOnClickListener(v -> cancelFeedbackDialog(alertDialog, v));
    }

    /**
     * Shows three seek bars with labels and color swatches for the current, hourly and daily
     * sections. Sizes are saved live as the bars move, and colors are saved by the picker dialogs
     * that the swatches open.
     */
    public void showSizeDialog() {
        View inflate = LayoutInflater.from(getContext()).inflate(whiteTheme ? R.layout.dialog_size_white : R.layout.dialog_size, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inflate);
        final SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.seekbarCurrent);
        final SeekBar seekBar2 = (SeekBar) inflate.findViewById(R.id.seekbarHourly);
        final SeekBar seekBar3 = (SeekBar) inflate.findViewById(R.id.seekbarDaily);
        final TextView textView = (TextView) inflate.findViewById(R.id.txtCurrent);
        final TextView textView2 = (TextView) inflate.findViewById(R.id.txtHourly);
        final TextView textView3 = (TextView) inflate.findViewById(R.id.txtDaily);
        // These lookups are not in section order: `findViewById2` is the daily swatch and
        // `findViewById3` is the hourly swatch. The color and click wiring below follows that same
        // pairing.
        final View findViewById = inflate.findViewById(R.id.viewColorCurrent);
        final View findViewById2 = inflate.findViewById(R.id.viewColorDaily);
        final View findViewById3 = inflate.findViewById(R.id.viewColorHourly);
        final String string = getString(R.string.menu_current);
        final String string2 = getString(R.string.menu_5days);
        final String string3 = getString(R.string.menu_14days);
        final Button button = (Button) inflate.findViewById(R.id.btnOk);
        builder.setCancelable(true);
        AlertDialog create = builder.create();
        create.show();
        final AlertDialog alertDialog = create;
        // Progress is set before the listeners are attached, so this initial load does not trigger
        // preference writes. If a stored value is above the bar's max, the bar clamps it, and the
        // label then shows the clamped number.
        seekBar.setProgress(currentSize);
        seekBar2.setProgress(hourlySize);
        seekBar3.setProgress(dailySize);
        // The label is the section name, " - ", the progress value, then "%". A progress of 80
        // gives "<current title> - 80%".
        textView.setText(string + (" - ") + seekBar.getProgress() + ("%"));
        textView2.setText(string2 + (" - ") + seekBar2.getProgress() + ("%"));
        textView3.setText(string3 + (" - ") + seekBar3.getProgress() + ("%"));
        findViewById.setBackgroundColor(currentColor);
        findViewById2.setBackgroundColor(dailyColor);
        findViewById3.setBackgroundColor(hourlyColor);
        // Each swatch passes itself to its picker so that a saved color repaints this exact view
        // while the size dialog stays open.
        findViewById.setOnClickListener(v -> showCurrentColorDialog(findViewById, v));
        findViewById3.setOnClickListener(v -> showHourlyColorDialog(findViewById3, v));
        findViewById2.setOnClickListener(v -> showDailyColorDialog(findViewById2, v));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // This fires for every progress step, from touch or code alike, and the `z` flag is
            // ignored. Each step commits "sizeCurrentInt", so a drag from 50 to 60 makes ten
            // synchronous writes.
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                textView.setText(string + (" - ") + i + ("%"));
                editor = preferences.edit();
                editor.putInt("sizeCurrentInt", i);
                editor.commit();
            }
        });
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Same live update and commit for the hourly bar, under the key "sizeHourlyInt".
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                TextView textView = textView2;
                textView.setText(string2 + (" - ") + i + ("%"));
                editor = preferences.edit();
                editor.putInt("sizeHourlyInt", i);
                editor.commit();
            }
        });
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Same live update and commit for the daily bar, under the key "sizeDailyInt".
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                TextView textView = textView3;
                textView.setText(string3 + (" - ") + i + ("%"));
                editor = preferences.edit();
                editor.putInt("sizeDailyInt", i);
                editor.commit();
            }
        });
        // OK only closes the dialog because every change is already stored. Leaving by back or an
        // outside tap keeps the changes too.
        button.setOnClickListener(v -> cancelSizeDialog(alertDialog, v));
    }

    // Flips the box when z is set, otherwise loads the stored value (default z2); then saves it.
    public void toggleSetting(CheckBox checkBox, String key, boolean toggle, boolean defaultValue) {
        boolean checked;
        if (toggle) {
            // In toggle mode the new value is the inverse of what the box shows now, and the
            // stored preference is not consulted.
            if (!checkBox.isChecked()) {
                checked = true;
            } else {
                checked = false;
            }
        } else {
            // When the key is missing, `defaultValue` is used. For example, a missing key with
            // `defaultValue` true and `toggle` false checks the box and stores true.
            checked = preferences.getBoolean(key, defaultValue);
        }
        checkBox.setChecked(checked);
        // The value is written back on both paths, so a plain load also persists the default the
        // first time the key is read.
        editor = preferences.edit();
        editor.putBoolean(key, checked);
        editor.commit();
    }

}
