/*
 * Start-up hook called as SdkInitializer.Companion.initialize(context): it gets the CmpLoader for
 * the app's own package name and runs its init with that same context.
 */
package consent;

import android.content.Context;

/** Prepares the consent layer at start-up: the stored answer is read before any screen asks for it. */
public class SdkInitializer {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public void initialize(Context context) {
            CmpLoader.Companion.getInstance(context, context.getPackageName()).init(context);
        }
    }
}
