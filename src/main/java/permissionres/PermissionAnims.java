/*
 * Exposes the anim resource ids used by the permission code as constants; FADE_OUT maps to
 * fade_out, and the other fields keep the resource's own name.
 */
package permissionres;

import com.belvidor.android.widgets.battery.R;

/** The app's anim resources, under the names the code uses. */
public final class PermissionAnims {
    public static final int FADE_OUT = R.anim.fade_out;
    public static final int exit = R.anim.exit;
    public static final int hold = R.anim.hold;
    public static final int overlay_exit = R.anim.overlay_exit;
    public static final int slide_left = R.anim.slide_left;

    /**
     * The private constructor means no instance is ever made; only the static fields are used.
     */
    private PermissionAnims() {
    }
}
