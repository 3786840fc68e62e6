package com.fenvolia.common.browseforstuff

import android.content.Intent
import com.fenvolia.common.startForResult
import com.fenvolia.common.tryOrElse

/**
 * Adds images to an image list: the system's image picker opens, and the picked images follow the
 * current ones.
 */
object ActivitySelectImages {
    class SelectedImage(val path: String)

    /**
     * The current images plus the picked ones, without repeats; null when the user picks nothing.
     */
    @JvmStatic
    fun getSelectedImages(currentPaths: List<String>): List<SelectedImage>? = tryOrElse {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        val picked = intent.startForResult { result ->
            val clipData = result?.clipData
            if (clipData != null) (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri?.toString() }
            else listOfNotNull(result?.dataString)
        }.blockingGet()
        (currentPaths + picked).distinct().map { SelectedImage(it) }
    }
}
