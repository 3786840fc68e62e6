/*
 * Moves save files into a target folder and picks a numbered save-folder suffix kept in
 * preferences. It also lists mounted storage volumes and their root paths across Android versions,
 * and parses document and tree URIs to match persisted permission grants to a volume and path.
 * Moves return a Boolean for whether anything moved, but throw when a parent folder can't be
 * created or a rename fails.
 */
@file:JvmName("StorageUtilsKt")

package com.fenvolia.common

import android.content.Context
import android.content.UriPermission
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import com.fenvolia.common8.isAtLeast
import com.fenvolia.common8.isBelow
import java.io.File

private var saveFileLocationSuffixSaved by BooleanPref(prefName = "saveFileLocationSuffixSaved")
private var saveFileLocationSuffix by StringPref(prefName = "saveFileLocationSuffix")

/**
 * False for a null side or a missing source; otherwise the target folder is created first and the
 * result comes from moveRecursively.
 */
infix fun File?.moveTo(other: File?): Boolean {
    if (this == null) return false
    if (!exists()) return false
    if (other == null) return false
    other.mkdirs()

    return moveRecursively(other)
}

fun Context.moveSaveFiles() =
    SaveFileLocation.sourceFolder(this) moveTo SaveFileLocation.targetFolder(this)

private fun File.moveRecursively(target: File?): Boolean {
    if (target == null) return false
    if (!exists()) return false
    if (isDirectory) {
        val children = listFiles() ?: emptyArray()
        // An empty directory moves nothing and returns false; otherwise every child is attempted,
        // since map runs fully before any, and true means at least one file moved. Source
        // directories are left behind.
        if (children.isEmpty()) return false
        return children.map { file ->
            file.moveRecursively(File(target, file.name))
        }.any { it }
    }

    val parent = target.parentFile
    if (parent?.exists() != true && parent?.mkdirs() != true) {
        throw RuntimeException("Can't create dir $parent")
    }
    // A failed rename, such as one across file systems, throws instead of returning false.
    if (!renameTo(target)) {
        throw RuntimeException("Can't rename $this to $target")
    }

    return true
}

fun Context.resetSaveFileLocation() {
    // Forces a new search; a null result, which means the main folder holds files, is stored as
    // "", the unsuffixed folder.
    saveFileLocationSuffix = findNextFreeSuffix(this, true).suffixFor()
    saveFileLocationSuffixSaved = true
}

/**
 * Also true when listFiles returns null, as for a missing path or a plain file.
 */
fun File.isEmptyTree(): Boolean {
    val children = listFiles() ?: return true
    if (children.isEmpty()) return true

    val (files, directories) = children.partition { it.isFile }
    if (files.isNotEmpty()) return false

    return directories.all { it.isEmptyTree() }
}

// Returns the first suffix whose folder is missing or already holds files; existing empty folders are skipped.
private fun findNextFreeSuffix(context: Context, skipActualFolder: Boolean): Int? {
    // The stored suffix is reused only when not skipping; a stored value that isn't numeric gives
    // null.
    if (saveFileLocationSuffixSaved && !skipActualFolder) return saveFileLocationSuffix?.toIntOrNull()

    val mainFolder = SaveFileLocation.getSaveFileLocationFolder(context, false)
    if (!mainFolder.isEmptyTree()) return null

    // Example: main folder "Saves" exists but is empty; i = 1 names "Saves" itself and is skipped,
    // then "Saves2" is missing, so 2 is returned. If "Saves" is missing, 1 is returned at once.
    var i = 1
    while (true) {
        val currentSuffix = i.suffixFor()
        val folder = File(mainFolder.absolutePath + currentSuffix)
        if (!folder.exists() || !folder.isEmptyTree()) return i
        i++
    }
}

fun File.createDirectoryIfMissing() {
    if (!exists()) mkdirs()
}

/**
 * Null, zero, negatives and 1 give no suffix, so 1 means the main folder; 3 gives "3".
 */
private fun Int?.suffixFor() = if (this == null || this <= 1) "" else toString()

val currentSaveFileLocationSuffix
    get() = saveFileLocationSuffix

val downloadsDirectory
    get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

/**
 * Read once at initialization; downloadsDirectory reads again on every access.
 */
val initialDownloadsDirectory: File = downloadsDirectory

val Context.storageManager: StorageManager?
    get() = getSystemService(Context.STORAGE_SERVICE) as StorageManager?

fun Context.findVolumeByName(volumeName: String): StorageVolume? =
    mountedStorageVolumes.firstOrNull { volumeName == it.volumeName }

fun Context.findVolumeByPath(path: String): StorageVolume? =
    mountedStorageVolumes.firstOrNull { volume -> volume.volumePathString?.let { path.startsWith(it) } ?: false }

val Context.mountedStorageVolumes: Array<StorageVolume>
    get() {
        // StorageManager.getStorageVolumes needs N, so older versions report no volumes; from R,
        // the recent volumes are used.
        if (isBelow(Build.VERSION_CODES.N)) return emptyArray()
        val storageManager = storageManager ?: return emptyArray()
        val volumes = if (isBelow(Build.VERSION_CODES.R)) storageManager.storageVolumes else storageManager.recentStorageVolumes
        return volumes
            .filterNotNull()
            .filter { it.state.containsAny(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY) }
            .toTypedArray()
    }

val StorageVolume.volumePathString: String?
    get() {
    return volumeDirectory?.toString()
}

val StorageVolume.volumeDirectory: File?
    get() {
        if (isBelow(Build.VERSION_CODES.R)) {
            // Before Android R the path is only available through the hidden mPath field
            return tryOrElse {
                val volume: StorageVolume? = this
                if (volume == null) throw ReflectionException("reflection instance is null")
                volume.javaClass.findDeclaredField("mPath", null, true).get(volume) as File?
            }
        }
        return this.directory
    }

val Uri.documentId
    get() = DocumentsContract.getDocumentId(this)

val Uri.isDocumentUri: Boolean
    get() = DocumentsContract.isDocumentUri(getAppContext(), this)

val Uri.isExternalStorageDocument: Boolean
    get() = authority == "com.android.externalstorage.documents"

val Uri.isMediaDocument: Boolean
    get() = authority == "com.android.providers.media.documents"

val Uri.isTreeUri: Boolean
    get() {
        if (isAtLeast(Build.VERSION_CODES.N)) {
            return DocumentsContract.isTreeUri(this)
        } else {
            return this.toString().contains("tree") && isExternalStorageDocument
        }
    }

val Uri.treeId
    get() = DocumentsContract.getTreeDocumentId(this)

val Uri.treeLocation: StorageLocation?
    get() = treeId.parseLocation()

val Uri.documentLocation: StorageLocation?
    get() = documentId.parseLocation()

/**
 * Example: "primary:Documents/Notes" gives volume "primary" and path "Documents/Notes"; "primary:"
 * gives an empty path; anything after a second colon is dropped; with no colon the result is null.
 */
private fun String.parseLocation(): StorageLocation? {
    if (!contains(":")) return null
    val split = split(":")
    return StorageLocation(split[0], split[1])
}


val StorageVolume?.volumeName: String
    get() {
        // Null, pre-N and primary volumes map to "primary"; others use their UUID, or "primary"
        // when they have none.
        if (this == null) return "primary"
        if (isAtLeast(Build.VERSION_CODES.N)) {
            if (isPrimary) return "primary"
            return uuid ?: "primary"
        }
        return "primary"
    }

fun Context.findPersistedPermission(path: String, volumeName: String): UriPermission? =
    contentResolver.persistedUriPermissions.firstOrNull {
            val uri = it.uri
        val isTreeUri = uri.isTreeUri
        val location = tryOrElse { if (isTreeUri) uri.treeLocation else uri.documentLocation }
            ?: return@firstOrNull false
        // Tree paths get a trailing slash so a grant on "Doc" does not match a path under "Docs"; a
        // grant on the volume root ("primary:") covers every path on it.
        val locationPath = if (isTreeUri && location.path.isNotEmpty()) "${location.path}/" else location.path
        location.volumeName == volumeName && path.startsWith(locationPath)
    }
