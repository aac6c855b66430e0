/*
 * Robolectric tests of MainActivity's PDF download flow, run against the local W3Server. setUp
 * starts that server once through the lazy companion value, then sends every paused AsyncTask's
 * work into the background list instead of running it. Tests can therefore check what a tap does
 * at once, such as the toast and WebView URL, before finishDownload runs the queued work and idles
 * the main looper. After that they check the saved file, the progress dialog and the later toasts.
 * download drives DownloadPdfAsync directly through a recording delegate, and the permission tests
 * fake SDK 28 and restore the real value in a finally block.
 */
package com.example.downloadpdf

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import w3.W3Server
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        /**
         * The server maps this URL's path onto the same file that served reads, so a correct
         * download is byte-for-byte equal to served.
         */
        const val PDF = "https://www.w3.org/WAI/ER/tests/xhtml/testfiles/resources/pdf/dummy.pdf"
        val served = File("stubs/w3/files/WAI/ER/tests/xhtml/testfiles/resources/pdf/dummy.pdf").readBytes()
        // Started inside the test's sandbox, whose TLS provider the app's connections use too.
        val server by lazy { W3Server.start() }
    }

    /**
     * Work taken from the AsyncTask executor; it runs only when finishDownload runs it, on the
     * test thread.
     */
    private val background = mutableListOf<Runnable>()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Reading the lazy value is what starts the server; later reads reuse the one already
        // started.
        server
        // Holds each download until finishDownload, so that the tap's own steps are seen first.
        ShadowPausedAsyncTask.overrideExecutor { background += it }
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The order matters: running the queued work posts its results to the main looper, and only
     * idling the looper afterwards delivers them to the dialog, the toasts and the delegate.
     */
    private fun finishDownload() {
        background.forEach { it.run() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns every output the delegate received, so a test can check that exactly one result was
     * reported. Each output is still passed to activity.processFinish, so the activity's toasts
     * appear as they would after a tap.
     */
    private fun download(url: String, name: String): List<String?> {
        val outputs = mutableListOf<String?>()
        val task = DownloadPdfAsync(activity)
        task.delegate = object : AsyncResponse {
            override fun processFinish(output: String?) {
                outputs += output
                activity.processFinish(output)
            }
        }
        task.execute(url, name)
        finishDownload()
        return outputs
    }

    @Test
    fun startShowsDownloadButtonAndWebView() {
        assertEquals("Download", activity.findViewById<Button>(R.id.btnLoad).text)
        assertNotNull(activity.findViewById<WebView>(R.id.webview))
    }

    @Test
    fun tapDownloadsThePdfAndShowsIt() {
        // No download work has run yet, so the toast and the viewer URL checked next come from the
        // tap alone.
        activity.findViewById<Button>(R.id.btnLoad).performClick()
        assertEquals("File Not Exist", ShadowToast.getTextOfLatestToast())
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals("https://docs.google.com/gview?embedded=true&url=$PDF", shadowOf(webView).lastLoadedUrl)

        finishDownload()
        // single() fails if the tap saved no file or more than one file; the name must be digits
        // followed by .pdf.
        val saved = File(activity.getExternalFilesDir(null), "Download").listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("\\d+\\.pdf")))
        assertArrayEquals(served, saved.readBytes())
        // The progress dialog must reach 100 and then be dismissed.
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertEquals(100, dialog.progress)
        assertFalse(dialog.isShowing)
        // A toast reading just "Download" must have been shown at some point, and the last one
        // must be the completion message.
        assertTrue(ShadowToast.showedToast("Download"))
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun taskSavesUnderTheGivenNameAndReportsOne() {
        assertEquals(listOf("1"), download(PDF, "given.pdf"))
        assertArrayEquals(served, File(activity.getExternalFilesDir(null), "Download/given.pdf").readBytes())
    }

    @Test
    fun failedDownloadReportsZeroAndDownloadFailed() {
        // The server answers 404 for this path, which must give output "0", the failure toast, and
        // no "Download" toast.
        assertEquals(listOf("0"), download("https://www.w3.org/missing.pdf", "missing.pdf"))
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowToast.showedToast("Download"))
    }

    @Test
    fun belowApi29TapAsksPermissionAndAfterTheGrantSavesToDownloadFile() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set through reflection; the finally block puts the real value back so later
        // tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            activity.findViewById<Button>(R.id.btnLoad).performClick()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(200, request.requestCode)
            assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
            // An empty queue shows that the first tap only asked for permission and started no
            // download.
            assertTrue(background.isEmpty())
            shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Once permission is granted, a second tap must start the download.
            activity.findViewById<Button>(R.id.btnLoad).performClick()
            finishDownload()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // Below API 29 the file goes to DownloadFile under the external storage root, not to the
        // app's own files directory.
        val saved = File(Environment.getExternalStorageDirectory(), "DownloadFile").listFiles()!!.single()
        assertArrayEquals(served, saved.readBytes())
    }

    @Test
    fun permissionAnswerClosesActivityUnlessGranted() {
        // Builds a fresh activity for each case, so one answer's finishing state cannot leak into
        // the next.
        fun closes(requestCode: Int, result: Int): Boolean {
            val answered = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            answered.onRequestPermissionsResult(requestCode, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(result))
            return answered.isFinishing
        }
        assertFalse(closes(200, PackageManager.PERMISSION_GRANTED))
        assertTrue(closes(200, PackageManager.PERMISSION_DENIED))
        // Request code 201 closes the activity even though permission was granted; only code 200
        // with a grant keeps it open.
        assertTrue(closes(201, PackageManager.PERMISSION_GRANTED))
    }
}
