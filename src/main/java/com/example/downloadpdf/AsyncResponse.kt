package com.example.downloadpdf

/**
 * Receives the download outcome: "1" for completed, "0" for failed.
 */
interface AsyncResponse {
    // here we get the result from onPostExecute on AsyncTask
    fun processFinish(output: String?)
}
