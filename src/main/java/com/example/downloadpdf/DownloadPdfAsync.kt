/*
 * Downloads one URL into a named file on a background thread while a horizontal progress dialog
 * shows the percentage. onPreExecute shows the dialog. doInBackground picks the folder, reads the
 * content length over one connection and then streams the body through a second one in 4096-byte
 * chunks, publishing progress as it goes. onProgressUpdate moves the bar, and onPostExecute
 * dismisses the dialog, reports "1" or "0" to the delegate and shows a toast.
 */
package com.example.downloadpdf

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.widget.Toast

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Expects execute(url, fileName); the result is null on success, otherwise the text of the caught
 * exception.
 */
class DownloadPdfAsync(private val context: Context) : AsyncTask<String?, Int?, String?>() {
    /**
     * Must be set before execute; onPostExecute passes it "1" for success and "0" for failure.
     */
    var delegate: AsyncResponse?=null
    private lateinit var folder: File
    /**
     * Built from the constructor context so onPreExecute can show it on the UI thread.
     */
    private val mProgressDialog : ProgressDialog = ProgressDialog(context)
    private var filePath:String?=null
    override fun doInBackground(vararg urls: String?): String? {
        var output: OutputStream?=null
        var inputStream: InputStream?=null

    try {
        // The folder depends on the SDK level: the app-specific external files dir on API 29 and
        // above, a folder on shared external storage below it.
        if(Build.VERSION.SDK_INT >= 29){
            //for api 29 or above
            folder = File("${context.getExternalFilesDir(null)}/Download")
            if(!folder.exists()){
                folder.mkdir()
            }
        }
        else{

            val externalStorageDirectory = Environment.getExternalStorageDirectory().toString()
            //Create filestorage file

            folder = File(externalStorageDirectory, "DownloadFile")
            folder.mkdir()

        }
        val fileName = urls[1]
        val pdfFile = File(folder,fileName)
        filePath = pdfFile.absolutePath
        try{
            pdfFile.createNewFile()
        }
        catch (e: IOException){

            e.printStackTrace()
        }
        output = FileOutputStream(pdfFile.absoluteFile)
        val data = ByteArray(4096)
        var total:Long = 0
        var count :Int
        // This connection only supplies the length and is disconnected before streaming;
        // contentLength is -1 when the server does not send it.
        val lengthConnection = URL(urls[0]).openConnection()
        val fileLength = lengthConnection.contentLength
        (lengthConnection as? HttpURLConnection)?.disconnect()
        inputStream = URL(urls[0]).openStream()
        // count takes the bytes read per chunk, up to 4096; read returns -1 at end of stream,
        // which ends the loop.
        while (inputStream.read(data).also{count = it} != -1){
            if(isCancelled){
                inputStream.close()
                break
            }
            total += count.toLong()
            //publishing the progress...
            if(fileLength >0) //only if total length is known
            {
                // Example: total 20480 of fileLength 40960 gives 20480*100/40960 = 50; total is a
                // Long, so the product does not overflow before the division.
                publishProgress((total * 100 / fileLength).toInt())
            }
            output.write(data, 0, count)
        }
    }
    catch (e: java.lang.Exception){
        // Any exception, from opening, reading or writing, becomes a non-null result, which
        // onPostExecute treats as failure.
        return e.toString()
    }
        finally {
            // Runs on success, failure and cancel alike; after a cancel the input stream has
            // already been closed once.
            try {
                output?.close()
                inputStream?.close()
            } catch (ioe: IOException) {
                ioe.printStackTrace()
            }
        }
        // Null marks success for onPostExecute.
        return null
    }



    /**
     * Runs after the property initializers, so mProgressDialog already exists here.
     */
    init{
        mProgressDialog.setMessage("Downloading Please wait... ")
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        mProgressDialog.setCancelable(false)
    }


    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        mProgressDialog.dismiss()
        if (result!=null){
            delegate?.processFinish("0")
            Toast.makeText(context,"Download Failed", Toast.LENGTH_LONG).show();

        }
        else{
            delegate?.processFinish("1")
            Toast.makeText(context,"Download Completed", Toast.LENGTH_LONG).show();

        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)
        mProgressDialog.isIndeterminate = false
        mProgressDialog.max = 100
        // values[0] is the 0–100 percent published by doInBackground.
        mProgressDialog.progress = values[0]!!


    }

    override fun onPreExecute() {
        super.onPreExecute()
        mProgressDialog.show()
    }
}
