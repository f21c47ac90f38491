/*
 * Shows satellite images chosen by category and type in a zoomable PhotoView, loaded with Glide.
 * Choosing a category rebuilds the type name and URL arrays from resources and a stored host, and
 * choosing a type loads the image at that index and records what is shown. Ten favourite slots in
 * preferences store a label, category and type, and picking a filled slot rebuilds the arrays and
 * loads that type. onCreateView inflates the themed layout, binds the views, builds the arrays for
 * category 0, creates wallpaper folders and triggers the refresh button. The zoom attacher lives
 * from onResume to onPause.
 */
package app.fragments;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.io.File;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import astro.NightModeChecker;

import app.ui.adapters.RadioListAdapter;
import app.ui.adapters.SimpleListAdapter;

/**
 * The purpose of this fragment is to show various satellite images.
 */
public class SatelliteFragment extends BaseFragment {

    /**
     * One cross-fade factory is shared by both Glide loads; with cross-fade enabled, the previous
     * image fades out while the new one fades in.
     */
    private final DrawableCrossFadeFactory imageOptions = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build();
    private ImageView typeButton, refreshButton, categoryButton, favoriteButton, addButton;
    private PhotoView photoView;
    private ProgressBar progressBar;
    private PhotoViewAttacher photoAttacher;
    /**
     * currentUrl and currentName describe the image last requested by showImage, and lastUrl stays
     * null until then, which reloadImage checks.
     */
    private String currentUrl, currentName, lastUrl;
    /**
     * category is the one picked in the dialog and drives the type arrays, and type indexes those
     * arrays. shownCategory is the category at the time the current image was loaded, so a
     * favourite saved after switching category without picking a type still names the image
     * actually shown.
     */
    private int category, type, shownCategory;
    private String[] categoryNames;
    private String[] typeNames;
    private String[] typeUrls;
    /**
     * Parallel arrays for the ten favourite slots, refilled each time showFavoritesDialog opens;
     * index i maps to the preference keys numbered i + 1.
     */
    private String[] favoriteNames;
    private int[] favoriteCategories;
    private int[] favoriteTypes;
    private View rootView;

    /**
     * Constructor for SatelliteFragment.
     */
    public SatelliteFragment() {

    }

    /**
     * which is the zero-based list position, so position 0 writes the satFavorite1 keys and
     * overwrites whatever that slot held. The label joins the shown category name and the type
     * name, so category "A" with type "B" is stored as "A - B".
     */
    private void saveFavorite(int which) {
        editor = preferences.edit();
        editor.putString("satFavorite" + (which + 1) + "Name", categoryNames[shownCategory] + " - " + currentName);
        editor.putString("satFavorite" + (which + 1) + "Url", currentUrl);
        editor.putInt("satFavorite" + (which + 1) + "Cat", shownCategory);
        editor.putInt("satFavorite" + (which + 1) + "Type", type);
        editor.commit();
    }

    /**
     * Creates the top folder before the nested SatImg folder, because mkdir makes only one
     * directory level.
     */
    private void createWallpaperDirs() {
        File mPath = new File(Environment.getExternalStorageDirectory() + File.separator + "UNIWeather_Wallpaper");
        if (!mPath.exists()) {
            mPath.mkdir();
        }
        File mPath2 = new File(Environment.getExternalStorageDirectory() + File.separator + "UNIWeather_Wallpaper" + File.separator
                + "SatImg");
        if (!mPath2.exists()) {
            mPath2.mkdir();
        }
    }

    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progress);
        refreshButton = rootView.findViewById(R.id.imgRefresh);
        addButton = rootView.findViewById(R.id.imgAddSat);
        typeButton = rootView.findViewById(R.id.imgType);
        categoryButton = rootView.findViewById(R.id.imgCategory);
        favoriteButton = rootView.findViewById(R.id.imgFavorite);
        photoView = rootView.findViewById(R.id.img);

        // Category names are read once here; the per-category type arrays are built separately by
        // updateTypeArrays.
        categoryNames = getResources().getStringArray(R.array.sat_cat);
    }

    /**
     * Only the theme is read here; the NightModeChecker result replaces the stored flag before
     * onCreateView picks a layout.
     */
    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();
        lightTheme = preferences.getBoolean("lightThemeBool", false);

        NightModeChecker nightModeChecker = new NightModeChecker(getActivity());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * A new category only swaps the type arrays; the shown image, type and shownCategory stay as
     * they are until a type is picked.
     */
    private void onCategorySelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        category = position;
        updateTypeArrays(position);
        dialog.cancel();
    }

    private void onCategoryClick(View v) {
        final View dialogLayout;
        if (lightTheme) {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.white_dialog_list_custom, null);
        } else {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list_custom, null);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogLayout);

        TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
        ListView list = dialogLayout.findViewById(R.id.list);

        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        txtTitle.setText(getResources().getString(R.string.sat_continent));

        // Lists every entry of sat_cat. The clicked position becomes category, and
        // updateTypeArrays turns that number into resource names.
        list.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list,
                getResources().getStringArray(R.array.sat_cat), category, lightTheme));
        list.setOnItemClickListener((parent, view, position, id) -> onCategorySelected(alertDialog, parent, view, position, id));
    }

    /**
     * The position indexes both typeNames and typeUrls, so for each category the two arrays must
     * list their entries in the same order.
     */
    private void onTypeSelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        type = position;
        showImage(position);
        dialog.cancel();
    }

    private void onTypeClick(View v) {
        final View dialogLayout;
        if (lightTheme) {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.white_dialog_list_custom, null);
        } else {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list_custom, null);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogLayout);

        TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
        ListView list = dialogLayout.findViewById(R.id.list);

        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        txtTitle.setText(getResources().getString(R.string.sat_type));

        // Lists the names built for the current category, with the current type marked.
        list.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list,
                typeNames, type, lightTheme));
        list.setOnItemClickListener((parent, view, position, id) -> onTypeSelected(alertDialog, parent, view, position, id));
    }

    private void onRefreshClick(View v) {
        reloadImage();
    }

    private void onFavoriteClick(View v) {
        showFavoritesDialog(false);
    }

    private void onAddClick(View v) {
        showFavoritesDialog(true);
    }

    /**
     * In save mode the clicked slot is overwritten, whether or not it was filled. In load mode, a
     * slot whose name still equals the unknown string is skipped. Otherwise category and type are
     * restored, the arrays are rebuilt, and then the type is shown; that order matters because
     * showImage reads the rebuilt arrays and category.
     */
    private void onFavoriteSelected(boolean showSave, AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        if (showSave) {
            saveFavorite(position);
        } else {
            if (!favoriteNames[position].equals(getResources().getString(R.string.unknown))) {
                category = favoriteCategories[position];
                type = favoriteTypes[position];
                updateTypeArrays(favoriteCategories[position]);
                showImage(type);
            }
        }
        dialog.cancel();
    }

    /**
     * Records the name, URL and category before the load starts, so refresh and saving a favourite
     * use them even while Glide is still loading. The progress bar is hidden by either listener
     * callback, on success or on failure.
     */
    private void showImage(int which) {
        currentName = typeNames[which];
        currentUrl = typeUrls[which];
        shownCategory = category;

        progressBar.setVisibility(View.VISIBLE);
        lastUrl = currentUrl;

        Glide.with(photoView)
                .load(currentUrl)
                .transition(DrawableTransitionOptions.withCrossFade(imageOptions))
                .listener(new RequestListener<Drawable>() {

                    // Returning false lets Glide carry on with its own failure handling for the
                    // target.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    // Returning false lets Glide put the drawable into photoView with the
                    // cross-fade.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                     DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(photoView);
    }

    /**
     * Does nothing until showImage has set lastUrl. After that, it repeats the load of currentUrl
     * with the same listeners, but without making the progress bar visible first.
     */
    private void reloadImage() {
        if (lastUrl != null) {
            Glide.with(photoView)
                    .load(currentUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(imageOptions))
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                         DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(photoView);
        }
    }

    /**
     * Needs bindViews first, since every button comes from the inflated layout.
     */
    private void setClickListeners() {
        categoryButton.setOnClickListener(this::onCategoryClick);
        typeButton.setOnClickListener(this::onTypeClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        favoriteButton.setOnClickListener(this::onFavoriteClick);
        addButton.setOnClickListener(this::onAddClick);
    }

    /**
     * Builds resource names from the category number: names come from sat_type_ with the number
     * capped at maxCategories - 1, and URLs from sat_type_url_ with the raw number. For category
     * 4, the names come from sat_type_2 and the URLs from sat_type_url_4. getIdentifier returns 0
     * when no such array exists, and getStringArray then throws, so every reachable category needs
     * both arrays.
     */
    private void updateTypeArrays(int category) {
        int maxCategories = 3;
        int imageArray = getResources().getIdentifier("sat_type_" + Math.min(category, maxCategories - 1), "array",
                requireActivity().getPackageName());
        int urlArray = getResources().getIdentifier("sat_type_url_" + category, "array",
                requireActivity().getPackageName());
        typeNames = getResources().getStringArray(imageArray);
        typeUrls = getResources().getStringArray(urlArray);
        // The URL arrays hold paths on the satellite host, which is a setting.
        String host = BaseApplication.getSecurePreferences().getString("satelliteHostString", "");
        // Each entry is rewritten in place with the stored host in front, so the URL resources
        // hold only paths.
        for (int i = 0; i < typeUrls.length; i++) {
            typeUrls[i] = host + typeUrls[i];
        }
    }

    /**
     * Reads all ten slots on each opening, so a save shows up the next time the dialog opens.
     * Unset slots show the unknown string with category 0 and type 0. The same dialog serves
     * saving and loading, and the click listener captures showSave to tell them apart.
     */
    private void showFavoritesDialog(boolean showSave) {
        int max = 10;
        favoriteNames = new String[max];
        favoriteCategories = new int[max];
        favoriteTypes = new int[max];

        favoriteNames[0] = preferences.getString("satFavorite1Name", getResources().getString(R.string.unknown));
        favoriteNames[1] = preferences.getString("satFavorite2Name", getResources().getString(R.string.unknown));
        favoriteNames[2] = preferences.getString("satFavorite3Name", getResources().getString(R.string.unknown));
        favoriteNames[3] = preferences.getString("satFavorite4Name", getResources().getString(R.string.unknown));
        favoriteNames[4] = preferences.getString("satFavorite5Name", getResources().getString(R.string.unknown));
        favoriteNames[5] = preferences.getString("satFavorite6Name", getResources().getString(R.string.unknown));
        favoriteNames[6] = preferences.getString("satFavorite7Name", getResources().getString(R.string.unknown));
        favoriteNames[7] = preferences.getString("satFavorite8Name", getResources().getString(R.string.unknown));
        favoriteNames[8] = preferences.getString("satFavorite9Name", getResources().getString(R.string.unknown));
        favoriteNames[9] = preferences.getString("satFavorite10Name", getResources().getString(R.string.unknown));

        favoriteCategories[0] = preferences.getInt("satFavorite1Cat", 0);
        favoriteCategories[1] = preferences.getInt("satFavorite2Cat", 0);
        favoriteCategories[2] = preferences.getInt("satFavorite3Cat", 0);
        favoriteCategories[3] = preferences.getInt("satFavorite4Cat", 0);
        favoriteCategories[4] = preferences.getInt("satFavorite5Cat", 0);
        favoriteCategories[5] = preferences.getInt("satFavorite6Cat", 0);
        favoriteCategories[6] = preferences.getInt("satFavorite7Cat", 0);
        favoriteCategories[7] = preferences.getInt("satFavorite8Cat", 0);
        favoriteCategories[8] = preferences.getInt("satFavorite9Cat", 0);
        favoriteCategories[9] = preferences.getInt("satFavorite10Cat", 0);

        favoriteTypes[0] = preferences.getInt("satFavorite1Type", 0);
        favoriteTypes[1] = preferences.getInt("satFavorite2Type", 0);
        favoriteTypes[2] = preferences.getInt("satFavorite3Type", 0);
        favoriteTypes[3] = preferences.getInt("satFavorite4Type", 0);
        favoriteTypes[4] = preferences.getInt("satFavorite5Type", 0);
        favoriteTypes[5] = preferences.getInt("satFavorite6Type", 0);
        favoriteTypes[6] = preferences.getInt("satFavorite7Type", 0);
        favoriteTypes[7] = preferences.getInt("satFavorite8Type", 0);
        favoriteTypes[8] = preferences.getInt("satFavorite9Type", 0);
        favoriteTypes[9] = preferences.getInt("satFavorite10Type", 0);

        final View dialogLayout;
        if (lightTheme) {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.white_dialog_list_custom, null);
        } else {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list_custom, null);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogLayout);

        TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
        ListView list = dialogLayout.findViewById(R.id.list);

        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        txtTitle.setText(getResources().getString(R.string.menu_satellite));

        list.setAdapter(new SimpleListAdapter(getActivity(), R.layout.item_dialog_list,
                favoriteNames, lightTheme));
        list.setOnItemClickListener((parent, view, position, id) -> onFavoriteSelected(showSave, alertDialog, parent, view, position, id));
    }

    @Override
    public void onResume() {
        // A new attacher is made on every resume, with zoom on and centre-crop scaling; onPause
        // cleans it up, so each attacher lasts for one resumed span.
        super.onResume();
        photoAttacher = new PhotoViewAttacher(photoView);
        photoAttacher.setZoomable(true);
        photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Uses the attacher made in onResume(), so onResume() must have run first or photoAttacher is null.
     */
    @Override
    public void onPause() {
        super.onPause();
        photoAttacher.cleanup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here: the theme comes before inflating, views before the arrays and
        // listeners, and the category 0 arrays before any dialog or favourite reads typeNames.
        loadPreferences();
        if (lightTheme) {
            rootView = inflater.inflate(R.layout.white_fragment_satellite, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_satellite, container, false);
        }

        bindViews();
        updateTypeArrays(0);
        createWallpaperDirs();
        setClickListeners();
        // This runs onRefreshClick, which loads nothing on a fresh view because lastUrl is still
        // null until a type is shown.
        refreshButton.performClick();
        return rootView;
    }
}
