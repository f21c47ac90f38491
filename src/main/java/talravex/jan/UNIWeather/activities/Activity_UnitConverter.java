/*
 * Implements a unit-converter screen with an on-screen keypad. The digit, comma, sign, backspace
 * and clear buttons edit an input text view, and most edits end in updateResult, which writes the
 * converted value into an output text view. The category in selectedUnit indexes two parallel
 * resource-id arrays built in loadSharedPreferences: one supplies the spinner labels and one
 * supplies per-unit factor strings. setupSpinners loads both for the current category, and the
 * toolbar's unit dialog changes the category and reruns it. Temperature (category 0) and the
 * number-system category (14) have their own code, while every other category scales through the
 * factors. onCreate must load preferences and set the layout before looking up views, and only
 * then build the spinners and listeners.
 */
package talravex.jan.UNIWeather.activities;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.RadioListAdapter;

import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * The text "-" in both text views works as the empty placeholder. The clear actions write it, and
 * Prida replaces it instead of appending to it.
 */
public class Activity_UnitConverter extends BaseActivity {

    //Komponenty
    private TextView inputText;
    /**
     * outputText is written only by code: by updateResult, by the clear and backspace actions, and
     * by the swap button.
     */
    private TextView outputText;
    /**
     * Both spinners get the same adapter, so a position in either one indexes the same label list
     * and the same entry of unitValues.
     */
    private Spinner inputSpinner;
    private Spinner outputSpinner;
    private Button zeroButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private Button deleteButton;
    private Button commaButton;
    private Button plusMinusButton;
    /**
     * The image buttons do three things: remove drops the last input character, change swaps input
     * and output, and exit finishes the activity.
     */
    private ImageButton removeButton;
    private ImageButton changeButton;
    private ImageButton exitButton;

    //Priznak rychleho spustenia
    private boolean jeRychleSpustenie = true;

    //Typ jednotky a hodnota
    private String[] unitNames;
    /**
     * Holds the factor strings of the current category. They are parsed with Double.parseDouble on
     * every generic conversion, and setupSpinners reloads them whenever selectedUnit changes.
     */
    private String[] unitValues;
    /**
     * unitLabels and unitValues2 are parallel arrays, so each position must name the labels and
     * the values of the same category. That position must also match the row order of unitNames in
     * the category dialog, because the chosen row becomes the index into both arrays.
     */
    private Integer[] unitLabels;
    private Integer[] unitValues2;

    //Puvodne vybrana jednotka
    private int selectedUnit;


    //Metoda, ktora prida z parametra string
    private void Prida(String str){
        //Inicializujem string
        String text = inputText.getText().toString();
        //Ak je hodnota '-'
        if(text.length() == 1 && text.contains("-"))
        {
            //Priradim hodnotu
            inputText.setText(str);
        }
        else{
            //Prida do input looku
            inputText.setText(inputText.getText().toString() + str);
        }

        // Every digit and the comma pass through here, and the result is recomputed after each
        // one. For example, with the placeholder "-", pressing 7 gives "7", and pressing 5 next
        // gives "75".
        updateResult();
    }

    //Konverzia stupnov kde kelvin je vychodzi
    private double convertTemperature(double with, int unit){
        // Maps a value at the given spinner position to Kelvin. Position 0 passes through and 1
        // adds 273.15. Position 2 applies (x-32)*5/9+273.15, so 212 gives 373.15. Position 3
        // applies 1.25x+273.15, so 80 gives 373.15. Position 4 divides by 1.8, so 671.67 gives
        // 373.15. Any other position is returned unchanged.
        switch(unit){
            case 0: return with;
            case 1: return 1 * with + 273.15;
            case 2: return (with - 32) * 5 / 9 + 273.15;
            case 3: return 1.25 * with + 273.15;
            case 4: return with / 1.8;
            default: return with;
        }
    }

    //AKG by sa malo spustit pri zmene jednotiek
    private void updateResult(){
        //Ziskanie hodnot zo spinerov
        int indexIn = inputSpinner.getSelectedItemPosition();
        // These positions feed convertTemperature and the generic factor branch; the number-system
        // branch reads the spinner positions again itself.
        int indexOut = outputSpinner.getSelectedItemPosition();

        //Priprava vstupneho double
        String inputString = inputText.getText() + "";
        // Normalizes the text: a decimal comma becomes a dot, and the "- " prefix from the sign
        // button closes up, so "- 3,5" becomes "-3.5". For any category other than 0 and 14, this
        // value is divided by the input unit's factor and multiplied by the output unit's factor.
        // With factors "1" and "1000", an input of 2 gives 2000.0.
        inputString = inputString.replace(",", ".").replace(" ", "");

        //Try - skusi to naplnit
        try {
            //Vysledok zavisi na jednotke
            //Ciselna sustava
            if(selectedUnit == 14){
                //Co je vybrane
                int indexIN = inputSpinner.getSelectedItemPosition();
                // Positions 0, 1 and 2 are parsed as base 2, 10 and 16 through the radix argument.
                // This branch uses the raw text, not the normalized string, so a comma or the "- "
                // prefix makes the parse throw. Each pair has its own try, so a bad input shows
                // the wrong-input message instead of reaching the outer catch.
                int indexOUT = outputSpinner.getSelectedItemPosition();
                //Ak je to rovnake plati rovnka podobnost
                if((indexIN == 0 && indexOUT == 0) ||
                        (indexIN == 1 && indexOUT == 1) ||
                        (indexIN == 2 && indexOUT == 2)){
                    // When both sides use the same base, the text is copied across unchanged and
                    // is not checked.
                    outputText.setText(inputText.getText().toString());
                } else if (indexIN == 0 && indexOUT == 1) {
                    try {
                        // Base 2 to base 10, for example "1010" becomes 10.
                        outputText.setText(Integer.parseInt(inputText.getText().toString(), 2) + "");
                    } catch (Exception e){
                        outputText.setText(R.string.converter_wrong_input);
                    }
                } else if (indexIN == 0 && indexOUT == 2) {
                    try {
                        // Reads the text as a decimal long and walks its decimal digits from the
                        // lowest one up, until m reaches 0, flagging any digit other than 0 or 1.
                        long m = Long.parseLong(inputText.getText().toString());
                        for(; m > 0;) {
                            long digit = m % 10;
                            m /= 10;
                            if(digit != 0 && digit != 1){
                                outputText.setText(R.string.converter_wrong_input);
                            }
                        }
                        // Parses the text with radix 2 and prints it in uppercase hex, so
                        // "11111111" becomes "FF". parseInt throws on any non-binary digit, and
                        // the catch turns that into the wrong-input message.
                        String hex = Integer.toHexString(Integer.parseInt(inputText.getText().toString(), 2));
                        outputText.setText(hex.toUpperCase() + "");
                    } catch (Exception e){
                        outputText.setText(R.string.converter_wrong_input);
                    }
                } else if (indexIN == 1 && indexOUT == 0) {
                    try {
                        // Base 10 to base 2, for example "10" becomes "1010".
                        outputText.setText(Integer.toBinaryString(Integer.parseInt(inputText.getText().toString())) + "");
                    } catch (Exception e){
                        outputText.setText(R.string.converter_wrong_input);
                    }
                } else if (indexIN == 1 && indexOUT == 2) {
                    try {
                        // Base 10 to base 16 in lowercase, for example "255" becomes "ff", while
                        // the binary-to-hex path above uppercases its result.
                        outputText.setText(Integer.toHexString(Integer.parseInt(inputText.getText().toString(), 10)) + "");
                    } catch (Exception e){
                        outputText.setText(R.string.converter_wrong_input);
                    }
                } else if (indexIN == 2 && indexOUT == 0) {
                    try {
                        // Base 16 to base 2, for example "FF" becomes "11111111". The keypad has
                        // only digits, so hex letters reach the input only through the swap
                        // button, which moves the output text into it.
                        String s = Integer.toBinaryString(Integer.parseInt(inputText.getText().toString(), 16));
                        outputText.setText(s + "");
                    } catch (Exception e){
                        outputText.setText(R.string.converter_wrong_input);
                    }
                } else if (indexIN == 2 && indexOUT == 1) {
                    try {
                        // Base 16 to base 10, for example "1A" becomes 26.
                        outputText.setText(Integer.parseInt(inputText.getText().toString(), 16) + "");
                    } catch (Exception e){
                        outputText.setText(R.string.converter_wrong_input);
                    }
                }
            }
            else if(selectedUnit == 0){
                // The parse runs before the same-unit check. A non-numeric input such as the "-"
                // placeholder therefore goes straight to the outer catch, and the output keeps its
                // old text even when both units are the same.
                double dInput = Double.parseDouble(inputString);
                //Co je vybrane
                int indexIN = inputSpinner.getSelectedItemPosition();
                int indexOUT = outputSpinner.getSelectedItemPosition();
                //Ak je to rovnake plati rovnka podobnost
                if((indexIN == 0 && indexOUT == 0) ||
                (indexIN == 1 && indexOUT == 1) ||
                (indexIN == 2 && indexOUT == 2) ||
                (indexIN == 3 && indexOUT == 3) ||
                (indexIN == 4 && indexOUT == 4)){
                    // When both units match, the raw text is copied across, including any comma.
                    outputText.setText(inputText.getText().toString());
                } else {
                    //Od 1 do 4 sa prevadza z kelvinov
                    if (indexOUT == 1 ||
                        indexOUT == 2 ||
                        indexOUT == 3 ||
                        indexOUT == 4) {

                        //Berie kelviny
                        double celsius = convertTemperature(dInput, indexIn);

                        //Kazdu rovnicu znizim na spolocneho menovatela
                        if (indexOUT == 1)
                            outputText.setText(celsius * 1 + (-273.15) + "");

                        // The variable celsius holds the Kelvin value from convertTemperature.
                        // Position 1 subtracts 273.15, and position 2 gives K*1.8-459.67, so
                        // 373.15 gives about 212, since floating point may add trailing digits.
                        if (indexOUT == 2)
                            outputText.setText(celsius * 1.8 + (-459.67) + "");

                        // Position 3 gives 0.8*K-218.52, so 373.15 gives 80.
                        if (indexOUT == 3)
                            outputText.setText(0.8 * celsius + (-218.52) + "");

                        // Position 4 gives K*1.8, so 373.15 gives 671.67.
                        if (indexOUT == 4)
                            outputText.setText(celsius * 1.8 + "");

                        //Na kelviny sa nic nemeni
                    } if (indexOUT == 0){
                        // Output position 0 takes the Kelvin value directly. This if follows the
                        // previous block without an else, but position 0 and positions 1 to 4
                        // never overlap, so only one of them writes.
                        outputText.setText(convertTemperature(dInput, indexIn) + "");
                    }
                }
            } else {
                //Dostat cislo a vydelit ho jeho prvockou a nasobit ja mojou
                outputText.setText((Double.parseDouble(inputString) / Double.parseDouble(unitValues[indexIn])
                        * Double.parseDouble(unitValues[indexOut])) + "");
            }
        } catch (Exception e){
            // Parse failures end up here, such as the "-" placeholder, a lone comma or an empty
            // text, and so does a spinner position beyond the factor array. The stack trace is
            // printed, and the output keeps whatever text it had.
            e.printStackTrace();
        }
    }

    //Onclick listener
    private final View.OnClickListener myListener = new View.OnClickListener() {
        // One listener serves every keypad and image button. It works out which button was pressed
        // by comparing the clicked view with each field.
        @Override
        public void onClick(View v) {
            if (v.equals(zeroButton)) {
                Prida("0");
            } else if (v.equals(oneButton)) {
                Prida("1");
            } else if (v.equals(twoButton)) {
                Prida("2");
            } else if (v.equals(threeButton)) {
                Prida("3");
            } else if (v.equals(fourButton)) {
                Prida("4");
            } else if (v.equals(fiveButton)) {
                Prida("5");
            } else if (v.equals(sixButton)) {
                Prida("6");
            } else if (v.equals(sevenButton)) {
                Prida("7");
            } else if (v.equals(eightButton)) {
                Prida("8");
            } else if (v.equals(nineButton)) {
                Prida("9");
            } else if (v.equals(deleteButton)) {
                // Clear resets both views to the placeholder and does not recompute, because the
                // placeholder would not parse.
                inputText.setText("-");
                outputText.setText("-");
            } else if (v.equals(commaButton)) {
                // Only one comma is allowed, so a second press on "3,5" changes nothing.
                if(!inputText.getText().toString().contains(",")){
                    Prida(",");
                }
            } else if (v.equals(plusMinusButton)) {
                // Toggles the "- " prefix, so "5" becomes "- 5" and then "5" again. The check
                // looks for any "-", so on the lone placeholder the else branch runs, finds no "-
                // " and leaves "-" as it is.
                if(!inputText.getText().toString().contains("-")){
                    inputText.setText("- " + inputText.getText().toString());
                } else {
                    inputText.setText(inputText.getText().toString().replace("- ", ""));
                }
                updateResult();
            } else if (v.equals(removeButton)) {
                // Backspace turns a single character into the placeholder in both views and
                // otherwise drops the last character, so "123" becomes "12". On empty text nothing
                // is removed, but the result is still recomputed.
                String inputSRC = inputText.getText().toString();
                int size = inputSRC.length();
                if (size > 0) {
                    if(size == 1){
                        inputText.setText("-");
                        outputText.setText("-");
                    } else {
                        String inputDST = inputSRC.substring(0, size - 1);
                        inputText.setText(inputDST);
                    }
                }
                updateResult();
            } else if (v.equals(changeButton)) {
                // The swap exchanges the two texts and the two spinner positions, so the converted
                // value becomes the new input under its own unit. updateResult then computes the
                // reverse conversion.
                String in = inputText.getText().toString();
                String out = outputText.getText().toString();
                inputText.setText(out);
                outputText.setText(in);
                // Keeps the original input position, because inputSpinner is changed before
                // outputSpinner.
                int swapIn = inputSpinner.getSelectedItemPosition();
                inputSpinner.setSelection(outputSpinner.getSelectedItemPosition());
                outputSpinner.setSelection(swapIn);
                updateResult();
            } else if(v.equals(exitButton)) {
                Activity_UnitConverter.this.finish();
            }
        }
    };

    //Inicializovanie komponent
    private void initComponents(){
        //TextView
        inputText = findViewById(R.id.textInput);
        outputText = findViewById(R.id.textOutput);
        //Spinner
        inputSpinner = findViewById(R.id.spinnerInput);
        outputSpinner = findViewById(R.id.spinnerOutput);
        //Buttony
        zeroButton = findViewById(R.id.btnZero);
        oneButton = findViewById(R.id.btnOne);
        twoButton = findViewById(R.id.btnTwo);
        threeButton = findViewById(R.id.btnThree);
        fourButton = findViewById(R.id.btnFour);
        fiveButton = findViewById(R.id.btnFive);
        sixButton = findViewById(R.id.btnSix);
        sevenButton = findViewById(R.id.btnSeven);
        eightButton = findViewById(R.id.btnEight);
        nineButton = findViewById(R.id.btnNine);
        deleteButton = findViewById(R.id.btnDelete);
        commaButton = findViewById(R.id.btnComma);
        plusMinusButton = findViewById(R.id.btnPlusMinus);
        //ImageButtons
        removeButton = findViewById(R.id.btnRemove);
        changeButton = findViewById(R.id.btnChange);
        exitButton = findViewById(R.id.btnExit);

        // Spinner changes trigger a recompute only after jeRychleSpustenie has become false, which
        // onCreate does as its last step.
        inputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(!jeRychleSpustenie){
                    updateResult();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        outputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(!jeRychleSpustenie){
                    updateResult();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    //Nacita SharedPreferences
    private void loadSharedPreferences(){
        //Loadne preferences
        preferences = BaseApplication.getSecurePreferences();

        //Za theme vezme prvok v preferences
        lightTheme = preferences.getBoolean("lightThemeBool", false);

        //Nastavi celoobrazovkove spustenie
        if(preferences.getBoolean("fullscreenBool", false)){
            // Sets the fullscreen window flag here, which onCreate runs before choosing a theme
            // and setting the layout.
            Activity_UnitConverter.this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //Naplni arrayy jednotkami
        unitLabels =  new Integer[]{
                R.array.units_temperature_units,
                R.array.units_speed_units,
                R.array.units_pressure_units,
                R.array.units_work_units,
                R.array.units_volume_units,
                R.array.units_voltage_units,
                R.array.units_transfer_rates_units,
                R.array.units_time_units,
                R.array.units_surfaceArea_units,
                R.array.units_sound_units,
                R.array.units_radioactivity_units,
                R.array.units_planar_angle_units,
                R.array.units_power_units,
                R.array.units_performance_units,
                R.array.units_number_system_units,
                R.array.units_mass_units,
                R.array.units_magnetic_induction_units,
                R.array.units_magnetic_flux_units,
                R.array.units_magnetic_field_strength_units,
                R.array.units_luminous_intensity_units,
                R.array.units_lightning_units,
                R.array.units_length_units,
                R.array.units_kinematic_viscosity_units,
                R.array.units_graphics_units,
                R.array.units_frequency_units,
                R.array.units_flow_rate_units,
                R.array.units_electrical_resistance_units,
                R.array.units_electric_current_units,
                R.array.units_dynamic_viscosity_units,
                R.array.units_density_units,
                R.array.units_data_size_units,
                R.array.units_brightness_units,
                R.array.units_amount_of_substance_units
        };

        // Entry 0 is temperature and entry 14 is the number system, and updateResult checks both
        // of these indexes directly. Reordering these arrays means changing those checks too.
        unitValues2 = new Integer[]{
                R.array.units_temperature_values,
                R.array.units_speed_values,
                R.array.units_pressure_values,
                R.array.units_work_values,
                R.array.units_volume_values,
                R.array.units_voltage_values,
                R.array.units_transfer_rates_values,
                R.array.units_time_values,
                R.array.units_surfaceArea_values,
                R.array.units_sound_values,
                R.array.units_radioactivity_values,
                R.array.units_planar_angle_values,
                R.array.units_power_values,
                R.array.units_performance_values,
                R.array.units_number_system_values,
                R.array.units_mass_values,
                R.array.units_magnetic_induction_values,
                R.array.units_magnetic_flux_values,
                R.array.units_magnetic_field_strength_values,
                R.array.units_luminous_intensity_values,
                R.array.units_lightning_values,
                R.array.units_length_values,
                R.array.units_kinematic_viscosity_values,
                R.array.units_graphics_values,
                R.array.units_frequency_values,
                R.array.units_flow_rate_values,
                R.array.units_electrical_resistance_values,
                R.array.units_electric_current_values,
                R.array.units_dynamic_viscosity_values,
                R.array.units_density_values,
                R.array.units_data_size_values,
                R.array.units_brightness_values,
                R.array.units_amount_of_substance_values
        };

        //Action target
        unitNames = getResources().getStringArray(R.array.units_list_array);

        //Noc
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);
    }

    //OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Super
        super.onCreate(savedInstanceState);

        //Priprav SharedPreferences
        loadSharedPreferences();

        //Nastavi temu
        if(lightTheme) {
            // The theme is applied before setContentView so the layout inflates with it.
            // lightTheme comes from loadSharedPreferences, which is why that call must come first.
            // Both layouts must contain the same view ids for initComponents to work.
            setTheme(R.style.AppTheme_white);
            //Set Layout
            setContentView(R.layout.white_activity_unitconverter);
        } else {
            setTheme(R.style.AppTheme);
            //Set Layout
            setContentView(R.layout.activity_unitconverter);
        }

        //ToolBar
        setupToolbar();

        //Inicializacia komponent
        initComponents();

        //Setneme spinnery
        setupSpinners();

        //Action listenery
        setupListeners();

        // Clearing the flag last lets later spinner selections recompute the result.
        jeRychleSpustenie = false;
    }

    //Action Listeners
    private void setupListeners(){
        //Kopirovanie do schranky
        inputText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the input text to the clipboard and shows a toast. Returning false leaves
                // the long press unconsumed.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                String clip = inputText.getText().toString();
                clipboard.setText(clip);
                showToast(R.string.clipboard_store);
                return false;
            }
        });

        //Kopirovanie do schranky
        outputText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the output text to the clipboard in the same way.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                String clip = outputText.getText().toString();
                clipboard.setText(clip);
                showToast(R.string.clipboard_store);
                return false;
            }
        });

        //Set listenery
        zeroButton.setOnClickListener(myListener);
        //Set listeners
        oneButton.setOnClickListener(myListener);
        //Set listeners
        twoButton.setOnClickListener(myListener);
        //Set listeners
        threeButton.setOnClickListener(myListener);
        //Set listeners
        fourButton.setOnClickListener(myListener);
        //Set listeners
        fiveButton.setOnClickListener(myListener);
        //Set listeners
        sixButton.setOnClickListener(myListener);
        //Set listeners
        sevenButton.setOnClickListener(myListener);
        //Set listeners
        eightButton.setOnClickListener(myListener);
        //Set listeners
        nineButton.setOnClickListener(myListener);
        //Set listeners
        deleteButton.setOnClickListener(myListener);
        //Set listeners
        commaButton.setOnClickListener(myListener);
        //Set listeners
        plusMinusButton.setOnClickListener(myListener);
        //Set listeners
        removeButton.setOnClickListener(myListener);
        //Set listeners
        changeButton.setOnClickListener(myListener);
        //Exit
        exitButton.setOnClickListener(myListener);

        //Remove Long
        removeButton.setOnLongClickListener(new View.OnLongClickListener() {
            // A long press on remove clears both views, the same as the delete button.
            @Override
            public boolean onLongClick(View v) {
                inputText.setText("-");
                outputText.setText("-");
                return false;
            }
        });

        //Remove Long
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inputText.setText("-");
                outputText.setText("-");
                return false;
            }
        });
    }

    //Setup spinnerov
    private void setupSpinners(){
        //Naplnenie spinnerov dat hodnotami z array donim konkretnu jednotku
        ArrayAdapter<CharSequence> adapter;

        //Ak je svetla temat
        if(lightTheme){
            //Vezme zo stringoveho pola jednotiek texty do spinneru
            adapter = ArrayAdapter.createFromResource(this,
                    unitLabels[selectedUnit],
                    R.layout.white_simple_spinner_item);

            // The light theme uses the white spinner layouts; both themes load the label array
            // unitLabels[selectedUnit].
            adapter.setDropDownViewResource(R.layout.white_simple_spinner_dropdown_item);
        //Ak je tmavy
        } else {
            //Vezme zo stringoveho pola jednotiek texty do spinneru
            adapter = ArrayAdapter.createFromResource(this,
                    unitLabels[selectedUnit],
                    R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }

        //Aplikuje adapter
        inputSpinner.setAdapter(adapter);
        // Both spinners share this one adapter. The factor array for the same category is then
        // reloaded and the result recomputed, so that positions and factors always describe the
        // same category.
        outputSpinner.setAdapter(adapter);

        //Gets Values
        unitValues = getResources().getStringArray(unitValues2[selectedUnit]);

        //Updatne resulty
        updateResult();
    }

    //Pri onclick na jednotky zavola dialog a zobrazi jednotky
    private void JednotkovyDialog() {
        //Dialog Layout
        View customView = LayoutInflater.from(Activity_UnitConverter.this).inflate(lightTheme ?
                R.layout.white_dialog_list_custom :
                R.layout.dialog_list_custom, null);

        //Dialog Layout
        final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_UnitConverter.this);
        builder.setView(customView);

        //Nastavi texty a listener
        final TextView textView = customView.findViewById(R.id.txtTitle);
        final ListView list = customView.findViewById(R.id.list);

        //Dialog sa da zrusit
        builder.setCancelable(true);

        //create dialog
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its title and list are filled in. Those views belong to
        // customView, so setting them afterwards still updates the open dialog.
        dialog.show();

        //text kt urci co je hlavnicka dialoga
        textView.setText(getResources().getString(R.string.data_choose_desc));

        //adapter
        RadioListAdapter adapter = new RadioListAdapter(Activity_UnitConverter.this, R.layout.item_dialog_list, unitNames, selectedUnit, lightTheme);

        //nastavi adapter
        list.setAdapter(adapter);

        //Listener pri kliku na polozky
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            //Klik na item
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                //Ulozi vybratu jednotku
                selectedUnit = position;
                // The chosen row becomes the new category, the spinners and factors are rebuilt
                // for it, and then the dialog is dismissed.
                setupSpinners();
                //Zniri dialog
                dialog.cancel();
            }
        });
    }

    //Setup toolbar
    private void setupToolbar(){
        //ToolBar
        Toolbar myToolbar = findViewById(R.id.myToolbar);
        myToolbar.setTitle(getApplicationContext().getResources().getString(R.string.unit_converter_header));
        // The menu is inflated straight into the toolbar here, and onCreateOptionsMenu inflates
        // the same menu again once the toolbar is the support action bar.
        myToolbar.inflateMenu(lightTheme ?
                R.menu.menu_units_white :
                R.menu.menu_units);
        setSupportActionBar(myToolbar);
        //Ak sa nachadza tak nastav podmienku
        if (getSupportActionBar() != null) {
            // Shows the up arrow. Its home id is handled both in the toolbar listener below and in
            // onOptionsItemSelected, and each of them finishes the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Klik na toolbar
        myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            //Klik na polozku
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //Page change
                if(item.getItemId() ==  R.id.action_units){
                    JednotkovyDialog();
                    // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again.
                    Activity_UnitConverter.this.invalidateOptionsMenu();
                }
                if(item.getItemId() == android.R.id.home) {
                    Activity_UnitConverter.this.finish();
                }
                // Returns true for every item, marking each one as handled.
                return true;
            }
        });
    }

    //Pri sprave menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(lightTheme ? R.menu.menu_units_white : R.menu.menu_units, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    //Pri vybere polozky
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Page change
        if (item.getItemId() == android.R.id.home) {
            Activity_UnitConverter.this.finish();
        }
        // After finishing on home, the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
