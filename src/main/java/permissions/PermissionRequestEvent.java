/*
 * An event that holds the permission keys to request.
 */
package permissions;

/**
 * Asks the home screen to open the permission screen for the given PERMISSION_* keys.
 */
public class PermissionRequestEvent {
    public final String[] permissions;

    public PermissionRequestEvent(String... permissions) {
        // Stores the caller's array itself, without copying it.
        this.permissions = permissions;
    }
}
