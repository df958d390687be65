/*
 * Hosts the Capacitor bridge. First it tags Firebase Analytics with the device id and build
 * details, then it starts the bridge with a fixed list of plugins. Analytics is configured before
 * init, so the user id and properties are already set when the plugins load. New intents replace
 * the stored one so later getIntent() calls see them, and cookies are flushed to storage whenever
 * the activity pauses.
 */
package net.selravex.bins

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager

import com.google.firebase.analytics.analytics

import com.getcapacitor.BridgeActivity
import com.getcapacitor.Plugin

import com.google.firebase.analytics.FirebaseAnalytics

import com.google.firebase.Firebase

import co.boundstate.BranchDeepLinks

import com.whitestein.securestorage.SecureStoragePlugin

import net.selravex.bins.plugins.DomainPlugin
import net.selravex.bins.plugins.DownloadPlugin
import net.selravex.bins.plugins.NetworkInfoPlugin
import net.selravex.bins.plugins.SentryPlugin
import net.selravex.bins.plugins.SetupPlugin
import net.selravex.bins.plugins.SharkBrowserPlugin
import net.selravex.bins.plugins.StartupLoggerPlugin
import net.selravex.bins.plugins.UpgradePlugin

import util.DeviceInfo

class MainActivity : BridgeActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = Firebase.analytics
        firebaseAnalytics.run {
            // This is the same device id that App sets as the Sentry user id.
            setUserId(DeviceInfo.getDeviceId(this@MainActivity))
            setUserProperty("app_id", BuildConfig.APPLICATION_ID)
            setUserProperty("app_version_name", BuildConfig.VERSION_NAME)
            // The version code is wrapped in a string template because user properties take string
            // values.
            setUserProperty("app_version_code", "${BuildConfig.VERSION_CODE}")
        }

        // Each call builds a new PluginRegistry, whose init block fills it with all ten plugin
        // classes.
        init(savedInstanceState, PluginRegistry())
    }

    /**
     * A list of plugin classes for the bridge, filled in a fixed order when it is constructed.
     */
    class PluginRegistry : ArrayList<Class<out Plugin>>() {
        init {
            add(SetupPlugin::class.java)
            add(StartupLoggerPlugin::class.java)
            add(SharkBrowserPlugin::class.java)
            add(SentryPlugin::class.java)
            add(SecureStoragePlugin::class.java)
            add(BranchDeepLinks::class.java)
            add(UpgradePlugin::class.java)
            add(DownloadPlugin::class.java)
            add(DomainPlugin::class.java)
            add(NetworkInfoPlugin::class.java)
        }
    }

    override fun onNewIntent(intent: Intent) {
        // The new intent is stored before super runs, so code that reads getIntent() afterwards
        // gets this one rather than the launch intent.
        setIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Cookies set in the bridge's WebView are persisted whenever the activity leaves the
        // foreground.
        CookieManager.getInstance().flush()
    }
}
