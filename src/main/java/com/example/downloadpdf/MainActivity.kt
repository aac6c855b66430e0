/*
 * Each button tap starts a DownloadPdfAsync for a fixed PDF into a file named by the current time,
 * and checks whether that file exists in the same folder the task uses. The same tap loads the PDF
 * into the WebView through an embedded online viewer. The activity acts as the task's delegate and
 * gets its "1"/"0" result in processFinish. Below API 29 every tap asks for write permission, and
 * a refusal closes the activity in onRequestPermissionsResult.
 */
package com.example.downloadpdf

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import java.io.File

class MainActivity : AppCompatActivity(),AsyncResponse {

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private val REQUEST_PERMISSION = 200
    /**
     * Reassigned on each tap, using the same rules by SDK level that DownloadPdfAsync uses, so the
     * existence check looks at the same path.
     */
    private lateinit var folder: File

    private var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)


    /**
     * Written only in onRequestPermissionsResult, where false leads to finish().
     */
    private var  permissionToWrite = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val webView: WebView = findViewById(R.id.webview)
        val btnDownload = findViewById<Button>(R.id.btnLoad)
        val pdfUrl = "https://www.w3.org/WAI/ER/tests/xhtml/testfiles/resources/pdf/dummy.pdf"

        btnDownload.setOnClickListener {

            //set file name with date
            val filename = System.currentTimeMillis().toString() + ".pdf"
            //start download file...
            val downloadTask = DownloadPdfAsync(this@MainActivity)
            downloadTask.delegate = this
            // The download runs on a background thread; the existence check below does not wait
            // for it.
            // Below API 29 the download waits for the storage permission; a tap after the grant
            // starts it.
            if (Build.VERSION.SDK_INT >= 29 || checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                // The arguments become urls[0] and urls[1] in doInBackground; an AsyncTask
                // instance runs only once, so each tap builds a new one.
                downloadTask.execute(pdfUrl, filename)
            }
            //get existing file location based on sdk
            //for api 29 and above
            if(Build.VERSION.SDK_INT >= 29){
                folder = File("${getExternalFilesDir(null)}/Download")
                if(!folder.exists()){
                    folder.mkdir()
                }
            }
            else{
                //ask for permission (using filestorage)
                ActivityCompat.requestPermissions(this@MainActivity,permissions,REQUEST_PERMISSION)
                //getting external store dir
                val externalStorageDirectory = Environment.getExternalStorageDirectory().toString()
                //Create filestorage file
                folder = File(externalStorageDirectory,"DownloadFile")
                folder.mkdir()
            }

            // Same path as the file the task writes.
            val existingFile = File("$folder/$filename")
            if (existingFile.exists()){
                Toast.makeText(this@MainActivity,"File Exist", Toast.LENGTH_LONG).show()
            }
            else{
                Toast.makeText(this@MainActivity,"File Not Exist",Toast.LENGTH_LONG).show()

            }

            // A plain WebViewClient keeps page loads inside this WebView rather than passing them
            // to a browser.
            webView.webViewClient = WebViewClient()
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // The viewer fetches the PDF from its URL on its own and does not use the downloaded
            // copy.
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + pdfUrl)


        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code, or an empty grantResults from a dismissed dialog, counts as not
        // granted.
        permissionToWrite = if(requestCode == REQUEST_PERMISSION){
             grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }
        if (!permissionToWrite){
            finish()
        }
    }

    override fun processFinish(output: String?) {
        // Only success produces a toast here; the task already shows its own toast for both
        // outcomes.
        if (output == "1"){
            Toast.makeText(this,"Download",Toast.LENGTH_LONG).show()
        }

    }
}
