/*
 * Holds one compile-time int constant, resId, for other code to reference.
 */
package app.res2;

public final class ResourceIds {
    public static final int resId = 2131821588;
}
