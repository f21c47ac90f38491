package android.app.wallpaper;

import android.util.SparseArray;

/**
 * Test-environment stand-in (not app code): Robolectric 4.18.1's ShadowWallpaperManager names this
 * API 36 class, which the SDK 35 android-all lacks, so android.app.WallpaperManager cannot even be
 * initialised under Robolectric without it. Only what that shadow calls; never used on SDK 35.
 */
public final class WallpaperDescription {
    public SparseArray<?> getCropHints() {
        return new SparseArray<>();
    }
}
