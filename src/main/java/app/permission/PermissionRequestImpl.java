package app.permission;

import android.app.Activity;
import android.os.Build;

/**
 * Asks the activity for the permissions it does not hold yet; the answer comes back to the
 * activity's onRequestPermissionsResult with the request code.
 */
class PermissionRequestImpl implements PermissionRequest {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    PermissionRequestImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public PermissionRequest requestCode(int code) {
        this.requestCode = code;
        return this;
    }

    @Override
    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public void request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String[] denied = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (denied.length > 0) {
            activity.requestPermissions(denied, requestCode);
        }
    }
}
