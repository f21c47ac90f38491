package interfaces;

/**
 * Told by astro.PermissionHelper how a permission request ended.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onPermanentlyDenied();
}
