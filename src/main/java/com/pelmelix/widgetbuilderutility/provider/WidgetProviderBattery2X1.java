/*
 * Provider for the battery 2x1 widget, relying entirely on WidgetProviderBase.
 */
package com.pelmelix.widgetbuilderutility.provider;

import providers.WidgetProviderBase;

public class WidgetProviderBattery2X1 extends WidgetProviderBase {

}
