/*
 * Extension helpers on Context, String, Uri and Bitmap that read resources and package info, hash
 * and check strings, resolve content or document URIs to file paths, downsample and Base64-encode
 * images, restart the process, and add or look up a launcher shortcut. Uri.getPathFromUri queries
 * the `_data` column directly and falls back to getDocumentPath, which sends each document
 * provider to getDataColumn. hasShortcut depends on getLauncherUri, which picks a launcher
 * provider URI from the default home package. When no known package matches, it finds the URI
 * through getAuthorityFromPermission and getLauncherAuthority.
 */
package unnamed

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import com.app.quanya.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.regex.Pattern

fun Context.getDimensionPixelSize2(id: Int): Int = resources.getDimensionPixelSize(id)

fun Context.getStringArray2(id: Int): Array<String> = resources.getStringArray(id)

fun Context.getColor2(id: Int) = resources.getColor(id)

fun Context.getString2(id: Int): String = resources.getString(id)

fun Context.getDrawable2(id: Int): Drawable = resources.getDrawable(id)

/**
 * Scales by display density: 16f at a density of 2.0 gives 32f.
 */
fun Context.dipToPx(dipValue: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.displayMetrics)

/**
 * With the PX unit, applyDimension returns the input unchanged, so 10f stays 10f.
 */
fun Context.toPx(pxValue: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pxValue, resources.displayMetrics)

/**
 * Both version getters query the package manager for this app's own package on every read; nothing
 * is cached.
 */
val Context.versionCode: Int
    get() = packageManager.getPackageInfo(this.packageName, 0).versionCode

val Context.versionName: String
    get() = packageManager.getPackageInfo(this.packageName, 0).versionName

fun Context.copyToClipboard(text: String) {
    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager;
    clipboardManager.text = text
}

val Context.actionBarSize: Float
    get() {
        // Reads the theme's action bar height as a one-entry TypedArray; 0f is returned when the
        // theme does not define it.
        val attrs = theme.obtainStyledAttributes(intArrayOf(R.attr.actionBarSize))
        val px = attrs.getDimension(0, 0f)
        // The TypedArray must be recycled after its value is read and before returning.
        attrs.recycle()
        return px
    }

fun Context.installApk(filePath: String) {
    val intent = Intent(Intent.ACTION_VIEW)
    // NEW_TASK is needed because this context may not be an Activity, and a non-Activity context
    // cannot start an activity without it.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    intent.setDataAndType(Uri.fromFile(File(filePath)), "application/vnd.android.package-archive")
    startActivity(intent)
}


val Context.SCREEN_WIDTH: Int
    get() = resources.displayMetrics.widthPixels

val Context.SCREEN_HEIGHT: Int
    get() = resources.displayMetrics.heightPixels

fun Context.restartApp(clz: Class<out Activity>) {
    val intent: Intent = Intent(this, clz)
    // The PendingIntent reopens the given Activity; FLAG_CANCEL_CURRENT drops any earlier one that
    // has the same request code and intent.
    val restartIntent: PendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // The alarm fires 100 ms after now on the wall clock and launches the Activity once the
    // process is gone.
    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent)
    // Ends the process at once, so the restart depends entirely on the alarm set above.
    System.exit(0)
}

val String.isMobileNumber: Boolean
    get() = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0678])|(14[457])|(18[0-9]))\\d{8}$").matcher(this).matches()


val String.md5: String
    get() {
        // Builds lowercase hex two characters per digest byte, so a successful result is always 32
        // characters long.
        val buffer: StringBuilder = StringBuilder()
        try {
            val algorithm = MessageDigest.getInstance("MD5")
            algorithm.digest(this.toByteArray()).forEach {
                // Masking with 0xFF turns a negative byte into 0..255, so a byte of -1 becomes
                // "ff", not a sign-extended value.
                var str = Integer.toHexString(it.toInt() and 0xFF)
                // Pads single-digit values: byte 0x0A gives "a", which becomes "0a".
                if (str.length == 1) {
                    str = "0" + str
                }
                buffer.append(str)
            }
        } catch (e: Exception) {
            // If MessageDigest fails, the exception is only printed and the getter returns
            // whatever was built so far.
            e.printStackTrace()
        }
        return buffer.toString()
    }

/**
 * Reads the `_data` column of the first row this URI returns under the given filter. It returns
 * null when the cursor is null or empty.
 */
fun Uri.getDataColumn(context: Context, selection: String?, selectionArgs: Array<out String>?): String? {
    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)
    try {
        cursor = context.contentResolver.query(this, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            // OrThrow makes a provider without a `_data` column raise an exception here instead of
            // returning a bad index.
            val column_index = cursor.getColumnIndexOrThrow(column)
            return cursor.getString(column_index)
        }
    } finally {
        // The finally block closes the cursor on both the return path and the exception path.
        cursor?.close()
    }
    return null
}

@TargetApi(Build.VERSION_CODES.KITKAT)
fun Uri.getDocumentPath(context: Context): String? {
    var pathHead: String? = null
    // Document URIs are sent to one of three branches by provider authority; other content URIs
    // query `_data` directly, and file URIs return their path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, this)) {
        if ("com.android.externalstorage.documents" == authority) {
            val docId = DocumentsContract.getDocumentId(this)
            // External storage document ids have the form "volume:relative/path", for example
            // "primary:DCIM/a.jpg".
            val split = docId.split(":").dropLastWhile(String::isEmpty).toTypedArray()
            val volume = split[0]
            if ("primary".equals(volume, ignoreCase = true)) {
                // Only the primary volume maps to a path: "primary:DCIM/a.jpg" becomes the
                // external storage directory plus "/DCIM/a.jpg". Other volumes leave null.
                pathHead = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if ("com.android.providers.downloads.documents" == authority) {
            // The document id is looked up as a number. A non-numeric id leaves the result null.
            val id = DocumentsContract.getDocumentId(this).toLongOrNull()
            if (id != null) {
                // The numeric download id is appended to the public downloads URI, and that row's
                // `_data` is read.
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id
                )
                pathHead = contentUri.getDataColumn(context, null, null)
            }
        } else if ("com.android.providers.media.documents" == authority) {
            val docId = DocumentsContract.getDocumentId(this)
            val split = docId.split(":").dropLastWhile(String::isEmpty).toTypedArray()
            // Media document ids look like "image:42". The prefix picks the image, video or audio
            // table, and 42 becomes the `_id` filter.
            val type = split[0]
            var contentUri: Uri? = null
            if ("image" == type) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if ("video" == type) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if ("audio" == type) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            // An unknown media type leaves contentUri null, so the result is null without any
            // query.
            pathHead = if (contentUri != null) contentUri.getDataColumn(context, selection, selectionArgs) else null
        }
    } else if ("content".equals(scheme, ignoreCase = true)) {
        if ("com.google.android.apps.photos.content" == authority) {
            // For this photos authority, the last path segment is returned as the result instead
            // of a queried column.
            pathHead = lastPathSegment
        } else {
            pathHead = getDataColumn(context, null, null)
        }
    } else if ("file".equals(scheme, ignoreCase = true)) {
        // Any other scheme falls through all branches and returns null.
        pathHead = path
    }
    return pathHead
}

fun Uri.getPathFromUri(context: Context): String? {
    // A URI without a scheme, such as a plain "/sdcard/a.jpg", is treated as a file path.
    if (this.scheme == null)
        return this.path
    if ("file" == this.scheme) {
        return this.path
    } else if ("content" == this.scheme) {
        val filePathColumn = arrayOf("_data")
        val contentResolver = context.contentResolver
        // A first, direct lookup of `_data`. Unlike getDataColumn, a missing column gives index -1
        // and is skipped instead of throwing.
        val cursor = contentResolver.query(this, filePathColumn, null, null, null)
        var filePath: String? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(filePathColumn[0])
                if (index > -1) {
                    filePath = cursor.getString(index)
                }
            }
            cursor.close()
        }
        // When the direct lookup finds nothing, document-provider resolution is tried on KitKat
        // and above.
        if (filePath == null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filePath = getDocumentPath(context)
        }
        return filePath
    }
    // Schemes other than file and content give null.
    return null
}

/** Null when the file is missing or is no image. */
val String.decodeSampledBitmap: Bitmap?
    get() {
        // The first decode reads only the dimensions, so it uses no pixel memory. A missing or
        // undecodable file leaves outWidth and outHeight at -1, which keeps the scale at 1.
        val option = BitmapFactory.Options()
        option.inJustDecodeBounds = true
        BitmapFactory.decodeFile(this, option)
        option.inJustDecodeBounds = false
        val bw = option.outWidth
        val bh = option.outHeight
        var scale = 1
        val width = 480f
        val height = 800f
        // Landscape images are scaled against a 480 width and portrait images against an 800
        // height. 1920x1080 gives 1920/480 = 4, and 1080x2400 gives 2400/800 = 3. Square images
        // keep scale 1. The decoder may round the sample size down to a power of two.
        if (bw > bh && bw > width) {
            scale = (option.outWidth / width).toInt()
        } else if (bw < bh && bh > height) {
            scale = (option.outHeight / height).toInt()
        }
        option.inSampleSize = scale
        return BitmapFactory.decodeFile(this, option)
    }

/**
 * Compresses to JPEG at quality 40 and returns the bytes as Base64. DEFAULT flags insert line
 * breaks into long output.
 */
fun Bitmap.bitmapToBase64(): String? {
    var result: String?
    var outputStream: ByteArrayOutputStream? = null
    try {
        outputStream = ByteArrayOutputStream()
        compress(Bitmap.CompressFormat.JPEG, 40, outputStream)
        outputStream.flush()
        outputStream.close()
        val bytes: ByteArray = outputStream.toByteArray()
        // The bytes are read after close, which works because ByteArrayOutputStream keeps its
        // buffer after closing.
        result = Base64.encodeToString(bytes, Base64.DEFAULT)
    } finally {
        if (outputStream != null) {
            try {
                outputStream.flush()
                outputStream.close()
            } catch (e: IOException) {
                throw e
            }

        }
    }
    return result
}

//添加快捷方式
fun Context.addShortcut(icon: Int) {
    // Sends the legacy launcher install-shortcut broadcast; it only has an effect with launchers
    // that listen for this action.
    val intent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
    //快捷方式名称
    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name))
    // Asks the launcher not to add a second shortcut when one with the same name already exists.
    intent.putExtra("duplicate", false)
    //快捷图片
    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, icon))
    // The shortcut starts the business.SplashActivity class under this app's package name, so that
    // class must exist there.
    val componentName = ComponentName(packageName, "$packageName.business.SplashActivity")

    val launchIntent = Intent(Intent.ACTION_MAIN).setComponent(componentName)
    // Sets RESET_TASK_IF_NEEDED and LAUNCHED_FROM_HISTORY, then adds the LAUNCHER category, so a
    // tap starts the app like its launcher icon.
    launchIntent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
    //快捷启动类型
    launchIntent.addCategory("android.intent.category.LAUNCHER")
    //点击快捷图标，运行的程序主入口
    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent)
    //发送广播
    sendBroadcast(intent)
}

//判断快捷方式是否存在
fun Context.hasShortcut(): Boolean {
    // Looks for a launcher favorites row whose title equals the app name. Any row means true, and
    // a failed query or exception means false.
    var isInstallShortcut = false
    val contentResolver = contentResolver
    val uri = getLauncherUri(this)
    try {
        val cursor = contentResolver.query(uri, arrayOf("title", "iconResource"), "title=?", arrayOf(getString(R.string.app_name)), null)
        // The cursor is closed in both branches, but not when the query itself throws.
        if (cursor != null && cursor.count > 0) {
            isInstallShortcut = true
            cursor.close()
        } else {
            isInstallShortcut = false
            cursor?.close()
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        isInstallShortcut = false
    }

    return isInstallShortcut
}

/**
 * Returns the string under key from the application's manifest meta-data. It is null when there is
 * no meta-data bundle, the key is missing or not a string, or the package lookup fails.
 */
fun Context.getMetaData(key: String): String? {
    var metaData: String? = null
    try {
        val applicationInfo = packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val bundle = applicationInfo?.metaData
        if (bundle != null) {
            metaData = bundle.getString(key)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return metaData
}

/***
 * 各种不同的手机，LAUNCHER uri不一样。所以在做判断
 */
fun getLauncherUri(context: Context): Uri? {
    // Builds the URI of the default launcher's shortcut table. Three launcher packages have fixed
    // authorities. Any other package is resolved by provider permission, first through
    // "<package>.permission.READ_SETTINGS" and then through getLauncherAuthority.
    var result: Uri? = null
    Log.e("ScService", "getUriFromLauncher: Build.MANUFACTURER.==" + Build.MANUFACTURER)
    var AUTHORITY: String
    val sb = StringBuilder()
    val packageName = getDefaultLauncherPackage(context)
    Log.e("ScService", "getUriFromLauncher: packageName" + packageName)
    // The first branch needs an exact package match; the other two match any package name that
    // contains the listed string.
    if ("com.nd.android.pandahome2" == packageName) {
        AUTHORITY = "com.nd.android.launcher2.settings"
        result = Uri.parse("content://$AUTHORITY/com.nd.hilauncherdev/favorites?notify=true")
    } else if (packageName.contains("com.klauncher")) {
        AUTHORITY = "com.klauncher.launcher.settings"
        result = Uri.parse("content://$AUTHORITY/favorites?notify=true")
    } else if (packageName.contains("com.gionee.amisystem")) {
        AUTHORITY = "com.gionee.amisystem.settings"
        result = Uri.parse("content://$AUTHORITY/favorites?notify=true")
    } else {
        var launcherAuthority: String? = getAuthorityFromPermission(context, packageName + ".permission.READ_SETTINGS")
        Log.e("ScService", "getUriFromLauncher: LauncherUtil.getAuthorityFromPermissionwithpackagename(" + launcherAuthority!!)
        // If the launcher's own permission finds no provider, the generic launcher permissions are
        // tried next.
        if (TextUtils.isEmpty(launcherAuthority)) {
            launcherAuthority = getLauncherAuthority(context)
            Log.e("ScService", "getUriFromLauncher: LauncherUtil.getAuthorityFromPermissionDefault(" + launcherAuthority!!)
        }
        // When no authority is found at all, the result stays null.
        if (!TextUtils.isEmpty(launcherAuthority)) {
            sb.append("content://")
            sb.append(launcherAuthority)
            // For the one manufacturer checked here, the table path is singledesktopitems instead
            // of favorites.
            if (Build.MANUFACTURER.equals("OPPO", ignoreCase = true)) {
                sb.append("/singledesktopitems?notify=true")
            } else {
                sb.append("/favorites?notify=true")
            }//oppo client
            result = Uri.parse(sb.toString())
        }
    }
    return result
}

/***
 * 获取默认Launcher的包名
 */
fun getDefaultLauncherPackage(context: Context): String {
    // Resolves the activity that handles the HOME intent.
    val sysLauncherIntent = Intent(Intent.ACTION_MAIN)
    sysLauncherIntent.addCategory(Intent.CATEGORY_HOME)
    val resolveInfo = context.packageManager.resolveActivity(sysLauncherIntent, 0)
    // Gives an empty string both when nothing resolves and when the result is the framework
    // package "android", meaning no single home app is set as default.
    return if (resolveInfo?.activityInfo != null) if ("android" == resolveInfo.activityInfo.packageName) "" else resolveInfo.activityInfo.packageName else ""
}

fun getLauncherAuthority(context: Context): String? {
    var launcherAuthority: String
    val AUTHORITY = "com.android.launcher.permission.READ_SETTINGS"
    val AUTHORITY17 = "com.android.launcher2.permission.READ_SETTINGS"
    val AUTHORITY18 = "com.android.launcher3.permission.READ_SETTINGS"
    // Tries the base launcher permission first, then the launcher2 permission below KitKat or the
    // launcher3 permission from KitKat on.
    launcherAuthority = getAuthorityFromPermission(context, AUTHORITY)
    if (TextUtils.isEmpty(launcherAuthority)) {
        launcherAuthority = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getAuthorityFromPermission(context, AUTHORITY17)
        } else {
            getAuthorityFromPermission(context, AUTHORITY18)
        }
    }
    return launcherAuthority
}

fun getAuthorityFromPermission(context: Context, permission: String): String {
    Log.d("ScService", " getAuthorityFromPermission x : $permission")
    if (TextUtils.isEmpty(permission)) {
        return ""
    }
    try {
        // Scans every installed package's content providers and returns the authority of the first
        // one that matches.
        val packInfos = context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
        if (packInfos == null) {
            return ""
        }
        for (info in packInfos) {
            val providers = info.providers
            if (providers != null) {
                run {
                    var i = 0
                    val N = providers.size
                    while (i < N) {
                        val provider = providers[i]
                        Log.d("ScService", " provider.readPermission : " + provider.readPermission)
                        // A provider qualifies if either its read or its write permission equals
                        // the requested one.
                        if (permission == provider.readPermission || permission == provider.writePermission) {
                            // Its authority must also end in ".launcher.settings" or in
                            // ".launcher" plus one character plus ".settings", for example
                            // "x.launcher3.settings". An empty permission, a match failure or an
                            // exception all give "".
                            if (Pattern.matches("(.)*\\.launcher(.)?\\.settings", provider.authority)) {
                                return provider.authority
                            }
                        }
                        i++
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return ""
}

/**
 * False when there is no active network; otherwise it reports that network's availability flag.
 */
val Context.isNetworkAvailable
    get() = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isAvailable ?: false
