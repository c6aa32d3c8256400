/*
 * Turns push messages from the SDK's GTIntentService into custom status-bar notifications.
 * onReceiveMessageData decodes the payload as UTF-8 JSON into a PushResponse, and
 * buildPushNotification fills a RemoteViews with its title and content. Without an icon URL the
 * notification is shown at once with the app icon. With one, an AsyncTask downloads the image off
 * the main thread and shows the notification from onPostExecute, using the push drawable if the
 * download fails. showNotification posts it under the shared notificationId counter, sends a tap
 * to WebSubActivity with the page and click-statistics URLs, and fires the show-statistics
 * request.
 */
package com.app.quanya.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews
import com.app.quanya.R
import com.app.quanya.business.activity.WebSubActivity
import com.app.quanya.protocol.HttpData
import com.app.quanya.protocol.bean.response.PushResponse
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTTransmitMessage
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.text.Charsets

class ReceivePushService : GTIntentService() {

    /**
     * Id for the next notification, starting at 1; each push this service receives takes a new
     * id (1, 2, 3...) so earlier ones are not replaced.
     */
    private var notificationId = 1

    override fun onReceiveServicePid(context: Context?, pid: Int) {
    }

    override fun onReceiveClientId(context: Context?, clientid: String?) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = $clientid")
    }

    override fun onReceiveMessageData(context: Context?, message: GTTransmitMessage?) {
        // The payload bytes are read as UTF-8 text, which Gson then maps onto PushResponse fields.
        val jsonData = String(message?.payload!!, Charsets.UTF_8)
        Log.e("pushdev", "message:$jsonData")
        val resp = Gson().fromJson(jsonData, PushResponse::class.java)
        buildPushNotification(context, resp)
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
    }

    private fun buildPushNotification(context: Context?, resp: PushResponse) {
        val contentView = RemoteViews(context?.packageName, R.layout.notification_text)

        contentView.setTextViewText(R.id.text_title, resp.title)
        contentView.setTextViewText(R.id.text_content, resp.content)

        // TextUtils.isEmpty treats null and an empty string alike, so both take the synchronous
        // path with the bundled app icon.
        if (TextUtils.isEmpty(resp.icon)) {
            contentView.setImageViewResource(R.id.iv_notify_icon, R.mipmap.icon_app)
            showNotification(context, resp, contentView)
        } else {
            // The anonymous task captures contentView, context and resp, so the main-thread
            // callback can finish the same notification.
            object : AsyncTask<String, Void, Bitmap>() {

                override fun doInBackground(vararg params: String?): Bitmap? {
                    // The spread passes along the single icon URL given to execute(resp.icon).
                    return loadBitmap(*params)
                }

                override fun onPostExecute(result: Bitmap?) {
                    setIconBitmap(result)
                }

                // 网络加载图片
                fun loadBitmap(vararg params: String?): Bitmap? {
                    var bitmap: Bitmap? = null
                    try {
                        // Only the first parameter is used; a malformed URL lands in the catch
                        // below and yields null.
                        val url = URL(params[0])
                        val conn = url.openConnection() as HttpURLConnection
                        // This is a 6000 ms connect timeout; the read timeout is left at its
                        // default.
                        conn.connectTimeout = 6000 //设置超时
                        conn.setDoInput(true)
                        conn.useCaches = false//不缓存
                        conn.connect()
                        // Only HTTP 200 is decoded; any other status leaves bitmap null, and so
                        // does data that decodeStream cannot read as an image.
                        if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                            // use closes the stream even if decoding throws.
                            conn.inputStream.use { bitmap = BitmapFactory.decodeStream(it) }
                        }
                        conn.disconnect()
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                        bitmap = null
                    } catch (e: IOException) {
                        e.printStackTrace()
                        bitmap = null
                    }
                    return bitmap
                }

                fun setIconBitmap(result: Bitmap?) {
                    // This calls AsyncTask's own onPostExecute, because this helper does the work
                    // in its place.
                    super.onPostExecute(result)
                    if (result != null) {
                        contentView.setImageViewBitmap(R.id.iv_notify_icon, result)
                    } else {
                        // This failure fallback is the push drawable, unlike the empty-URL path,
                        // which uses the app icon.
                        contentView.setImageViewResource(R.id.iv_notify_icon, R.drawable.push)
                    }
                    showNotification(context, resp, contentView)
                }
            }.execute(resp.icon)
        }
    }

    private fun showNotification(context: Context?, resp: PushResponse, contentView: RemoteViews) {
        val mNotificationManager =
            context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Fields are set directly; contentView supplies the whole body, while icon is the small
        // status-bar icon.
        val notification = Notification()
        notification.icon = R.drawable.push//资源图片
        notification.tickerText = resp.title//notification初次出现在屏幕上的时候，在状态栏显示的文字
        notification.`when` = System.currentTimeMillis()
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        notification.contentView = contentView

        val intent = Intent(context, WebSubActivity::class.java)
        // These extra keys must match the names WebSubActivity reads.
        intent.putExtra("pushUrl", resp.url)
        intent.putExtra("clickUrl", resp.clickStatistUrl)

        // An intent still pending under this request code (from before the service restarted and
        // its ids began again) takes this push's extras.
        notification.contentIntent = PendingIntent.getActivity(
            context, notificationId, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The same value serves as request code and notification id before the increment; for
        // example, the first push uses 1 for both and the next uses 2. On the download path the
        // increment happens when the image arrives, so ids follow display order, not arrival
        // order.
        mNotificationManager.notify(notificationId++, notification)

        // The show statistics URL is requested when the notification is shown; skipped when the URL
        // is null or empty. The click one is requested by WebSubActivity when the user taps.
        val showUrl = resp.showStatistUrl
        if (!showUrl.isNullOrEmpty()) {
            // No error listener is passed, and ClickStatCallback ignores the reply.
            HttpData.get(
                showUrl,
                ClickStatCallback(null)
            )
        }
    }
}
