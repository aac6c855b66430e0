// Stand-in for androidx.core's ActivityCompat, which is served only as an AAR that this build
// cannot link: it hands the request on to the activity.
package androidx.core.app

import android.app.Activity

object ActivityCompat {
    /**
     * Unlike androidx, this does not throw IllegalArgumentException for empty permission names.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.requestPermissions(permissions, requestCode)
}
