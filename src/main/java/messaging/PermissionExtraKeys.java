/*
 * Names the two extras that travel with a raw permission result, so sender and receiver agree on
 * the key strings.
 */
package messaging;

/**
 * Extras of the PERMISSION_RESULT broadcast.
 */
public final class PermissionExtraKeys {
    /** String[] of the permissions asked for. */
    public static final String PERMISSIONS = "permissions";
    /** int[] of their results, PackageManager.PERMISSION_GRANTED or DENIED, in the same order. */
    public static final String GRANT_RESULTS = "grant_results";

    private PermissionExtraKeys() {
    }
}
