/*
 * Lets the activity's window content draw behind the system bars, edge to edge.
 */
package util

import android.app.Activity
import androidx.core.view.WindowCompat

object ActivitySetup {
    fun configure(activity: Activity) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}
