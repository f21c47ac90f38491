/*
 * Stores the given cutout mode directly in the window's layout parameters, without checking the
 * value.
 */
package display;

import android.view.WindowManager;

/**
 * Utility methods to access WindowManager.LayoutParams.layoutInDisplayCutoutMode.
 */
public final class WindowCutoutHelper {
    public static void setDisplayCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
