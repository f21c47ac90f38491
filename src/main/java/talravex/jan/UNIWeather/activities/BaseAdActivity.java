/*
 * Base for activities that show interstitial ads unless the app is unlocked, with a helper that
 * pins the screen to its current orientation and later releases it. The unlocked state is the same
 * "unlockedAppBool" preference that BaseActivity uses; preferences is never assigned here, so
 * subclasses must set it before calling loadInterstitialAd, shouldShowAds or isAppUnlocked. A
 * loaded ad is kept in interstitialAd and cleared when it is dismissed, fails to show or fails to
 * load. After a dismissal, the next ad is loaded at once.
 */
package talravex.jan.UNIWeather.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.securepreferences.SecurePreferences;

import logging.DebugLog;

public class BaseAdActivity extends AppCompatActivity {
    public int orientation = 1;
    /**
     * The requested orientation captured when locking; it is restored on release when auto-rotate
     * is off.
     */
    private int savedOrientation;
    public boolean orientationRestored = true;
    protected SecurePreferences preferences;
    protected SecurePreferences.Editor editor;
    protected InterstitialAd interstitialAd;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected boolean shouldShowAds() {
        return !isAppUnlocked();
    }

    // Locks the screen to its current orientation, or releases the lock
    public void lockOrientation(boolean lock) {
        if (lock) {
            // Saved before the new lock replaces it.
            savedOrientation = getRequestedOrientation();

            Display display = getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            int height;
            int width;
            Point size = new Point();

            // Older platforms lack Display.getSize, so they use getWidth and getHeight instead.
            if (isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB_MR2)) {
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            // Rotation together with the longer side gives the physical orientation. On a device
            // that is naturally portrait, rotation 90 with width greater than height yields
            // LANDSCAPE, and rotation 270 yields REVERSE_LANDSCAPE. On a device that is naturally
            // landscape, rotation 90 with height greater than width yields REVERSE_PORTRAIT.
            // identity returns its argument unchanged, so each branch sets the plain constant.
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
                if (width > height) {
                    if (rotation == Surface.ROTATION_90) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        orientation = identity(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    if (rotation == Surface.ROTATION_90) {
                        orientation = identity(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                }
            } else {
                // For rotation 0 or 180, rotation 0 gives the plain orientation of the longer side
                // and 180 gives the reversed one.
                if (width > height) {
                    if (rotation == Surface.ROTATION_0) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        orientation = identity(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    if (rotation == Surface.ROTATION_0) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        orientation = identity(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                }
            }

            setRequestedOrientation(orientation);
        } else {
            // ACCELEROMETER_ROTATION is 1 when the user has auto-rotate on; the default 0 is
            // returned when the setting is not found.
            int rotation = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            // With auto-rotate on, the sensor decides; otherwise the orientation saved by the last
            // lock is restored.
            if (rotation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(savedOrientation);
            }

            orientationRestored = true;
        }
    }

    public boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    private int identity(int orientation) {
        return orientation;
    }

    protected boolean isAppUnlocked() {
        return preferences.getBoolean("unlockedAppBool", false);
    }

    public void loadInterstitialAd() {
        // Nothing is requested once the app is unlocked.
        if(!isAppUnlocked()) {
            DebugLog.log("loadAd");
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous, so interstitialAd keeps its previous value until one of the
            // callbacks fires.
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd1) {
                            DebugLog.log("onAdLoaded");
                            interstitialAd = interstitialAd1;
                            interstitialAd1.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    DebugLog.log("onAdDismissedFullScreenContent");
                                    // Cleared so the shown ad is not reused, and a new one is
                                    // requested right away; that call rechecks the unlocked flag.
                                    interstitialAd = null;

                                    // Preload the next interstitial ad.
                                    loadInterstitialAd();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    DebugLog.log("onAdFailedToShowFullScreenContent");
                                    // Cleared without reloading, so no ad is held until
                                    // loadInterstitialAd is called again.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    DebugLog.log("onAdShowedFullScreenContent");
                                    super.onAdShowedFullScreenContent();
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            DebugLog.log("onAdFailedToLoad: " + loadAdError.getMessage() + ", -> " + loadAdError);
                            // There is no retry here, so a new ad needs another loadInterstitialAd
                            // call.
                            interstitialAd = null;
                        }
                    });
        }
    }

    protected void setAppUnlocked(boolean set) {
        editor = preferences.edit();
        editor.putBoolean("unlockedAppBool", set);
        editor.commit();
    }
}
