/*
 * Lets the system's widget broadcasts reach Glance, which draws SameuraPlusWidget for each placed
 * instance.
 */
package jp.ac.valrivex.ema.sameuraplus.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class SameuraPlusWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SameuraPlusWidget()
}
