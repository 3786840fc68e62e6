package com.fenvolia.common

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Where the app keeps its files: the legacy folder named after the app at the storage root, and the
 * folder in Documents (plus the chosen suffix) that newer Android versions allow.
 */
object SaveFileLocation {
    fun sourceFolder(context: Context): File? = File(Environment.getExternalStorageDirectory(), context.getAppName())

    fun targetFolder(context: Context): File? = getSaveFileLocationFolder(context, true)

    fun getSaveFileLocationFolder(context: Context, withSuffix: Boolean): File {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), context.getAppName())
        return if (withSuffix) File(folder.absolutePath + (currentSaveFileLocationSuffix ?: "")) else folder
    }
}

object FolderNames {
    @JvmStatic
    fun getOldFolderName(context: Context) = SaveFileLocation.sourceFolder(context)?.absolutePath

    @JvmStatic
    fun getNewFolderName(context: Context) = SaveFileLocation.targetFolder(context)?.absolutePath
}
