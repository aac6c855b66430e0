// Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR that this
// build cannot link: a plain Activity whose findViewById returns a non-null view type.
package androidx.appcompat.app

import android.app.Activity
import android.view.View

/**
 * Unlike the androidx class, no AppCompatDelegate backs this, so there is no support action bar or
 * AppCompat theming.
 */
open class AppCompatActivity : Activity() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id) as T
}
