// Stands in for the app store's billing service (purchases, trials, restore): no purchase can be made or found here.
package billing;

import android.content.Context;

public final class PurchaseStore {
    private PurchaseStore() {
    }

    /** Whether this install has paid; without a billing service, never. */
    public static boolean isPaid(Context context) {
        return false;
    }
}
