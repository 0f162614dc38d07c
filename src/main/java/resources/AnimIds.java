/*
 * Collects anim resource ids under constant names; exit and slide_left hold the same ids as the
 * matching fields in PermissionAnims.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's anim resources, under the names the code uses. */
public final class AnimIds {
    public static final int back_enter = R.anim.back_enter;
    public static final int back_exit = R.anim.back_exit;
    /**
     * enter and enterAnim are separate resources (enter and enter_anim); exit and exitAnim differ
     * in the same way.
     */
    public static final int enter = R.anim.enter;
    public static final int enterAnim = R.anim.enter_anim;
    public static final int exit = R.anim.exit;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int intro_enter = R.anim.intro_enter;
    public static final int intro_exit = R.anim.intro_exit;
    public static final int overlay_enter = R.anim.overlay_enter;
    public static final int popup_enter = R.anim.popup_enter;
    public static final int popup_exit = R.anim.popup_exit;
    public static final int slide_left = R.anim.slide_left;

    private AnimIds() {
    }
}
