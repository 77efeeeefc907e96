package app.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

class PermissionUtils {

    /**
     * Returns the permissions that are not granted.
     *
     * @param target      {@link Activity}, {@link Context} or {@link Fragment}.
     * @param permissions permissions to check.
     */
    static String[] getDeniedPermissions(Object target, String... permissions) {
        // Keeps input order. Empty input, or every permission granted, gives an empty array, never
        // null.
        List<String> deniedPermissions = new ArrayList<>(1);
        for (String permission : permissions) {
            if (checkPermission(target, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Check permission.
     *
     * @param target     {@link Activity}, {@link Context} or {@link Fragment}.
     * @param permission permission to check.
     */
    static int checkPermission(Object target, String permission) {
        // Checks against this process's own pid and uid, so the answer is about this app.
        return getContext(target).checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * unify context.
     *
     * @param target Context or Fragment instance.
     * @return Context.
     */
    static Context getContext(Object target) {
        // Only a Context or a Fragment is accepted, and anything else throws. A null target fails
        // with NullPointerException while the message is being built.
        if (target instanceof Context)
            return (Context) target;
        else if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            return fragment.getContext();
        }
        throw new IllegalArgumentException("The " + target.getClass().getName() + " is not support to get the context.");
    }

    /**
     * Check permissions and return the check result of each one, in the given order.
     *
     * @param target      {@link Activity}, {@link Context} or {@link Fragment}.
     * @param permissions permissions to check.
     */
    static int[] checkPermissions(Object target, String... permissions) {
        // grantResults[i] belongs to permissions[i]. An empty input gives an empty array.
        int[] grantResults = new int[permissions.length];
        for (int i = 0, size = grantResults.length; i < size; i++) {
            grantResults[i] = checkPermission(target, permissions[i]);
        }
        return grantResults;
    }

    /**
     * Unlike getContext, a plain Context is rejected here, since the rationale check needs an
     * Activity or a Fragment. The Activity call needs API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static String[] getRationalePermissions(Object target, String... permissions) {
        List<String> rationalPermissions = new ArrayList<>(1);
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationalPermissions.add(permission);
                }
            }
        } else if (target instanceof Fragment) {
            Fragment fragment = (Fragment) target;
            for (String permission : permissions) {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    rationalPermissions.add(permission);
                }
            }
        } else {
            throw new IllegalArgumentException("The " + target.getClass().getName() + " is not support.");
        }
        return rationalPermissions.toArray(new String[rationalPermissions.size()]);
    }
}
