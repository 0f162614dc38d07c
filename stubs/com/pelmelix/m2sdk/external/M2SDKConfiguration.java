// Stand-in for the network-measurement SDK of the app's maker (not public): its start-up configuration.
package com.pelmelix.m2sdk.external;

import android.content.Context;

public class M2SDKConfiguration {
    private final String apiKey;
    private final String appName;
    private final boolean sdkAnalyticEvents;

    private M2SDKConfiguration(Builder builder) {
        apiKey = builder.apiKey;
        appName = builder.appName;
        sdkAnalyticEvents = builder.sdkAnalyticEvents;
    }

    public String getAppName() {
        return appName;
    }

    /** Whether the SDK reports its own analytics events to the logging listeners. */
    public boolean isSdkAnalyticEvents() {
        return sdkAnalyticEvents;
    }

    public static class Builder {
        private String apiKey = "";
        private String appName;
        private boolean sdkAnalyticEvents = false;

        public Builder(Context context) {
            appName = context.getPackageName();
        }

        public Builder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withSdkAnalyticEvent(boolean enabled) {
            this.sdkAnalyticEvents = enabled;
            return this;
        }

        public M2SDKConfiguration build() {
            return new M2SDKConfiguration(this);
        }
    }
}
