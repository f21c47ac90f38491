package interfaces;

/**
 * Told by astro.PermissionHelper how a permission request ended.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onPermanentlyDenied();

    /** The denied permissions were not asked for (the request was made without a dialog). */
    default void onRequestSkipped() {
    }
}
