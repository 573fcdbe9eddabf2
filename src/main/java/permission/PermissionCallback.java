/*
 * Declares the callback for a permission request. Only onResult must be written; the other hooks
 * do nothing by default and onNeverAsk returns false, so a caller overrides only the steps it
 * cares about.
 */
package permission;

import java.util.Map;

/**
 * Outcome of a runtime permission request made through PermissionsActivity.requestPermission.
 */
public interface PermissionCallback {

    /**
     * map holds every asked permission with its grant state; requested is true when the system
     * dialog was shown for this call, false when everything was already granted.
     */
    void onResult(Map<String, Boolean> map, boolean allGranted, boolean requested);

    /**
     * Called when a denied permission can no longer be asked for (never ask again). Returning
     * true marks the case as handled, and onResult is then not called.
     */
    default boolean onNeverAsk() {
        // The default leaves the never-ask case unhandled.
        return false;
    }

    /**
     * Called right before the system permission dialog is shown.
     */
    default void onRequest() {
    }

    /**
     * Called once the request has finished, after the result was delivered.
     */
    default void onDismiss() {
    }
}
