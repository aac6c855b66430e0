/*
 * Runs the real flow once, without holding the AsyncTask work, then reports what the user would
 * see. Every 100 ms it idles the main looper until the latest toast starts with "Download ". After
 * that it prints each toast shown, the WebView's last URL, and every file saved in the app's
 * Download directory with its size.
 */
package com.example.downloadpdf

import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import w3.W3Server
import java.io.File

// Starts the app: MainActivity under Robolectric, its Android host here, with the stand-in for
// www.w3.org serving. It taps Download and prints what the screen shows.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        W3Server.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.btnLoad)
        println("${activity.title}: a button \"${button.text}\" above a WebView; tapping it")
        button.performClick()
        // The trailing space matches "Download Completed" and "Download Failed" but not the bare
        // "Download" or "File Not Exist" toasts, and the loop has no time limit.
        while (!ShadowToast.getTextOfLatestToast().startsWith("Download ")) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        for (toast in shadowOf(activity.application).shownToasts) {
            // Each toast's text is read from the shadow's text field by reflection.
            println("Toast: " + ReflectionHelpers.getField<String>(shadowOf(toast), "text"))
        }
        println("WebView: " + shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        for (file in File(activity.getExternalFilesDir(null), "Download").listFiles()!!) {
            println("Saved: $file (${file.length()} bytes)")
        }
    }
}
