/*
 * Shows webcams in a two-page ViewPager: page 0 is a grid of webcams found through a menu of
 * search modes, and page 1 previews one chosen webcam with its image, daylight image, details and
 * action buttons. Each search or lookup builds a REST query URL on the configured webcams host and
 * runs it in one of three AsyncTasks. Each task locks the screen orientation and shows a progress
 * dialog, then fills shared fields in the background (webcamApi, selectedWebcam, webcamBitmap,
 * daylightBitmap) that onPostExecute reads on the UI thread. Favorites live in five numbered
 * preference slots.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapters.RadioListAdapter;
import app.ui.adapters.SimpleListAdapter;
import app.ui.adapters.WebcamAdapter;
import app.webcam.WebcamClient;
import astro.NetworkChecker;
import astro.NightModeChecker;
import forecast.WeatherFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.webcams.Activity_Webcam_Map;

import model.Webcam;

public class WebcamFragment extends BaseFragment {


    /**
     * Receives the webcam picked on the map screen, which both openMap and the map menu entry
     * start with request code 1. A RESULT_OK result carries the chosen id, and this reloads that
     * webcam's details through WebcamDetailsTask.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The map screen returns the picked webcam's id under this extra key, and the id
                // is put straight into the get_details query.
                String webcamId = data.getStringExtra("webcamMapReturnWebcamidString");
                webcamApi_Details = new WebcamDetailsTask();
                webcamApi_Details.execute(webcamsHost + "/rest?method=wct.webcams.get_details&devid=YOUR_DEV_ID&webcamid=" + webcamId + "&format=json&page=1&per_page=50");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        WebcamPagerAdapter mWebcamPagerAdapter;

        // Must run before anything else here, because it sets prefs, lightTheme and webcamsHost,
        // which the layout choices and every request URL read.
        loadPreferences();

        View v = inflater.inflate(R.layout.activity_days_item, container, false);

        connectivity = new NetworkChecker(getActivity());

        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        formatter = new WeatherFormatter(getActivity());

        // Cached once per view creation, so downloadBitmap can pick large or small image URLs
        // without touching the Activity from a background thread.
        largeScreen = isLargeScreen();

        // Two pages: index 0 is the webcam grid and index 1 is the preview. Any other position
        // falls to the adapter's default branch.
        mWebcamPagerAdapter = new WebcamPagerAdapter(2);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(mWebcamPagerAdapter);
        // A one-pixel gap between pages, filled with a delimiter drawable that matches the theme.
        viewPager.setPageMargin(1);
        if (lightTheme) {
            viewPager.setPageMarginDrawable(R.drawable.white_viewpager_delimiter);
        } else {
            viewPager.setPageMarginDrawable(R.drawable.viewpager_delimiter);
        }

        return v;
    }


    /**
     * Inflates both pages on demand, and binds their views into the fragment's fields at the
     * moment each page is created. The fields stay null until the ViewPager instantiates the
     * matching page.
     */
    private class WebcamPagerAdapter extends PagerAdapter {

        /**
         * References to the most recently inflated pages. They are replaced each time
         * instantiateItem recreates a page.
         */
        private View listPage;
        private View previewPage;

        private final int pageCount;

        public WebcamPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Returning POSITION_NONE makes the ViewPager treat every page as changed on a data-set
         * change, so the pages are destroyed and inflated again rather than reused.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View view;

            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each page picks its light or dark layout from lightTheme when it is inflated, so a
            // theme change needs the pages to be recreated.
            switch (position) {
                case 0:
                    listPage = inflater.inflate(lightTheme ? R.layout.white_webcams_list : R.layout.webcams_list, null);
                    bindViews(listPage, 0);
                    view = listPage;
                    container.addView(view, 0);
                    break;
                case 1:
                    previewPage = inflater.inflate(lightTheme ? R.layout.white_webcams_preview : R.layout.webcams_preview, null);
                    bindViews(previewPage, 1);
                    // Listeners can only be attached after bindViews(…, 1), because they use the
                    // preview fields that bindViews has just filled.
                    setupClickListeners();
                    setupLongClickListeners();
                    view = previewPage;
                    container.addView(view, 0);
                    break;
                default:
                    view = inflater.inflate(0, null);
                    container.addView(view, 0);
                    break;
            }

            return view;
        }

        /**
         * Removes the page view, so the next instantiateItem inflates it again and rebinds the
         * fragment fields.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Copies the views of one page into fragment fields. Page 0 gives the grid and its map-menu
     * button, and page 1 gives the preview image, the overlay layouts, the text fields and the
     * action buttons.
     */
    private void bindViews(View v, int pageId) {

        ImageView selectImage;

        if (pageId == 0) {

            selectImage = v.findViewById(R.id.imgSelect);
            gridView = v.findViewById(R.id.layoutPack);
            selectImage.setOnClickListener(this::showMapsMenu);
        }
        if (pageId == 1) {
            webcamImage = v.findViewById(R.id.imageWebcam);
            topLayout = v.findViewById(R.id.topLayout);
            bottomLayout = v.findViewById(R.id.bottomLayout);
            cityText = v.findViewById(R.id.txtCity);
            ratingText = v.findViewById(R.id.txtRating);
            timeText = v.findViewById(R.id.txtTime);
            daylightButton = v.findViewById(R.id.imgBtnDaylight);
            mapButton = v.findViewById(R.id.imgBtnMap);
            urlButton = v.findViewById(R.id.imgBtnUrl);
            saveButton = v.findViewById(R.id.imgBtnSave);
            refreshButton = v.findViewById(R.id.imgBtnRefresh);
        }
    }

    /**
     * Taps on the preview image show or hide the overlay. The buttons switch the image, open the
     * map, refresh, open the website or save to favorites.
     */
    private void setupClickListeners() {

        webcamImage.setOnClickListener(this::toggleOverlay);
        daylightButton.setOnClickListener(this::toggleImage);
        mapButton.setOnClickListener(this::openMap);
        refreshButton.setOnClickListener(this::loadDetails);
        urlButton.setOnClickListener(this::openWebsite);
        saveButton.setOnClickListener(this::showFavoritesDialog);
    }

    /**
     * Each long press shows a short hint toast about what the button does.
     */
    private void setupLongClickListeners() {

        daylightButton.setOnLongClickListener(this::showDaylightTip);
        mapButton.setOnLongClickListener(this::showMapTip);
        urlButton.setOnLongClickListener(this::showUrlTip);
        saveButton.setOnLongClickListener(this::showSaveTip);
        refreshButton.setOnLongClickListener(this::showRefreshTip);
    }

    /**
     * Returns true to consume the long press, so the normal click listener does not fire as well.
     */
    private boolean showRefreshTip(View view) {
        Toast.makeText(getActivity(), R.string.webcam_long_refresh, Toast.LENGTH_SHORT).show();
        return true;
    }

    private boolean showSaveTip(View view) {
        Toast.makeText(getActivity(), R.string.webcam_long_save, Toast.LENGTH_SHORT).show();
        return true;
    }

    private boolean showUrlTip(View view) {
        Toast.makeText(getActivity(), R.string.webcam_long_url, Toast.LENGTH_SHORT).show();
        return true;
    }

    private boolean showMapTip(View view) {
        Toast.makeText(getActivity(), R.string.webcam_long_map, Toast.LENGTH_SHORT).show();
        return true;
    }

    private boolean showDaylightTip(View view) {
        Toast.makeText(getActivity(), R.string.webcam_long_daylight, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Opens the webcam's page URL in any app that handles ACTION_VIEW. It does nothing until a
     * webcam has been selected.
     */
    private void openWebsite(View view) {
        if (selectedWebcam != null) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedWebcam.getUrl()));
            startActivity(browserIntent);
        }
    }

    /**
     * Refresh fetches the current webcam's details again by id, which downloads both images again
     * and updates the text fields.
     */
    private void loadDetails(View view) {
        if (selectedWebcam != null) {
            webcamApi_Details = new WebcamDetailsTask();
            webcamApi_Details.execute(webcamsHost + "/rest?method=wct.webcams.get_details&devid=YOUR_DEV_ID&webcamid=" + selectedWebcam.getId() + "&format=json&page=1&per_page=50");
        }
    }

    /**
     * Sends the webcam's coordinates with the specific flag set to true, so the map screen shows
     * this webcam. A pick there comes back through onActivityResult.
     */
    private void openMap(View view) {
        if (selectedWebcam != null) {
            Intent myIntent = new Intent(getActivity(), Activity_Webcam_Map.class);
            myIntent.putExtra("webcamMapSpecificBoolean", true);
            myIntent.putExtra("webcamMapSpecificLatString", selectedWebcam.getLatitude());
            myIntent.putExtra("webcamMapSpecificLonString", selectedWebcam.getLongitude());
            startActivityForResult(myIntent, 1);
        }
    }

    /**
     * Switches between the live and daylight bitmaps and records which one is shown in
     * showingDaylightImage. Every finished load resets that flag to false, so the next tap shows
     * the daylight image.
     */
    private void toggleImage(View view) {
        if (selectedWebcam != null && showingDaylightImage) {
            webcamImage.setImageBitmap(webcamBitmap);
            showingDaylightImage = false;
        } else {
            webcamImage.setImageBitmap(daylightBitmap);
            showingDaylightImage = true;
        }
    }

    /**
     * overlayVisible starts as true, so the first tap fades the overlay out. Each tap after that
     * alternates fade-in and fade-out.
     */
    private void toggleOverlay(View view) {
        if (overlayVisible) {
            animateOverlay(fadeOut);
        } else {
            animateOverlay(fadeIn);
        }
        overlayVisible = !overlayVisible;
    }

    /**
     * Both layouts are made visible before the animation so a fade-in can be seen. The fadeOut
     * listener then hides them when a fade-out ends, which leaves them gone until the next
     * fade-in.
     */
    private void animateOverlay(Animation animation) {

        topLayout.startAnimation(animation);
        bottomLayout.startAnimation(animation);
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        // The listener is set on the shared fadeOut animation each time, which replaces the one
        // set before, so only one end handler is active.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(@NonNull Animation animation) {
            }
            @Override
            public void onAnimationRepeat(@NonNull Animation animation) {
            }
            @Override
            public void onAnimationEnd(@NonNull Animation animation) {
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Lists the five favorite slots and overwrites the tapped one with the current webcam. Empty
     * slots show the "unknown" string for the name and "0" for the id.
     */
    private void showFavoritesDialog(View view) {
        if (selectedWebcam != null) {

            // These arrays are fields that showFavoritesMenu also writes, so each dialog rereads
            // the preferences and shows what is stored now.
            favoriteNames = new String[5];
            favoriteIds = new String[5];

            favoriteNames[0] = prefs.getString("webcamFavorite1Name", getResources().getString(R.string.unknown));
            favoriteNames[1] = prefs.getString("webcamFavorite2Name", getResources().getString(R.string.unknown));
            favoriteNames[2] = prefs.getString("webcamFavorite3Name", getResources().getString(R.string.unknown));
            favoriteNames[3] = prefs.getString("webcamFavorite4Name", getResources().getString(R.string.unknown));
            favoriteNames[4] = prefs.getString("webcamFavorite5Name", getResources().getString(R.string.unknown));

            favoriteIds[0] = prefs.getString("webcamFavorite1Id", "0");
            favoriteIds[1] = prefs.getString("webcamFavorite2Id", "0");
            favoriteIds[2] = prefs.getString("webcamFavorite3Id", "0");
            favoriteIds[3] = prefs.getString("webcamFavorite4Id", "0");
            favoriteIds[4] = prefs.getString("webcamFavorite5Id", "0");

            int layoutId = lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom;
            View layout = LayoutInflater.from(getActivity()).inflate(layoutId, null);

            AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());

            listDialog.setView(layout);

            TextView txtTitle = layout.findViewById(R.id.txtTitle);
            ListView list = layout.findViewById(R.id.list);

            listDialog.setCancelable(true);

            final AlertDialog alertDialog = listDialog.create();
            alertDialog.show();

            txtTitle.setText(getResources().getString(R.string.select_category));
            list.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list, favoriteNames, lightTheme));
            // Dialog rows are 0-based while the preference keys are 1-based. Tapping the third row
            // (index 2) saves into "webcamFavorite3Name" and "webcamFavorite3Id".
            list.setOnItemClickListener((arg0, arg1, index, arg3) -> {
                saveFavorite(index + 1);
                alertDialog.cancel();
            });
        }
    }

    /**
     * Expects index from 1 to 5 and a non-null selectedWebcam, which the caller has already
     * checked. commit() writes to storage at once, so a later read gives the new slot.
     */
    private void saveFavorite(int index) {
        editor = prefs.edit();

        // The stored name has the form "Title (City, Country)", which is also the label the
        // favorites lists show.
        editor.putString("webcamFavorite" + index + "Name", selectedWebcam.getTitle() + " (" + selectedWebcam.getCity() + ", " + selectedWebcam.getCountry() + ")");
        editor.putString("webcamFavorite" + index + "Id", selectedWebcam.getId());

        editor.commit();
    }

    /**
     * Opens the saved favorites as a menu. Tapping a filled slot loads that webcam's details.
     */
    private void showFavoritesMenu() {

        favoriteNames = new String[5];
        favoriteIds = new String[5];

        favoriteNames[0] = prefs.getString("webcamFavorite1Name", getResources().getString(R.string.unknown));
        favoriteNames[1] = prefs.getString("webcamFavorite2Name", getResources().getString(R.string.unknown));
        favoriteNames[2] = prefs.getString("webcamFavorite3Name", getResources().getString(R.string.unknown));
        favoriteNames[3] = prefs.getString("webcamFavorite4Name", getResources().getString(R.string.unknown));
        favoriteNames[4] = prefs.getString("webcamFavorite5Name", getResources().getString(R.string.unknown));

        favoriteIds[0] = prefs.getString("webcamFavorite1Id", "0");
        favoriteIds[1] = prefs.getString("webcamFavorite2Id", "0");
        favoriteIds[2] = prefs.getString("webcamFavorite3Id", "0");
        favoriteIds[3] = prefs.getString("webcamFavorite4Id", "0");
        favoriteIds[4] = prefs.getString("webcamFavorite5Id", "0");

        int layoutId = lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom;
        View layout = LayoutInflater.from(getActivity()).inflate(layoutId, null);

        AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());

        listDialog.setView(layout);

        TextView txtTitle = layout.findViewById(R.id.txtTitle);
        ListView list = layout.findViewById(R.id.list);

        listDialog.setCancelable(true);

        final AlertDialog alertDialog = listDialog.create();
        alertDialog.show();

        txtTitle.setText(getResources().getString(R.string.menu_webcam));
        list.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list, favoriteNames, lightTheme));
        // An id of "0" is the default for a slot never saved, so tapping such a row only closes
        // the dialog without a request.
        list.setOnItemClickListener((arg0, arg1, index, arg3) -> {
            if (!favoriteIds[index].equals("0")) {
                webcamApi_Details = new WebcamDetailsTask();
                webcamApi_Details.execute(webcamsHost + "/rest?method=wct.webcams.get_details&devid=YOUR_DEV_ID&webcamid=" + favoriteIds[index] + "&format=json&page=1&per_page=50");
            }
            alertDialog.cancel();
        });
    }

    /**
     * Fills the three preview text fields from one webcam. It must run on the UI thread, after
     * bindViews has set those fields.
     */
    private void updateWebcamInfo(Webcam webcam) {

        cityText.setText(webcam.getTitle() + " (" + webcam.getCity() + ", " + webcam.getCountry() + ")");
        ratingText.setText(getActivity().getResources().getString(R.string.webcam_views_count) + ": " + webcam.getViewCount() + " - " + getActivity().getResources().getString(R.string.webcam_rating) + ": " + webcam.getRating());
        // lastUpdate is a string of epoch seconds: "60" is parsed to 60 and times 1000 gives 60000
        // ms for the date formatter. The raw string also goes to the minutes-since formatter.
        timeText.setText(getActivity().getResources().getString(R.string.update_time) + ": " + formatter.formatDateTimeMillis(Long.parseLong(webcam.getLastUpdate()) * 1000) + " (" + formatter.formatMinutesSince(webcam.getLastUpdate(), System.currentTimeMillis()) + ")");
    }

    private void reloadImages() {
        new WebcamImagesTask().execute();
    }

    /**
     * Replaces the grid's adapter with the new list. The click listener captures this same list,
     * so each index maps back to the webcam that was shown at that row.
     */
    private void showWebcamGrid(ArrayList<Webcam> webcamList) {

        WebcamAdapter webcamGridAdapter = new WebcamAdapter(getActivity(), R.layout.icon_item, webcamList, largeScreen, lightTheme);
        gridView.setAdapter(webcamGridAdapter);

        // The lambda passes on the grid callback's arguments together with the captured list.
        gridView.setOnItemClickListener((arg0, arg1, index, arg3) -> onWebcamSelected(webcamList, arg0, arg1, index, arg3));
    }

    /**
     * Stores the tapped webcam as the selection and marks it selected. It then downloads its
     * images with WebcamImagesTask without fetching the details again.
     */
    private void onWebcamSelected(ArrayList<Webcam> webcamList, AdapterView<?> arg0, View arg1, int index, long arg3) {

        // noSelection is 9999, so any real grid index passes this check.
        if (index != noSelection) {
            selectedWebcam = webcamList.get(index);
            selectedWebcam.setSelected(true);
            reloadImages();
        }
    }

    /**
     * Reads the theme, home coordinates, country tables, last search text and API host from the
     * app's preferences.
     */
    private void loadPreferences() {

        // prefs is assigned inside this expression, and every later line here and elsewhere uses
        // that same instance.
        lightTheme = (prefs = BaseApplication.getSecurePreferences()).getBoolean("lightThemeBool", false);
        latitude = prefs.getFloat("myPosLatFloat", 51.508f);
        longitude = prefs.getFloat("myPosLonFloat", -0.116f);
        countryNames = getResources().getStringArray(R.array.countries_name_array);
        countryCodes = getResources().getStringArray(R.array.countries_code_array);
        searchText = prefs.getString("selectedCityString", getResources().getString(R.string.my_position));
        // Every query URL in this class is built on this host, so a stored "webcamsHostString"
        // redirects all of them.
        webcamsHost = prefs.getString("webcamsHostString", "http://api.webcams.travel");

        // The night-mode result replaces the stored theme choice, so layouts follow it rather than
        // the raw preference.
        lightTheme = new NightModeChecker(getActivity()).applyNightMode(lightTheme);
    }

    /**
     * The grid page's map button opens a single-choice list of search modes. The radio adapter
     * marks the last chosen mode, held in selectedMenuItem.
     */
    private void showMapsMenu(View view) {
        int layoutId = lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom;
        View layout = LayoutInflater.from(getActivity()).inflate(layoutId, null);

        AlertDialog.Builder listDialog = new AlertDialog.Builder(getActivity());

        listDialog.setView(layout);

        TextView txtTitle = layout.findViewById(R.id.txtTitle);
        ListView list = layout.findViewById(R.id.list);

        listDialog.setCancelable(true);

        final AlertDialog alertDialog = listDialog.create();
        alertDialog.show();

        txtTitle.setText(getResources().getString(R.string.menu_maps));
        // Row positions in webcam_spinner_array map directly to the item numbers that
        // showMenuDialog handles, from 0 to 8.
        list.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, getResources().getStringArray(R.array.webcam_spinner_array), selectedMenuItem, lightTheme));
        list.setOnItemClickListener((arg0, arg1, index, arg3) -> onMenuItemClicked(alertDialog, arg0, arg1, index, arg3));
    }

    /**
     * Remembers the choice so the radio list marks it the next time, then runs the chosen mode and
     * closes the list.
     */
    private void onMenuItemClicked(AlertDialog alertDialog, AdapterView<?> arg0, View arg1, int index, long arg3) {
        selectedMenuItem = index;
        showMenuDialog(selectedMenuItem);
        alertDialog.cancel();
    }

    /**
     * Mode 0 searches by name, 1 by coordinates, 2 picks on the map, 3 to 7 are fixed or country
     * lists, and 8 is the favorites. Any other value does nothing.
     */
    private void showMenuDialog(int item) {
        if (item == 0) {
            int layoutId = lightTheme ? R.layout.white_dialog_search : R.layout.dialog_search;
            View layout = LayoutInflater.from(getActivity()).inflate(layoutId, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(layout);

            TextView txtTitle = layout.findViewById(R.id.txtTitle);
            EditText edittxtSearch = layout.findViewById(R.id.edittxtText);
            Button btnCancel = layout.findViewById(R.id.btnCancel);
            Button btnOk = layout.findViewById(R.id.btnOk);

            alert.setCancelable(true);
            btnCancel.setVisibility(View.VISIBLE);

            final AlertDialog dialog = alert.create();
            dialog.show();

            txtTitle.setText(getResources().getString(R.string.intro3_1_header));
            // The name field starts with the stored selected city, or with the "my position"
            // string when none is stored.
            edittxtSearch.setText(searchText);

            btnOk.setOnClickListener(v -> searchByName(edittxtSearch, dialog, v));
            btnCancel.setOnClickListener(v -> cancelSearchDialog(dialog, v));
        } else if (item == 1) {
            int layoutId = lightTheme ? R.layout.white_dialog_search : R.layout.dialog_search;
            View layout = LayoutInflater.from(getActivity()).inflate(layoutId, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setView(layout);

            TextView txtTitle = layout.findViewById(R.id.txtTitle);
            EditText edittxtSearch = layout.findViewById(R.id.edittxtText);
            Button btnCancel = layout.findViewById(R.id.btnCancel);
            Button btnOk = layout.findViewById(R.id.btnOk);

            alert.setCancelable(true);
            btnCancel.setVisibility(View.VISIBLE);

            final AlertDialog dialog = alert.create();
            dialog.show();

            txtTitle.setText(getResources().getString(R.string.intro3_1_header));
            // The coordinate field starts as "lat,lon" from the stored position, which is the
            // format searchNearby splits on.
            edittxtSearch.setText(latitude + "," + longitude);

            btnOk.setOnClickListener(v -> searchNearby(edittxtSearch, dialog, v));
            btnCancel.setOnClickListener(v -> cancelCoordinatesDialog(dialog, v));
        } else if (item == 2) {
            Intent myIntent = new Intent(getActivity(), Activity_Webcam_Map.class);
            myIntent.putExtra("webcamMapSpecificBoolean", false);
            startActivityForResult(myIntent, 1);
        } else if (item == 3) {
            loadWebcamList(item);
        } else if (item == 4) {
            loadWebcamList(item);
        } else if (item == 5) {
            loadWebcamList(item);
        } else if (item == 6) {
            loadWebcamList(item);
        } else if (item == 7) {
            loadWebcamList(item);
        } else if (item == 8) {
            showFavoritesMenu();
        }
    }

    /**
     * Uses only the dialog; the View argument just fits the click-listener signature.
     */
    private static void cancelCoordinatesDialog(AlertDialog d, View view) {
        d.cancel();
    }

    /**
     * Parses "lat,lon" text into a nearby query with a 50 km radius. The dialog is closed whether
     * or not a request is made.
     */
    private void searchNearby(EditText edittext, AlertDialog alert, View view) {
        if (connectivity.isConnected()) {
            String location = edittext.getText().toString();
            location = normalizeQuery(location);

            // Needs at least 5 characters and a comma. "48.15,17.11" passes, while "4,5" (3
            // characters) or text without a comma sends nothing.
            if (location.length() >= 5 && location.contains(",")) {
                // These start values are used only if the split below throws, and are otherwise
                // overwritten.
                String lat = "55";
                String lon = "22";

                if (location.contains(",")) {
                    try {
                        // Splits at the first comma. For "48.15,17.11", lat is "48.15" and lon is
                        // "17.11". Any further commas stay inside lon.
                        lat = location.substring(0, location.indexOf(","));
                        lon = location.substring(location.indexOf(",") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                webcamApi_List = new WebcamListTask();
                webcamApi_List.execute(webcamsHost + "/rest?method=wct.webcams.list_nearby&devid=YOUR_DEV_ID&unit=km&radius=50&lat=" + lat + "&lng=" + lon + "&format=json&page=1&per_page=50");
            }
        } else {
            showMessage(R.string.no_connection);
        }
        alert.cancel();
    }

    /**
     * Prepares free text for a URL query. Listed accented letters become plain ASCII, the
     * characters % $ & : ; # @ are removed, and each space becomes %20, so "São Paulo" becomes
     * "Sao%20Paulo".
     */
    private String normalizeQuery(String text) {
        return text
                .replaceAll("[Ááâã]", "a")
                .replaceAll("[Čč]", "c")
                .replaceAll("[Ďď]", "d")
                .replaceAll("[Ééě]", "e")
                .replaceAll("[Íí]", "i")
                .replaceAll("[ĽĹľĺ]", "l")
                .replaceAll("[Ňň]", "n")
                .replaceAll("[Óóô]", "o")
                .replaceAll("[Ŕŕř]", "r")
                .replaceAll("[Ššś]", "s")
                .replaceAll("[Úú]", "u")
                .replaceAll("[Ýý]", "y")
                .replaceAll("[Žž]", "z")
                .replaceAll("%", "")
                .replaceAll("\\$", "")
                .replaceAll("&", "")
                .replaceAll(":", "")
                .replaceAll(";", "")
                .replaceAll("#", "")
                .replaceAll("@", "")
                .replaceAll(" ", "%20");
    }

    private static void cancelSearchDialog(AlertDialog d, View view) {
        d.cancel();
    }

    /**
     * Sends a name search once the normalized text has 3 or more characters, so "Ro" sends nothing
     * but closes the dialog. Offline, only a message is shown.
     */
    private void searchByName(EditText edittext, AlertDialog alert, View view) {
        if (connectivity.isConnected()) {
            String location = edittext.getText().toString();
            location = normalizeQuery(location);

            // The length is measured after normalizing, so each space counts as three characters
            // ("%20").
            if (location.length() >= 3) {
                webcamApi_List = new WebcamListTask();
                webcamApi_List.execute(webcamsHost + "/rest?method=wct.search.webcams&devid=YOUR_DEV_ID&query=" + location + "&format=json&page=1&per_page=50");
            }
        } else {
            showMessage(R.string.no_connection);
        }
        alert.cancel();
    }

    /**
     * Starts the list request for modes 3, 4, 5 and 7 at once. Mode 6 first asks for a country.
     * Without a connection it only shows a message.
     */
    private void loadWebcamList(int item) {
        if (connectivity.isConnected()) {
            if (item == 3) {
                webcamApi_List = new WebcamListTask();
                webcamApi_List.execute(webcamsHost + "/rest?method=wct.webcams.list_new&devid=YOUR_DEV_ID&format=json&page=1&per_page=50");
            } else if (item == 4) {
                webcamApi_List = new WebcamListTask();
                webcamApi_List.execute(webcamsHost + "/rest?method=wct.webcams.list_popular&devid=YOUR_DEV_ID&format=json&page=1&per_page=50");
            } else if (item == 5) {
                webcamApi_List = new WebcamListTask();
                webcamApi_List.execute(webcamsHost + "/rest?method=wct.webcams.list_recent&devid=YOUR_DEV_ID&format=json&page=1&per_page=50");
            } else if (item == 6) {
                // countryNames and countryCodes are parallel arrays from resources, so the index
                // of the picked name selects the matching code.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.select_opacity_level);
                builder.setItems(countryNames, (dialog, which) -> onCountrySelected(dialog, which));
                builder.create().show();
            } else if (item == 7) {
                webcamApi_List = new WebcamListTask();
                webcamApi_List.execute(webcamsHost + "/rest?method=wct.webcams.list_timelapse&devid=YOUR_DEV_ID&format=json&page=1&per_page=50");
            }
        } else {
            showMessage(R.string.no_connection);
        }
    }

    /**
     * which is the index of the name tapped in countryNames, and it is used as is into
     * countryCodes.
     */
    private void onCountrySelected(DialogInterface dialog, int which) {
        webcamApi_List = new WebcamListTask();
        webcamApi_List.execute(webcamsHost + "/rest?method=wct.webcams.list_by_country&devid=YOUR_DEV_ID&country=" + countryCodes[which] + "&format=json&page=1&per_page=50");
    }

    /**
     * lock=true saves the current requested orientation and pins the screen to the present one, so
     * a rotation cannot recreate the Activity while a task runs. lock=false releases the pin.
     */
    public void setOrientationLock(boolean lock) {

        if (lock) {
            //saving old orientation to a field
            savedOrientation = getActivity().getRequestedOrientation();

            //lock screen to current orientation
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            Point size = new Point();

            // isSdkAtLeast chooses getSize when it returns true and the older width/height getters
            // otherwise. Both fill size with the display's current dimensions.
            if (isSdkAtLeast(13)) {
                display.getSize(size);
            } else {
                size.x = display.getWidth();
                size.y = display.getHeight();

            }

            // Rotation alone does not give portrait or landscape, because a device's natural
            // position can be either. Comparing width with height settles it: ROTATION_0 at
            // 1920x1080 gives landscape, and at 1080x1920 gives portrait.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                if (size.x > size.y) {
                    if (rotation == Surface.ROTATION_0) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        // Passes the raw value 8 through toOrientation, which returns it unchanged
                        // as the requested orientation.
                        requestedOrientation = toOrientation(8);
                    }
                } else {
                    if (rotation == Surface.ROTATION_0) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        requestedOrientation = toOrientation(9);
                    }
                }
            } else {
                if (size.x > size.y) {
                    if (rotation == Surface.ROTATION_90) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        requestedOrientation = toOrientation(8);
                    }
                } else {
                    if (rotation == Surface.ROTATION_90) {
                        requestedOrientation = toOrientation(9);
                    } else {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
            }

            // Apply new orientation value
            getActivity().setRequestedOrientation(requestedOrientation);
        } else {
            //release the lock
            if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                // With system auto-rotate on (setting value 1) the sensor decides the orientation.
                // Otherwise the value saved at lock time is restored, which needs an earlier
                // lock=true call to have set savedOrientation.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                // Restore persisted orientation value
                getActivity().setRequestedOrientation(savedOrientation);
            }
        }
    }

    /**
     * Returns its argument unchanged, so the value passed is the one requested.
     */
    private int toOrientation(int androidBuildVersionDependent) {
        return androidBuildVersionDependent;
    }

    /**
     * Runs one list query and fills the grid. The URL is params[0], and the result String is
     * always null and unused.
     */
    private class WebcamListTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Locks orientation and shows a dialog that cannot be cancelled before the request.
            // onPostExecute undoes both.
            setOrientationLock(true);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.downloading_data_widget));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // A new client for each run, assigned to the shared webcamApi field that onPostExecute
            // reads back on the UI thread.
            webcamApi = new WebcamClient();

            webcamApi.loadWebcams(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The grid is replaced only when webcams came back, so an empty or failed query leaves
            // the previous grid in place.
            if (webcamApi.hasWebcams()) {
                showWebcamGrid(webcamApi.getWebcams());
            }
            progressDialog.cancel();
            setOrientationLock(false);
        }
    }

    /**
     * Loads one webcam by a get_details URL and shows it on the preview page, for refresh, a map
     * pick or a favorite.
     */
    private class WebcamDetailsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setOrientationLock(true);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.downloading_data_widget));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The details and both bitmaps are fetched in the background and stored in fields,
            // which keeps network work off the UI thread.
            webcamApi = new WebcamClient();

            webcamApi.loadWebcam(params[0]);
            // With no webcam returned, selectedWebcam keeps its earlier value, and onPostExecute
            // shows that one again.
            if (webcamApi.hasWebcam()) {
                selectedWebcam = webcamApi.getWebcam();
                downloadBitmap(selectedWebcam.getImageUrlLarge(), selectedWebcam.getImageUrl(), 0);
                downloadBitmap(selectedWebcam.getDaylightUrlLarge(), selectedWebcam.getDaylightUrl(), 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The preview is updated only when a webcam is known. The pager still moves to page 1
            // in every case.
            if (selectedWebcam != null) {
                webcamImage.setImageBitmap(webcamBitmap);
                showingDaylightImage = false;
                updateWebcamInfo(selectedWebcam);
            }
            // The smooth scroll to page 1 shows the preview once loading is done.
            viewPager.setCurrentItem(1, true);
            progressDialog.cancel();
            setOrientationLock(false);
        }
    }

    /**
     * Downloads the images of the webcam already chosen in the grid, without calling the API for
     * details, then shows the preview.
     */
    private class WebcamImagesTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setOrientationLock(true);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.downloading_data_widget));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Any failure here, including a null selection, is caught and printed, so
            // onPostExecute still runs and closes the dialog.
            try {
                downloadBitmap(selectedWebcam.getImageUrlLarge(), selectedWebcam.getImageUrl(), 0);
                downloadBitmap(selectedWebcam.getDaylightUrlLarge(), selectedWebcam.getDaylightUrl(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // webcamBitmap may be null when the download failed, since downloadBitmap clears it on
            // error.
            webcamImage.setImageBitmap(webcamBitmap);
            showingDaylightImage = false;
            updateWebcamInfo(selectedWebcam);
            viewPager.setCurrentItem(1, true);
            progressDialog.cancel();
            setOrientationLock(false);
        }
    }

    // Large screens load the first URL; type 0 fills the main image, any other type the daylight image
    private void downloadBitmap(String largeUrl, String smallUrl, int type) {

        InputStream inputStream = null;
        HttpURLConnection conn = null;

        try {
            // Large screens get the large URL. For example largeScreen=true with type 1 fetches
            // getDaylightUrlLarge().
            URL connectURL = new URL(largeScreen ? largeUrl : smallUrl);
            conn = (HttpURLConnection) connectURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            if (type == 0) {
                webcamBitmap = BitmapFactory.decodeStream(inputStream);
            } else {
                daylightBitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed download clears that slot, so an older webcam's image is not shown for the
            // new one.
            if (type == 0) {
                webcamBitmap = null;
            } else {
                daylightBitmap = null;
            }
        } finally {
            // The stream is closed and the connection released in every case, success or error.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Masks the screen-size bits out of screenLayout. Both the large and xlarge buckets count,
     * because the test is greater-than-or-equal against SCREENLAYOUT_SIZE_LARGE.
     */
    public boolean isLargeScreen() {
        return ((getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private TextView cityText, ratingText, timeText;

    /**
     * Compared with grid indices in onWebcamSelected.
     */
    private final int noSelection = 9999;
    /**
     * Index of the last mode chosen in the maps menu. It starts at 0 and is shown as the checked
     * row.
     */
    private int selectedMenuItem;

    private GridView gridView;

    private ProgressDialog progressDialog;
    private WeatherFormatter formatter;
    private NetworkChecker connectivity;

    private String[] countryCodes, countryNames;
    private String searchText, webcamsHost;

    /**
     * Parallel five-slot arrays. Entry i holds the name and id from preference slot i+1.
     */
    private String[] favoriteNames, favoriteIds;

    private boolean largeScreen;


    /**
     * true to match the preview's overlay at its first showing, so the first tap fades it out.
     */
    private boolean overlayVisible = true;

    private LinearLayout topLayout, bottomLayout;
    private Bitmap webcamBitmap, daylightBitmap;
    private ImageView webcamImage;

    private ImageButton daylightButton, mapButton, urlButton, saveButton, refreshButton;

    private Animation fadeIn, fadeOut;

    /**
     * The webcam shown on page 1. It is set by a grid tap on the UI thread or by WebcamDetailsTask
     * in the background, and actions that need it do nothing while it is null.
     */
    private Webcam selectedWebcam;
    private WebcamClient webcamApi;
    /**
     * true while the daylight bitmap is on screen. Read by toggleImage and reset to false after
     * each load.
     */
    private boolean showingDaylightImage;
    private int requestedOrientation;
    /**
     * The orientation requested before the last lock, restored on unlock when auto-rotate is off.
     */
    private int savedOrientation;

    private float latitude, longitude;

    /**
     * Each holds the most recently started task of its kind, since each new request replaces it.
     */
    private AsyncTask<String, Integer, String> webcamApi_List, webcamApi_Details;

    private ViewPager viewPager;
}
