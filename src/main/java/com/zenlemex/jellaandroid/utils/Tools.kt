/*
 * Small stateless helpers: logging under one tag, the app's version name, store intents for this
 * app and two Google apps, minute:second formatting, multipart parts for uploads, and writing and
 * reading bitmaps as PNG files.
 */
package com.zenlemex.jellaandroid.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.Locale

object Tools {
    private const val TAG = "Jella"

    fun logD(message: String) {
        Log.d(TAG, message)
    }

    fun logE(message: String) {
        Log.e(TAG, message)
    }

    fun logE(throwable: Throwable) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    /**
     * Falls back to an empty string when the package has no version name.
     */
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The app's page in the store. */
    fun getGooglePlayJellaIntent(context: Context): Intent = storeIntent(context.packageName)

    /** The Google app, which does the voice input, in the store. */
    fun getGoogleAppIntent(context: Context): Intent = storeIntent("com.google.android.googlequicksearchbox")

    /** Google Photos, an image editor that can crop, in the store. */
    fun getGooglePhotosIntent(context: Context): Intent = storeIntent("com.google.android.apps.photos")

    /**
     * Uses the market: scheme, so a store app on the device has to handle the intent.
     */
    private fun storeIntent(packageName: String) =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

    /** 75 gives "01:15". */
    fun timeSecondsToDisplay(second: Int): String =
            String.format(Locale.US, "%02d:%02d", second / 60, second % 60)

    /** A plain text part; a list goes as its JSON array. */
    fun generateMultipartField(value: Any): RequestBody {
        // A Collection becomes a JSON array, e.g. listOf(1, 2) gives [1,2]; anything else goes
        // through toString, so 5 gives "5".
        val text = if (value is Collection<*>) Gson().toJson(value) else value.toString()
        return RequestBody.create(MediaType.parse("text/plain"), text)
    }

    /**
     * The part's filename is the file's own name and its type generic binary; OkHttp reads the
     * file only when the request body is written.
     */
    fun generateMultipartFile(name: String, file: File): MultipartBody.Part =
            MultipartBody.Part.createFormData(name, file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))

    /**
     * Each file becomes its own part under the same field name; an empty list gives no parts.
     */
    fun generateMultipartFileArray(name: String, files: List<File>): List<MultipartBody.Part> =
            files.map { generateMultipartFile(name, it) }

    fun convertBitmapToFile(bitmap: Bitmap, file: File) {
        // PNG is lossless, so the quality 100 is ignored; use closes the stream even if compress
        // throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Decodes the file at full size, with no sampling options.
     */
    fun readBitmapFromFile(file: File): Bitmap = BitmapFactory.decodeFile(file.path)
}
