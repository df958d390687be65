/*
 * Robolectric tests of app startup and the browser flow. App tests clear Firebase instances,
 * attach the application context reflectively and call onCreate, then inspect the Sentry scope and
 * the registered Firebase apps. Activity tests build MainActivity from the launch intent and drive
 * SharkBrowserPlugin through the JavaScript bridge as a page would. They also check that
 * ExtensionActivity loads the url extra, injects safe-area script and finishes when the page
 * closes.
 */
package net.selravex.bins

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.UserManager
import android.provider.Settings
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.getcapacitor.MessageHandler
import com.google.firebase.FirebaseApp
import io.sentry.Sentry
import io.sentry.protocol.User
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Robolectric supplies a fresh application for each test method.
     */
    private val context = RuntimeEnvironment.getApplication()

    private fun createApp() {
        // Without clearing, a Firebase app left by an earlier test would make the emptiness checks
        // meaningless.
        FirebaseApp.clearInstancesForTest()
        App().apply {
            // attach is hidden on Application, so it is invoked reflectively to give the new App a
            // base context before onCreate.
            ReflectionHelpers.callInstanceMethod<Any>(this, "attach", ReflectionHelpers.ClassParameter(Context::class.java, context))
            onCreate()
        }
    }

    @Test
    fun startSetsSentryUserAndStorageSetup() {
        // Seeds ANDROID_ID so the expected Sentry user id is known in advance.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        createApp()
        var user: User? = null
        Sentry.configureScope { user = it.user }
        // Expects the id from ANDROID_ID and the literal placeholder as IP address, and the !!
        // fails the test if no user was set.
        assertEquals("device-7" to "{{auto}}", user!!.run { id to ipAddress })
        assertFalse(FirebaseApp.getApps(context).isEmpty())
    }

    @Test
    fun lockedDeviceGetsNoStorageSetup() {
        // With the user locked, startup is expected to skip Firebase initialization entirely.
        shadowOf(context.getSystemService(UserManager::class.java)).setUserUnlocked(false)
        createApp()
        assertTrue(FirebaseApp.getApps(context).isEmpty())
    }

    @Test
    fun imageLoaderDecodesSvg() {
        val svg = ByteBuffer.wrap("<svg xmlns='http://www.w3.org/2000/svg' width='4' height='2'/>".toByteArray())
        // The 4x2 SVG is requested at 40x20, ten times each side with the same 2:1 ratio, and the
        // Unconfined dispatcher keeps the work on the runBlocking thread.
        val request = ImageRequest.Builder(context).data(svg).size(40, 20).dispatcher(Dispatchers.Unconfined).build()
        val image = (runBlocking { Coil.imageLoader(context).execute(request) } as SuccessResult).drawable
        // Expects a drawable at the requested size rather than the SVG's own 4x2.
        assertEquals(40 to 20, image.intrinsicWidth to image.intrinsicHeight)
    }

    // The README's start
    @Test
    fun start() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // The launcher class is loaded by name and narrowed to MainActivity, so the test fails if
        // the launch component is not one.
        val screen = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(MainActivity::class.java), launch).setup()
        val bridge = screen.get().getBridge()
        // The bridge's plugin map is private, so it is read reflectively and only its keys are
        // kept.
        val plugins = ReflectionHelpers.getField<Map<String, *>>(bridge, "plugins").keys
        println("Loaded ${bridge.webView.url} with plugins $plugins")
        // Every class listed by MainActivity.PluginRegistry must be registered under its simple
        // name.
        assertTrue(plugins.containsAll(MainActivity.PluginRegistry().map { it.simpleName }))
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/d"))
        // Delivering a deep link to the running activity must replace its intent so that later
        // reads see the link.
        screen.newIntent(link)
        assertSame(link, screen.get().intent)
    }

    @Test
    fun sharkBrowserPluginOpensBrowser() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (shadowOf(screen.getBridge().webView).getJavascriptInterface("androidBridge") as MessageHandler)
            .postMessage("""{"callbackId":"1","pluginId":"SharkBrowserPlugin","methodName":"open","options":{"url":"https://x.example/"}}""")
        // Queuing countDown on the bridge's executor and awaiting it makes sure the posted open
        // call has run before the started activity is read.
        CountDownLatch(1).apply { screen.getBridge().execute(::countDown) }.await()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ExtensionActivity::class.java.name to "https://x.example/", started.component!!.className to started.getStringExtra("url"))
    }

    @Test
    fun browserLoadsUrlExtraAndClosesWithPage() {
        fun open(intent: Intent) = Robolectric.buildActivity(ExtensionActivity::class.java, intent).setup().get().webview
        // An intent without a url extra must leave the WebView with no loaded URL.
        assertNull(shadowOf(open(Intent())).lastLoadedUrl)
        val web = open(Intent().putExtra("url", "https://x.example/"))
        val page = shadowOf(web)
        assertEquals("https://x.example/", page.lastLoadedUrl)
        // mixedContentMode 1 is WebSettings.MIXED_CONTENT_NEVER_ALLOW, and the user agent must end
        // with the given suffix.
        assertTrue(web.settings.run { javaScriptEnabled && domStorageEnabled && mixedContentMode == 1 && userAgentString.endsWith(" ga-meow-shark-browser") })
        // A simulated page finish should inject script that mentions the --ion-safe-area-top
        // variable.
        page.webViewClient.onPageFinished(web, page.lastLoadedUrl)
        assertTrue("--ion-safe-area-top" in page.lastEvaluatedJavascript)
        // A page closing its window must finish the hosting ExtensionActivity.
        page.webChromeClient.onCloseWindow(web)
        assertTrue((web.context as ExtensionActivity).isFinishing)
    }
}
