// Stand-in for the Umeng share/sign-in SDK's share content (com.umeng.socialize.media), which is
// not served here: a web page to share and its thumbnail, as plain holders.
package com.umeng.socialize.media

import android.content.Context

/**
 * Context unused, URL only; Umeng's UMImage also accepts files, bitmaps and resource ids.
 */
class UMImage(context: Context, private val imageUrl: String?) {

    fun getImageUrl(): String? = imageUrl
}

class UMWeb(private val url: String?) {

    private var titleText: String? = null
    private var thumbImage: UMImage? = null
    private var descriptionText: String? = null

    fun getUrl(): String? = url

    fun setTitle(title: String?) {
        titleText = title
    }

    fun getTitle(): String? = titleText

    fun setThumb(thumb: UMImage?) {
        thumbImage = thumb
    }

    fun getThumb(): UMImage? = thumbImage

    fun setDescription(description: String?) {
        descriptionText = description
    }

    fun getDescription(): String? = descriptionText
}
