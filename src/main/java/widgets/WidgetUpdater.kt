/*
 * Every call rebuilds the widget's RemoteViews from the given state and replaces the old ones, so
 * callers must pass the full current status each time.
 */
package widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.jaltenor.android.widget.ShadowWidgetProvider
import com.jaltenor.vpn.R

/** Draws one home-screen widget: the status text, a green or red dot, and tap to refresh. */
object WidgetUpdater {
    /**
     * The literals are ARGB with a full alpha byte and exceed Int range, so they are Long
     * constants and need toInt.
     */
    private const val CONNECTED_COLOR = 0xFF3FB950.toInt()
    private const val DISCONNECTED_COLOR = 0xFFF85149.toInt()

    fun update(context: Context, manager: AppWidgetManager, appWidgetId: Int, isConnected: Boolean, statusText: String) {
        val views = RemoteViews(context.packageName, R.layout.widget_layout)
        views.setTextViewText(R.id.widget_status, statusText)
        views.setInt(R.id.widget_dot, "setBackgroundColor", if (isConnected) CONNECTED_COLOR else DISCONNECTED_COLOR)
        val refresh = Intent(context, ShadowWidgetProvider::class.java)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // Using the widget id as the request code gives each widget its own PendingIntent. With
        // one shared code, FLAG_UPDATE_CURRENT would let the last widget's id extra overwrite the
        // others. Android 12 and later demand a mutability flag.
        views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getBroadcast(context, appWidgetId, refresh, flags))
        manager.updateAppWidget(appWidgetId, views)
    }
}
