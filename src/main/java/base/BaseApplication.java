package base;

import android.app.Application;

/**
 * The app's Application base. It adds nothing to {@link Application}: the subclass builds every
 * service in its own onCreate, after it has set its static instance.
 */
public abstract class BaseApplication extends Application {
}
