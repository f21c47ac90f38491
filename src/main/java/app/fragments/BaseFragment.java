/*
 * Gives the app's fragment screens shared state and helpers: the app-wide SecurePreferences handle
 * under two names, public theme flags, and small routines for a one-button dialog, short toasts,
 * API-level and tablet checks, the unlock flag and opening a store listing. The dialog and toast
 * helpers pass getActivity(), so they are meant to run while the fragment is attached.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.securepreferences.SecurePreferences;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * Base of the screens shown in the main screen's content frame: the app-wide preferences and the
 * small helpers the screens share (the fragment twin of activities.BaseActivity).
 */
public class BaseFragment extends Fragment {
    /**
     * Picks the white dialog layout in showDialog when true; it starts false, so the dark layout
     * is used until something sets it.
     */
    public boolean lightTheme;
    public boolean useLightThemeBool;

    // the one app-wide SecurePreferences, under both names the screens use
    protected SecurePreferences prefs = BaseApplication.getSecurePreferences();
    /**
     * Field initializers run top to bottom, so prefs is already set here and both names refer to
     * the same preferences object.
     */
    protected SecurePreferences preferences = prefs;
    protected SecurePreferences.Editor editor;

    public boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    /**
     * Inflates the themed layout, shows the dialog and then fills in the texts; the dialog can be
     * dismissed by back or outside touch as well as by the OK button.
     */
    protected void showDialog(String mainTxt, String descTxt) {
        View mView = LayoutInflater.from(getActivity())
                .inflate(lightTheme ? R.layout.white_dialog_basic : R.layout.dialog_basic, null);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setView(mView);

        TextView txtMain = mView.findViewById(R.id.txtTitle);
        TextView txtDesc = mView.findViewById(R.id.txtDesc);
        Button ok = mView.findViewById(R.id.btnOk);

        mBuilder.setCancelable(true);
        final AlertDialog finalDialog = mBuilder.create();
        finalDialog.show();

        // Setting the text after show() still works because these views belong to mView, the view
        // the dialog displays.
        txtMain.setText(mainTxt);
        txtDesc.setText(descTxt);

        ok.setOnClickListener(v -> finalDialog.cancel());
    }

    public void showToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showToast: a short toast of the string resource.
     */
    public void showMessage(int resId) {
        showToast(resId);
    }

    /**
     * Masks out the size bits and compares them, so large and xlarge screens count as tablets
     * while small and normal ones do not.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected boolean isUnlocked() {
        // Reads false when the key has never been written.
        return preferences.getBoolean("unlockedAppBool", false);
    }

    // Opens the Play Store page of the given package
    public void openPlayStore(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
}
