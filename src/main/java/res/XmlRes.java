/*
 * Exposes the alert preference xml resource id as a named constant.
 */
package res;

import com.belvidor.android.widgets.battery.R;

/** The app's xml resources, under the names the code uses. */
public final class XmlRes {
    public static final int alert_preferences = R.xml.alert_preferences;

    private XmlRes() {
    }
}
