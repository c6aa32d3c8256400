// Stand-in for the Umeng share/sign-in SDK (com.umeng.socialize), which is not served here: it hands
// each sign-in or share request to the platform's client app with startActivityForResult and turns
// the result the app forwards from onActivityResult into listener calls. The action, extra names and
// request code of that exchange are the constants in UMShareAPI's companion.
package com.umeng.socialize

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import java.util.WeakHashMap

interface UMAuthListener {
    fun onStart(platform: SHARE_MEDIA)
    fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>)
    fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable)
    fun onCancel(platform: SHARE_MEDIA, action: Int)
}

interface UMShareListener {
    fun onStart(platform: SHARE_MEDIA?)
    fun onResult(platform: SHARE_MEDIA?)
    fun onError(platform: SHARE_MEDIA?, t: Throwable?)
    fun onCancel(platform: SHARE_MEDIA?)
}

class ShareAction(private val activity: Activity) {

    private var platform: SHARE_MEDIA? = null
    private var web: UMWeb? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA?): ShareAction {
        this.platform = platform
        return this
    }

    fun withMedia(web: UMWeb): ShareAction {
        this.web = web
        return this
    }

    fun setCallback(listener: UMShareListener?): ShareAction {
        this.listener = listener
        return this
    }

    fun share() {
        val target = platform
        if (target == null) {
            listener?.onError(null, IllegalStateException("No platform set for the share"))
            return
        }
        UMShareAPI.get(activity).share(activity, target, web, listener)
    }
}

class UMShareAPI private constructor() {

    private var pendingPlatform: SHARE_MEDIA? = null
    private var pendingAuth: UMAuthListener? = null
    private var pendingShare: UMShareListener? = null

    fun isInstall(activity: Activity, platform: SHARE_MEDIA): Boolean {
        return try {
            activity.packageManager.getPackageInfo(clientPackage(platform), 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Unlike the Umeng SDK, which runs each platform's own SDK to sign in, this stub only sends an
     * ACTION_AUTH intent to the client package. It reports the outcome when the app forwards the
     * result to onActivityResult, so without that forwarding no listener call ever follows
     * onStart.
     */
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        if (!isInstall(activity, platform)) {
            listener.onError(platform, ACTION_GET_INFO, notInstalled(platform))
            return
        }
        pendingPlatform = platform
        pendingAuth = listener
        pendingShare = null
        listener.onStart(platform)
        val intent = Intent(ACTION_AUTH)
            .setPackage(clientPackage(platform))
            .putExtra(EXTRA_PLATFORM, platform.name)
        try {
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            clearPending()
            listener.onError(platform, ACTION_GET_INFO, e)
        }
    }

    /**
     * Here too, share content goes out as plain string extras of an ACTION_SHARE intent rather
     * than through the platform SDKs the Umeng library drives, so only the URL, title, description
     * and thumbnail URL reach the client.
     */
    internal fun share(activity: Activity, platform: SHARE_MEDIA, web: UMWeb?, listener: UMShareListener?) {
        if (!isInstall(activity, platform)) {
            listener?.onError(platform, notInstalled(platform))
            return
        }
        pendingPlatform = platform
        pendingAuth = null
        pendingShare = listener
        listener?.onStart(platform)
        val intent = Intent(ACTION_SHARE)
            .setPackage(clientPackage(platform))
            .putExtra(EXTRA_PLATFORM, platform.name)
            .putExtra(EXTRA_URL, web?.getUrl())
            .putExtra(EXTRA_TITLE, web?.getTitle())
            .putExtra(EXTRA_DESCRIPTION, web?.getDescription())
            .putExtra(EXTRA_THUMB, web?.getThumb()?.getImageUrl())
        try {
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            clearPending()
            listener?.onError(platform, e)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val platform = pendingPlatform ?: return
        val auth = pendingAuth
        val share = pendingShare
        clearPending()
        val error = data?.getStringExtra(EXTRA_ERROR)
        if (auth != null) {
            when {
                error != null -> auth.onError(platform, ACTION_GET_INFO, Exception(error))
                // The map carries only uid, name, gender and iconurl, copied from the result
                // extras when present; Umeng's map for a platform also holds its tokens and other
                // fields.
                resultCode == Activity.RESULT_OK -> auth.onComplete(platform, ACTION_GET_INFO, userInfo(data))
                else -> auth.onCancel(platform, ACTION_GET_INFO)
            }
        } else if (share != null) {
            when {
                error != null -> share.onError(platform, Exception(error))
                resultCode == Activity.RESULT_OK -> share.onResult(platform)
                else -> share.onCancel(platform)
            }
        }
    }

    private fun clearPending() {
        pendingPlatform = null
        pendingAuth = null
        pendingShare = null
    }

    private fun userInfo(data: Intent?): Map<String, String> {
        val info = HashMap<String, String>()
        for (key in listOf(EXTRA_UID, EXTRA_NAME, EXTRA_GENDER, EXTRA_ICON_URL)) {
            data?.getStringExtra(key)?.let { info[key] = it }
        }
        return info
    }

    private fun notInstalled(platform: SHARE_MEDIA) =
        Exception("The ${platform.name} client (${clientPackage(platform)}) is not installed")

    companion object {
        /** Request code of the startActivityForResult call that hands a request to the client. */
        const val REQUEST_CODE = 7001
        /** The action code passed to UMAuthListener: getting the user's platform info. */
        const val ACTION_GET_INFO = 2

        const val ACTION_AUTH = "com.umeng.socialize.action.AUTH"
        const val ACTION_SHARE = "com.umeng.socialize.action.SHARE"

        /** Request extras: the SHARE_MEDIA name, and for a share the web page's fields. */
        const val EXTRA_PLATFORM = "platform"
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val EXTRA_DESCRIPTION = "description"
        const val EXTRA_THUMB = "thumb"

        /** Result extras: the signed-in user, or an error message. */
        const val EXTRA_UID = "uid"
        const val EXTRA_NAME = "name"
        const val EXTRA_GENDER = "gender"
        const val EXTRA_ICON_URL = "iconurl"
        const val EXTRA_ERROR = "error"

        const val PACKAGE_QQ = "com.tencent.mobileqq"
        const val PACKAGE_WECHAT = "com.tencent.mm"
        const val PACKAGE_WEIBO = "com.sina.weibo"

        private val instances = WeakHashMap<Context, UMShareAPI>()

        /** The one instance for the application [context] belongs to. */
        fun get(context: Context): UMShareAPI = synchronized(instances) {
            instances.getOrPut(context.applicationContext) { UMShareAPI() }
        }

        fun clientPackage(platform: SHARE_MEDIA): String = when (platform) {
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE -> PACKAGE_QQ
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> PACKAGE_WECHAT
            SHARE_MEDIA.SINA -> PACKAGE_WEIBO
        }
    }
}
