/*
 * Declares Capacitor plugins, all empty except SharkBrowserPlugin. Its open method starts
 * ExtensionActivity with the call's url option as the "url" extra, then resolves at once without
 * waiting on the activity.
 */
package net.selravex.bins.plugins

import android.content.Intent
import com.getcapacitor.*
import com.getcapacitor.annotation.CapacitorPlugin
import net.selravex.bins.ExtensionActivity

@CapacitorPlugin class SetupPlugin : Plugin()
@CapacitorPlugin class StartupLoggerPlugin : Plugin()
@CapacitorPlugin class SentryPlugin : Plugin()
@CapacitorPlugin class UpgradePlugin : Plugin()
@CapacitorPlugin class DownloadPlugin : Plugin()
@CapacitorPlugin class DomainPlugin : Plugin()
@CapacitorPlugin class NetworkInfoPlugin : Plugin()

@CapacitorPlugin
class SharkBrowserPlugin : Plugin() {
    @PluginMethod
    fun open(call: PluginCall) {
        // A call without a url option passes a null extra, and the activity still starts.
        activity.startActivity(Intent(context, ExtensionActivity::class.java).putExtra("url", call.getString("url")))
        call.resolve()
    }
}
