/*
 * Lets the user browse the weather icon packs listed in four index-aligned string arrays (name,
 * author, URL, identifier), preview five icons of a pack, and store the chosen pack's identifier
 * under "weatherIdentificatorString". onCreate reads preferences, picks the themed layout and
 * builds the random number source. initViews then maps the stored identifier to a list index and
 * fills the grid, and updatePreview draws the row. Tapping a grid cell moves the shared id and
 * identificator to that pack and slides in Accept, and Accept saves the preference and marks the
 * grid. Tapping the preview row or the toolbar action re-rolls the five icons for the same pack.
 */
package talravex.jan.UNIWeather.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.IconAdapter;

import java.util.Arrays;
import java.util.List;

import astro.NightModeChecker;
import astro.UniqueRandomGenerator;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

public class Activity_Icons extends BaseActivity
{
    private ImageView imgEver1;
    private ImageView imgEver2;
    private ImageView imgEver3;
    private ImageView imgEver4;
    private ImageView imgEver5;
    private ImageButton btnAccept;
    private TextView txtDesc;
    /**
     * Resource-name prefix of the pack being previewed; it must name the same pack as id, and
     * onIconSelected keeps the two paired.
     */
    private String identificator;
    private ImageView imgBtnVisit;
    private List<String> weatherIconPackName;
    private List<String> weatherIconPackAuthor;
    private List<String> weatherIconPackURL;
    private List<String> weatherIconPackIdentificator;
    /**
     * Index into all four pack lists; it stays 0 when the stored identifier matches no entry,
     * because the search in initViews only assigns on a match.
     */
    private int id;
    private IconAdapter iconAdapter;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private UniqueRandomGenerator uniqueRandomGenerator;
    private LinearLayout layoutImgs;

    /**
     * Shared by the visit button and the Accept button; both branches read the pack at id, so they
     * act on the pack last tapped in the grid, which is not necessarily the saved one.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.equals(imgBtnVisit))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the pack's web page with ACTION_VIEW, and the system picks an app that
                // handles the URL.
                intent.setData(Uri.parse(weatherIconPackURL.get(id)));
                startActivity(intent);
            }
            else if (v.equals(btnAccept))
            {
                // The preference is written only while the button is not GONE, which is the state
                // the slide-out listener in showAcceptButton sets.
                if (btnAccept.getVisibility() != View.GONE)
                {
                    editor = preferences.edit();
                    editor.putString("weatherIdentificatorString", weatherIconPackIdentificator.get(id));
                    // commit writes synchronously, so the new pack is stored before the grid marks
                    // it selected.
                    editor.commit();

                    iconAdapter.setSelected(id);
                    iconAdapter.notifyDataSetChanged();
                    // Hides the button again until another grid cell is tapped.
                    showAcceptButton(slideOutAnimation);
                }
            }
        }
    };

    private void initViews()
    {
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);

        // The four arrays are read by the same index, so they must list packs in the same order
        // and be equally long; a shorter array makes get(id) throw IndexOutOfBoundsException.
        weatherIconPackName = Arrays.asList(getResources().getStringArray(R.array.weather_icons_pack_name));
        weatherIconPackAuthor = Arrays.asList(getResources().getStringArray(R.array.weather_icons_pack_author));
        weatherIconPackURL = Arrays.asList(getResources().getStringArray(R.array.weather_icons_pack_url));
        weatherIconPackIdentificator = Arrays.asList(getResources().getStringArray(R.array.weather_icons_pack_identificator));

        // Linear search for the identifier loaded from preferences; with the default "smil", for
        // example, id becomes the position of "smil" in the identifier array.
        for (int i = 0; i < weatherIconPackIdentificator.size(); i++)
        {
            if (weatherIconPackIdentificator.get(i).equals(identificator))
            {
                id = i;
                break;
            }
        }

        txtDesc = findViewById(R.id.textDesc);
        imgBtnVisit = findViewById(R.id.imgbtnVisit);
        imgEver1 = findViewById(R.id.image1);
        imgEver2 = findViewById(R.id.image2);
        imgEver3 = findViewById(R.id.image3);
        imgEver4 = findViewById(R.id.image4);
        imgEver5 = findViewById(R.id.image5);
        GridView gridView = findViewById(R.id.layoutPack);
        btnAccept = findViewById(R.id.bttnAccept);
        layoutImgs = findViewById(R.id.layoutImgs);

        imgBtnVisit.setOnClickListener(onClickListener);
        btnAccept.setOnClickListener(onClickListener);

        // The adapter gets the same lists plus the starting index and theme; the reference is kept
        // so that Accept can change its selection later.
        gridView.setAdapter(iconAdapter = new IconAdapter(getApplicationContext(), R.layout.icon_item, weatherIconPackName, weatherIconPackAuthor, weatherIconPackIdentificator, id, lightTheme));

        // Grid taps go to onIconSelected.
        gridView.setOnItemClickListener(this::onIconSelected);
    }

    private void loadPreferences() {
        // Assigns the inherited preferences field, which the Accept branch later writes through.
        preferences = BaseApplication.getSecurePreferences();
        lightTheme = preferences.getBoolean("lightThemeBool", false);

        boolean fullScreen = preferences.getBoolean("fullscreenBool", false);
        identificator = preferences.getString("weatherIdentificatorString", "smil");

        // Fullscreen flags are set on the window here, before onCreate calls setContentView.
        if(fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        // The checker's result replaces the stored theme choice, so the layout chosen in onCreate
        // uses the adjusted value.
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    private void onIconSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Slides the button in only from the GONE state, so repeated taps on cells do not restart
        // the animation.
        if (btnAccept.getVisibility() == View.GONE) {
            showAcceptButton(slideInAnimation);
        }

        // Only the preview changes here; nothing is saved until Accept is pressed.
        this.id = position;
        identificator = weatherIconPackIdentificator.get(position);
        updatePreview();
    }

    private void onRandomizeClicked(View view)
    {
        // A new generator gives a fresh set of numbers, while the pack (id and identificator)
        // stays unchanged.
        uniqueRandomGenerator = new UniqueRandomGenerator(35, 5);
        updatePreview();
    }

    private boolean onToolbarItemSelected(MenuItem menuItem)
    {
        if (menuItem.getItemId() == R.id.action_time) {
            uniqueRandomGenerator = new UniqueRandomGenerator(35, 5);
            updatePreview();
            // Makes the framework rebuild the options menu through onCreateOptionsMenu.
            invalidateOptionsMenu();
        }
        else if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so a click counts as handled even when it matches neither
        // id.
        return true;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.icon_packs_header));

        // The menu resource follows the theme, matching onCreateOptionsMenu.
        toolbar.inflateMenu((lightTheme) ? R.menu.menu_icons_white : R.menu.menu_icons);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setOnMenuItemClickListener(this::onToolbarItemSelected);
    }

    // Shows five randomly chosen icons of the selected pack
    private void updatePreview()
    {
        // Each icon takes two lookups: the number n forms the string resource
        // "<identificator>_<n>", whose value is an icon name, and that name forms the drawable
        // "<identificator>_<name>". For example, with identificator "smil" and number 7, the
        // string "smil_7" is read, and if it holds "rain", the drawable "smil_rain" is shown. The
        // first five entries of getNumbers() are read, so the generator must hold at least five.
        int iconTitleID1 = getResources().getIdentifier(identificator + "_" + String.valueOf(uniqueRandomGenerator.getNumbers().get(0)), "string", getPackageName());
        int iconTitleID2 = getResources().getIdentifier(identificator + "_" + String.valueOf(uniqueRandomGenerator.getNumbers().get(1)), "string", getPackageName());
        int iconTitleID3 = getResources().getIdentifier(identificator + "_" + String.valueOf(uniqueRandomGenerator.getNumbers().get(2)), "string", getPackageName());
        int iconTitleID4 = getResources().getIdentifier(identificator + "_" + String.valueOf(uniqueRandomGenerator.getNumbers().get(3)), "string", getPackageName());
        int iconTitleID5 = getResources().getIdentifier(identificator + "_" + String.valueOf(uniqueRandomGenerator.getNumbers().get(4)), "string", getPackageName());

        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws
        // Resources.NotFoundException, so every pack needs a string for each number the generator
        // can produce.
        String iconTitleID1Str = getResources().getString(iconTitleID1);
        String iconTitleID2Str = getResources().getString(iconTitleID2);
        String iconTitleID3Str = getResources().getString(iconTitleID3);
        String iconTitleID4Str = getResources().getString(iconTitleID4);
        String iconTitleID5Str = getResources().getString(iconTitleID5);

        int imageID1 = getResources().getIdentifier(identificator + "_" + iconTitleID1Str, "drawable", getPackageName());
        int imageID2 = getResources().getIdentifier(identificator + "_" + iconTitleID2Str, "drawable", getPackageName());
        int imageID3 = getResources().getIdentifier(identificator + "_" + iconTitleID3Str, "drawable", getPackageName());
        int imageID4 = getResources().getIdentifier(identificator + "_" + iconTitleID4Str, "drawable", getPackageName());
        int imageID5 = getResources().getIdentifier(identificator + "_" + iconTitleID5Str, "drawable", getPackageName());

        imgEver1.setImageResource(imageID1);
        imgEver2.setImageResource(imageID2);
        imgEver3.setImageResource(imageID3);
        imgEver4.setImageResource(imageID4);
        imgEver5.setImageResource(imageID5);

        // The caption uses id, so it shows the pack last tapped even before Accept is pressed.
        txtDesc.setText(weatherIconPackName.get(id) + " - " + weatherIconPackAuthor.get(id));
    }

    /**
     * Plays the given animation on the button and marks it visible; callers pass slideInAnimation
     * or slideOutAnimation.
     */
    public void showAcceptButton(Animation animation) {
        btnAccept.startAnimation(animation);
        btnAccept.setVisibility(View.VISIBLE);

        // The listener is attached to slideOutAnimation on every call, replacing the earlier one;
        // when a slide-out starts, the button goes GONE, which is the state both onIconSelected
        // and the Accept branch check.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                btnAccept.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setTheme and setContentView, because it decides lightTheme and applies
        // the fullscreen window flags.
        loadPreferences();

        if(lightTheme)
        {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_icons);
        }
        else
        {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_icons);
        }

        // Created before initViews and updatePreview, since updatePreview reads its numbers.
        uniqueRandomGenerator = new UniqueRandomGenerator(35, 5);

        setupToolbar();
        // initViews must come before updatePreview, because it finds the views, fills the lists
        // and sets id.
        initViews();
        updatePreview();

        // Registered after initViews, which assigns layoutImgs.
        layoutImgs.setOnClickListener(this::onRandomizeClicked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the same themed menu that setupToolbar uses.
        getMenuInflater().inflate((lightTheme) ? R.menu.menu_icons_white : R.menu.menu_icons, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The up arrow closes the activity, and the item is still passed to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
