/*
 * Builds a PermissionRequest for an Activity by returning a new PermissionRequestImpl.
 */
package app.permission;

import android.app.Activity;

public class PermissionFactory {

    public static PermissionRequest create(Activity activity) {
        return new PermissionRequestImpl(activity);
    }

}
