/*
 * Fetches the Branch deep-link instance for the given context and discards the result.
 */
package startup

import android.content.Context
import co.boundstate.BranchDeepLinks

object StartupInitializer {
    fun initialize(context: Context) {
        BranchDeepLinks.getBranchInstance(context)
    }
}
