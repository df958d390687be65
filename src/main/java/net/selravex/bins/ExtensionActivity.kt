/*
 * Shows a full-screen WebView that loads the URL from the intent's "url" extra and closes when the
 * page closes its window. The window-insets listener turns the top system-bar and cutout inset
 * into dp and pushes it into the page as the CSS variable --ion-safe-area-top. It also turns the
 * bottom inset into a bottom margin on the WebView. onPageFinished pushes the value again, because
 * each new document starts without it. webview is assigned first in onCreate, and every other
 * member relies on that.
 */
package net.selravex.bins

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import util.ActivitySetup

class ExtensionActivity : AppCompatActivity() {

    lateinit var webview: WebView
    /**
     * The last known top inset in dp. A page that finishes loading before any insets arrive gets
     * 0px.
     */
    private var safeAreaTop = 0

    /**
     * Example: a 72 px top inset at density 3.0 gives 24. The insets are returned unchanged, so
     * they are not consumed. The cast requires the WebView's parent to be a ConstraintLayout.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        ViewCompat.getRootWindowInsets(webview)?.let { compat ->
            compat.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())?.let {
                // Top inset in dp, passed to the page as its safe-area top
                safeAreaTop = (it.top / resources.displayMetrics.density).toInt()
                updateSafeAreaTop()
                webview.layoutParams.run {
                    (this as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, it.bottom)
                }
            }
        }
        return insets
    }

    fun updateSafeAreaTop() {
        // This runs asynchronously with no result callback. With safeAreaTop 24, the script sets
        // the property to 24 + "px", which JavaScript evaluates to "24px".
        webview.evaluateJavascript(
            "document.documentElement.style.setProperty('--ion-safe-area-top', $safeAreaTop + \"px\")",
            null
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extension)
        webview = findViewById(R.id.webview)

        ActivitySetup.configure(this)

        WindowInsetsControllerCompat(window, webview).run {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }

        with(webview) {

            webChromeClient = object : WebChromeClient() {
                // When the page calls window.close(), the whole activity finishes.
                override fun onCloseWindow(window: WebView) {
                    super.onCloseWindow(window)
                    finish()
                }
            }


            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Cookies are written to persistent storage after every page load.
                    CookieManager.getInstance().flush()

                    updateSafeAreaTop()

                    super.onPageFinished(view, url)
                }
            }
        }

        // Remote debugging of the page is enabled only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

        with(webview.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            // HTTP subresources on HTTPS pages are blocked.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            defaultTextEncodingName = "UTF-8"

            // A fixed token is appended after the default user agent, which stays intact.
            userAgentString = "$userAgentString ga-meow-shark-browser"
        }

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        webview.setOnApplyWindowInsetsListener { v, insets ->
            applyWindowInsets(v, insets)
        }

        // With no extras or no "url" string, nothing is loaded and the WebView stays blank.
        intent.extras?.run {
            getString("url")?.let {
                webview.loadUrl(it)
            }
        }
    }
}
