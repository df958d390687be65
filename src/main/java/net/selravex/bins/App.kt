/*
 * Sets up the app process: crash reporting through Sentry, an image loader for Coil, and a
 * storage-dependent startup sequence. Sentry is initialized and its user set on every process
 * start, before anything else runs. The three startup steps run only when the user's credential
 * storage is unlocked, and always in the order Bootstrap, StartupInitializer, StartupTasks. On a
 * locked device this process start skips them, and nothing in this class calls them later.
 */
package net.selravex.bins

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.os.UserManager

import bootstrap.Bootstrap

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.User

import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory

import startup.StartupInitializer
import startup.StartupTasks

import coil.decode.SvgDecoder

import util.DeviceInfo

class App : Application(), ImageLoaderFactory {
    /**
     * SentryAndroid.init passes the options to this callback. The release is tied to the build's
     * version name, and events are sent without screenshots or view hierarchy.
     */
    private fun configureSentry(options: SentryAndroidOptions) {
        options.dsn = "https://examplePublicKey@o0.ingest.sentry.io/0"
        options.environment = "prod"
        options.release = BuildConfig.VERSION_NAME
        options.isEnableUserInteractionTracing = true
        options.isAttachScreenshot = false
        options.isAttachViewHierarchy = false
    }

    /**
     * Coil asks the Application for its loader through ImageLoaderFactory. Registering SvgDecoder
     * lets SVG sources decode along with the default formats.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .components(ComponentRegistry.Builder().apply { add(SvgDecoder.Factory()) }.build())
            .build()
    }

    @SuppressLint("HardwareIds")
    override fun onCreate() {
        super.onCreate()

        SentryAndroid.init(this, this::configureSentry)

        val sentryUser = User()
        // This is the same device id that MainActivity gives to Firebase Analytics as its user id.
        sentryUser.id = DeviceInfo.getDeviceId(this)
        sentryUser.ipAddress = "{{auto}}"
        Sentry.setUser(sentryUser)

        // Storage-dependent setup only runs once the user has unlocked the device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val userManager = applicationContext.getSystemService(UserManager::class.java)
            // A missing UserManager is treated like a locked user, so setup is skipped. Below API
            // 24 there is no direct boot, so setup always runs.
            if (userManager == null || !userManager.isUserUnlocked) {
                return
            }
        }
        setupAfterStorageUnlocked()
    }

    private fun setupAfterStorageUnlocked() {
        Bootstrap.initialize(this)

        StartupInitializer.initialize(this)

        StartupTasks.execute(this)
    }
}
