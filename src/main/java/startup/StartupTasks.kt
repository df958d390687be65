/*
 * Requests Coil's shared image loader for the context and discards the returned loader.
 */
package startup

import android.content.Context
import coil.Coil

object StartupTasks {
    fun execute(context: Context) {
        Coil.imageLoader(context)
    }
}
