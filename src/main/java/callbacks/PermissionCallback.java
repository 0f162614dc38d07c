package callbacks;

import android.os.Bundle;

/**
 * Implemented by the activity hosting a PermissionFragment.
 */
public interface PermissionCallback {
    /** The user was sent to the system settings to grant a permission; extras go to the overlay. */
    void onSettingsRequested(Bundle extras);
}
