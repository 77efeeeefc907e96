package app.permission;

/**
 * The requestCode lets one callback tell several requests apart.
 */
public interface PermissionCallback {

    /**
     * result
     *
     * @param requestCode
     * @param permissionResult
     */
    void onResult(int requestCode, PermissionResult permissionResult);

}
