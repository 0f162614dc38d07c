/*
 * Provider for the battery 1x2 widget, which adds nothing to WidgetProviderBase.
 */
package com.pelmelix.widgetbuilderutility.provider;

import providers.WidgetProviderBase;

public class WidgetProviderBattery1X2 extends WidgetProviderBase {

}
