/*
 * Downloads an APK from a URL into the app's root directory, reports progress, success or failure
 * to one registered listener, and then passes the saved file to the installer. download stores the
 * URL in object state and queues a DownloadTask on the shared pool. The task creates a single
 * OkHttpClient if none exists and deletes any earlier file, then enqueues an asynchronous call
 * whose callback streams the body to disk. The URL, client, call and listener are fields of the
 * object, so a later download replaces them for any request still pending. writeBodyToFile is a
 * separate synchronous copy that reports to the same listener.
 */
package com.app.quanya.support

import android.content.Context
import android.text.TextUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import com.app.quanya.config.PathConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import unnamed.installApk

object ApkDownloader {

    /**
     * The pooled task only builds and enqueues the request, and OkHttp's own threads run the
     * callbacks.
     */
    private val executor = TaskExecutor.pool
    private var task: DownloadTask? = null
    private var downloadUrl: String? = null
    private var client: OkHttpClient? = null
    /**
     * Set in run just before enqueue, so cancel does nothing until some task has reached that
     * point.
     */
    private var currentCall: Call? = null
    private var listener: DownloadListener? = null

    fun download(url: String, context: Context) {
        downloadUrl = url
        // An empty URL is still stored, but nothing is queued and no listener callback fires.
        if (!TextUtils.isEmpty(url)) {
            task = DownloadTask(context)
            executor.execute(task!!)
        }
    }

    /**
     * Cancelling the call makes OkHttp report failure through onFailure or an IOException in the
     * read loop, and both paths delete the partial file. Removing the task only affects a task
     * that is still waiting in the queue.
     */
    fun cancel() {
        if (task != null && currentCall != null) {
            currentCall!!.cancel()
            executor.removeTask(task!!)
        }
    }

    private class DownloadTask(val context: Context) : Runnable {
        override fun run() {
            if (client == null) {
                client = OkHttpClient()
            }

            val dir = File(PathConfig.getRootDirectory() + File.separator)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // The file name is fixed, so each download replaces the previous file, which is
            // deleted first.
            val apk = File(PathConfig.getRootDirectory() + File.separator + "quanya.apk")
            try {
                if (apk.exists()) {
                    apk.delete()
                }
                // The URL is read when the task runs, not when it was queued.
                val request = Request.Builder().url(downloadUrl!!).get().build()
                currentCall = client!!.newCall(request)
                // enqueue returns at once, so the catch below sees only errors from building the
                // request, such as a malformed URL, and these never reach the listener.
                currentCall!!.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        var inputStream: InputStream? = null
                        val bytes = ByteArray(2048)
                        var fileOutputStream: FileOutputStream? = null
                        try {
                            // contentLength comes from the response headers and is -1 when the
                            // server does not send one.
                            val contentLength = response.body()!!.contentLength()
                            inputStream = response.body()!!.byteStream()
                            // An error page is not the APK: it goes to the failure branch.
                            if (!response.isSuccessful) throw IOException("HTTP " + response.code())

                            fileOutputStream = FileOutputStream(apk)
                            var total = 0L
                            var len: Int
                            var progress: Int
                            len = inputStream!!.read(bytes)
                            while (len != -1) {
                                total += len
                                fileOutputStream.write(bytes, 0, len)
                                // Without a known length (-1) or with none (0) there is no progress.
                                if (contentLength > 0) {
                                    // The multiplication is done in Long before dividing; for
                                    // example, 1024 of 4096 bytes gives 1024*100/4096 = 25.
                                    progress = (total * 100 / contentLength).toInt()
                                    this@ApkDownloader.listener?.onProgress(progress)
                                }
                                len = inputStream.read(bytes)
                            }
                            fileOutputStream.flush()
                            // Success is reported after the flush but before installation starts,
                            // on the OkHttp callback thread.
                            this@ApkDownloader.listener?.onSuccess()
                            installApk(context, apk.absolutePath)
                        } catch (e: IOException) {
                            if (this@ApkDownloader.listener != null) {
                                e.printStackTrace()
                                this@ApkDownloader.listener!!.onFailure()
                            }
                            apk.delete()
                        } finally {
                            try {
                                inputStream?.close()
                                fileOutputStream?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }

                    }

                    // Called for connection failures or a cancel before any response arrives.
                    override fun onFailure(call: Call, e: IOException) {
                        if (this@ApkDownloader.listener != null) {
                            e.printStackTrace()
                            this@ApkDownloader.listener!!.onFailure()
                        }
                        apk.delete()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The install step is skipped when the file is missing, for example after a failure deleted
     * it.
     */
    private fun installApk(context: Context, path: String) {
        val file = File(path)
        if (file.exists()) {
            context.installApk(path)
        }
    }

    /**
     * Only one listener is held at a time; setting a new one replaces the old one for both
     * download and writeBodyToFile.
     */
    fun setOnDownloadListener(onDownloadListener: DownloadListener) {
        listener = onDownloadListener
    }

    /**
     * Returns true only after the whole body is written and flushed; it returns false for a
     * zero-length body or any IOException.
     */
    fun writeBodyToFile(body: ResponseBody, path: String, name: String): Boolean {
        try {
            val file = File(path, name)
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            var input: InputStream? = null
            var output: OutputStream? = null
            try {
                val data = ByteArray(4096)
                val fileSize = body.contentLength()
                // An empty body is treated as a failed write
                if (fileSize == 0L) {
                    return false
                }
                var fileSizeDownloaded: Long = 0
                input = body.byteStream()
                output = FileOutputStream(file)
                while (true) {
                    val count = input!!.read(data)
                    if (count == -1) {
                        output.flush()
                        break
                    }
                    output.write(data, 0, count)
                    fileSizeDownloaded += count.toLong()
                    if (listener != null) {
                        // For example, 2048 of 8192 bytes gives 25.
                        val progress = (fileSizeDownloaded * 100 / fileSize).toInt()
                        listener!!.onProgress(progress)
                    }
                }
                return true
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            } finally {
                input?.close()
                output?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Progress values are percentages from 0 to 100 of the advertised length.
     */
    interface DownloadListener {
        fun onSuccess()
        fun onProgress(progress: Int)
        fun onFailure()
    }
}
