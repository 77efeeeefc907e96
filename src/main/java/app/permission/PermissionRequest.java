package app.permission;

/**
 * Setters return the request for chaining. request() then starts the request.
 */
public interface PermissionRequest {

    /**
     * Sets the request code.
     *
     * @param code
     * @return
     */
    PermissionRequest requestCode(int code);

    /**
     * Sets the permissions to request.
     *
     * @param permissions Requested permissions.
     * @return PermissionRequest
     */
    PermissionRequest permissions(String... permissions);

    /**
     * Confirm.
     */
    void request();
}
