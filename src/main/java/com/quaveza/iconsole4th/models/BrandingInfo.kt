/*
 * Holds a client's branding settings, converts them to and from JSON with the shared Klaxon
 * instance, and caches their images in the app's files directory. prepareImages walks the logo and
 * the optional style image URLs and calls fetchImage for each. A URL whose file name is already on
 * disk is announced at once with LogoUpdatedEvent. Otherwise it is downloaded asynchronously with
 * OkHttp, saved as PNG by saveBitmap, then announced. getBitmap and the getImageBitmap overloads
 * read the cached files back and return null until a file exists.
 */
package com.quaveza.iconsole4th.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.beust.klaxon.JsonObject
import com.quaveza.iconsole4th.App
import com.quaveza.iconsole4th.R
import com.quaveza.iconsole4th.activity.retrainer.sharedKlaxonInstance
import com.quaveza.iconsole4th.events.LogoUpdatedEvent

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringReader

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus

/**
 * The companyName default reads app_name through App's context when an instance is built without
 * it, so App must already be set up.
 */
data class BrandingInfo(
    val clientid: Int,
    val logo: String,
    val lastUpdated: Int,
    val supportEmail: String = "service@support.example",
    val companyName: String = App.getAppContext().getString(R.string.app_name),
    val style: Style? = null
) {
    fun toJson(): String = sharedKlaxonInstance.toJsonString(this)

    companion object {
        // The text is parsed to a JsonObject first, and the cast throws if the top-level JSON is
        // not an object.
        fun fromJson(json: String): BrandingInfo? =
            sharedKlaxonInstance.fromJsonObject(
                sharedKlaxonInstance.parser(BrandingInfo::class).parse(StringReader(json)) as JsonObject,
                BrandingInfo::class.java,
                BrandingInfo::class
            ) as BrandingInfo?

        fun getBitmap(url: String?): Bitmap? {
            if (url.isNullOrEmpty()) return null
            val filesDir = App.getAppContext().filesDir
            val file = File(filesDir, url.substringAfterLast("/"))

            return if (file.exists()) {
                val options = BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }

                // decodeFile yields null if the file cannot be decoded.
                return BitmapFactory.decodeFile(file.path, options)
            } else null
        }
    }

    /**
     * Declared in the body, so it is left out of equals, hashCode and copy.
     */
    private val okHttpClient = OkHttpClient()

    fun prepareImages() {
        fetchImage(logo, ImageDownloaded.LOGO)
        style?.launchScreen?.icon?.let { fetchImage(it, ImageDownloaded.LaunchScreen) }
        style?.mainMyTraining?.summaryBgImage?.let { fetchImage(it, ImageDownloaded.MainMyTraining) }
        // Every enabled mode that has a bgImage is fetched under the same MainGetStarted tag, so
        // the event alone does not tell which mode finished.
        style?.mainGetStarted?.enabledModes?.let { modes ->
            modes.forEach {
                Log.d("BrandingInfo", "mode: ${it.mode}, url: ${it.bgImage}")
                it.bgImage?.let { url ->
                    fetchImage(url, ImageDownloaded.MainGetStarted)
                }
            }
        }
    }

    private fun fetchImage(url: String, tag: ImageDownloaded) {
        // An empty URL is skipped and nothing is posted for it.
        if (url.isEmpty()) {
            Log.d("BrandingInfo", "url is null")
            return
        }

        val filename = url.substringAfterLast("/")
        val filesDir = App.getAppContext().filesDir
        // The cache check is existence only, so a changed image kept under the same file name is
        // never fetched again. Here the event is posted on the caller's thread; after a download
        // it comes from OkHttp's thread.
        if (File(filesDir, filename).exists()) {
            Log.d("BrandingInfo", "$filename exists")
            EventBus.getDefault().post(LogoUpdatedEvent(tag))
        } else {
            Log.d("BrandingInfo", "Fetching: $url ...")
            val request = Request.Builder().url(url).build()
            okHttpClient.newCall(request).enqueue(object : Callback {
                // A network failure is only logged and no event is posted.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                // Runs on an OkHttp worker thread. On a failed request or an undecodable body,
                // nothing is saved or posted; on a failed save, nothing is posted.
                override fun onResponse(call: Call, response: Response) {
                    // Store the downloaded image under its file name and announce it
                    val bmp = response.use { r -> r.body?.byteStream()?.let { BitmapFactory.decodeStream(it) } } ?: return
                    if (saveBitmap(bmp, filename)) EventBus.getDefault().post(LogoUpdatedEvent(tag))
                }
            })
        }
    }

    internal fun saveBitmap(bmp: Bitmap, filename: String): Boolean {
        val filesDir = App.getAppContext().filesDir
        val file = File(filesDir, filename)
        var saved = false
        try {
            // Always re-encoded as PNG whatever the source format. On a write error the partial
            // file is removed, so it is not later taken for a cached image, and false is returned.
            saved = FileOutputStream(file).use { stream -> bmp.compress(Bitmap.CompressFormat.PNG, 100, stream) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also covers compress returning false, not only a thrown exception.
        if (!saved) file.delete()
        return saved
    }

    /**
     * Get-started images have no single URL here, so that tag yields null; the EnabledMode
     * overload reads those.
     */
    fun getImageBitmap(imgDL: ImageDownloaded): Bitmap? = when (imgDL) {
        ImageDownloaded.LOGO -> BrandingInfo.getBitmap(logo)
        ImageDownloaded.LaunchScreen -> BrandingInfo.getBitmap(style?.launchScreen?.icon)
        ImageDownloaded.MainMyTraining -> BrandingInfo.getBitmap(style?.mainMyTraining?.summaryBgImage)
        else -> null
    }

    /**
     * A mode with no bgImage yields null.
     */
    fun getImageBitmap(enabledMode: EnabledMode): Bitmap? =
        enabledMode.bgImage?.let {
            BrandingInfo.getBitmap(it)
        }
}
