/*
 * Initializes the default Firebase app using the supplied Android context.
 */
package bootstrap

import android.content.Context
import com.google.firebase.FirebaseApp

object Bootstrap {
    fun initialize(context: Context) {
        FirebaseApp.initializeApp(context)
    }
}
