/*
 * Implements the permission callback with an empty onResult and keeps every default hook, so it
 * never claims a never-ask case.
 */
package permission;

import java.util.Map;

/**
 * For a request whose outcome needs no follow-up, such as the notification permission asked on
 * the first arrival at the home screen: the system dialog is the whole interaction.
 */
public class PermissionResultCallback implements PermissionCallback {
    @Override
    public void onResult(Map<String, Boolean> map, boolean allGranted, boolean requested) {
    }
}
