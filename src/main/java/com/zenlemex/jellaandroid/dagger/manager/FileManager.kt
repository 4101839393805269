package com.zenlemex.jellaandroid.dagger.manager

import android.net.Uri
import android.support.v4.content.FileProvider
import com.zenlemex.jellaandroid.JellaApp
import java.io.File
import java.io.InputStream

/**
 * The app's working files, in folders of its cache: images (avatar, drawn answers), recordings,
 * downloaded review and word audio, and speech-input audio.
 */
class FileManager(private val jellaApp: JellaApp) {

    companion object {
        private const val IMAGE = "image"
        private const val RECORD = "record"
        private const val REVIEW_SCRIPT = "review_script"
        private const val WORD_CARD = "word_card"
        private const val STT = "stt"
    }

    private fun folder(name: String) = File(jellaApp.cacheDir, name).apply { mkdirs() }

    private fun createFile(folderName: String, suffix: String) = File.createTempFile("jella_", suffix, folder(folderName))

    private fun removeFiles(folderName: String) {
        folder(folderName).listFiles()?.forEach { it.delete() }
    }

    fun createImageTempFile() = createFile(IMAGE, ".jpg")

    fun createImagePngTempFile() = createFile(IMAGE, ".png")

    fun getImageTempFile(fileName: String) = File(folder(IMAGE), fileName)

    fun removeImageTempFiles() = removeFiles(IMAGE)

    /** RecordAudioService writes AMR. */
    fun createRecordFile() = createFile(RECORD, ".amr")

    fun createReviewScriptTempFile() = createFile(REVIEW_SCRIPT, ".mp3")

    fun removeReviewScriptFiles() = removeFiles(REVIEW_SCRIPT)

    fun createWordCardTempFile() = createFile(WORD_CARD, ".mp3")

    fun removeWordCardFiles() = removeFiles(WORD_CARD)

    fun createSttFile() = createFile(STT, ".amr")

    fun writeStreamToFile(inputStream: InputStream, file: File) {
        inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    /** Through the manifest's FileProvider, so the camera and the crop editor may write the file. */
    fun getContentUri(file: File): Uri = FileProvider.getUriForFile(jellaApp, "${jellaApp.packageName}.fileprovider", file)
}
