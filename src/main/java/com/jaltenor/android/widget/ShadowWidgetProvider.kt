/*
 * Keeps home-screen widgets in step with the VPN service. On update, it asks the service for its
 * status and meanwhile paints every given widget with a placeholder. When the service's status
 * broadcast arrives, it repaints all of this provider's widgets with the connected flag and text.
 */
package com.jaltenor.android.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.jaltenor.android.core.ShadowVpnService
import widgets.WidgetUpdater

class ShadowWidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == ShadowVpnService.ACTION_WIDGET_UPDATE) {
            val isConnected = intent.getBooleanExtra("is_connected", false)
            // Missing extras fall back to the disconnected state, so a bare broadcast shows the
            // off state.
            val statusText = intent.getStringExtra("status_text") ?: "Disconnected"
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, ShadowWidgetProvider::class.java)
            // The broadcast carries no widget ids, so all ids bound to this provider are looked up
            // here.
            val widgetIds = appWidgetManager.getAppWidgetIds(componentName)
            for (appWidgetId in widgetIds) {
                WidgetUpdater.update(context, appWidgetManager, appWidgetId, isConnected, statusText)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Request current status from service
        val serviceIntent = Intent(context, ShadowVpnService::class.java).apply {
            action = ShadowVpnService.ACTION_REQUEST_WIDGET_UPDATE
        }
        // Starting a service can throw, for example when background starts are not allowed. The
        // failure is ignored, and the widgets keep the placeholder text.
        try { context.startService(serviceIntent) } catch (_: Exception) {}

        // Update with default state immediately
        for (appWidgetId in appWidgetIds) {
            WidgetUpdater.update(context, appWidgetManager, appWidgetId, false, "Tap to refresh...")
        }
    }
}
