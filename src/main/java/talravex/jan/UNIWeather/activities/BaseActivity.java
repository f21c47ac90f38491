/*
 * Base for the app's themed activities: it holds the theme flag, the SecurePreferences fields that
 * subclasses assign, a Handler, and helpers for a two-button dialog, toasts and the persisted
 * "unlockedAppBool" flag. preferences is never set here, so a subclass must assign it before
 * calling isAppUnlocked or setAppUnlocked.
 */
package talravex.jan.UNIWeather.activities;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.securepreferences.SecurePreferences;

import talravex.jan.UNIWeather.R;

public class BaseActivity extends AppCompatActivity {
    public boolean lightTheme;

    protected SecurePreferences preferences;
    protected SecurePreferences.Editor editor;
    protected Handler handler;

    /**
     * Binds the handler to the looper of the constructing thread, falling back to the main looper
     * when that thread has none.
     */
    public BaseActivity() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        handler = new Handler(looper);
    }

    public boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    private static void dismissDialog(AlertDialog dialog , View view)
    {
        dialog.cancel();
    }

    protected void showDialog(String mainTxt, String descTxt)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView;

        // The layout follows lightTheme, which subclasses set while reading preferences.
        if(lightTheme)
            mView = inflater.inflate(R.layout.white_dialog_basic, null);
        else
            mView = inflater.inflate(R.layout.dialog_basic, null);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setView(mView);

        TextView txtMain = mView.findViewById(R.id.txtTitle);
        TextView txtDesc = mView.findViewById(R.id.txtDesc);
        Button cancel = mView.findViewById(R.id.btnCancel);
        Button ok = mView.findViewById(R.id.btnOk);

        mBuilder.setCancelable(true);
        final AlertDialog finalDialog = mBuilder.create();
        // Texts and listeners are set after show; both buttons only cancel the dialog, and
        // setCancelable(true) lets the back key close it too.
        finalDialog.show();

        txtMain.setText(mainTxt);
        txtDesc.setText(descTxt);

        ok.setOnClickListener(v -> dismissDialog(finalDialog, v));
        cancel.setOnClickListener(v -> dismissDialog(finalDialog, v));
    }

    public void showToast(int resId) {
        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void showToastMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected boolean isAppUnlocked() {
        return preferences.getBoolean("unlockedAppBool", false);
    }

    protected void setAppUnlocked(boolean set) {
        editor = preferences.edit();
        editor.putBoolean("unlockedAppBool", set);
        // commit is synchronous, so a following isAppUnlocked call reads the new value.
        editor.commit();
    }
}
