/*
 * Converts between file paths and storage-access-framework document URIs, and wraps a path as
 * LocalFileWrapper when direct file access works, otherwise as DocumentFileWrapper. Path-to-URI
 * conversion goes through pathToFilePathUri, which splits a path into a volume name and a path
 * relative to that volume's root, then builds either a tree-based document URI or one based on a
 * persisted permission. uriToPath goes the other way: it turns media documents into document URIs,
 * reads the volume and relative path from the document or tree id, and joins them onto the volume
 * directory. External-storage checks walk the parent chain of the File.
 */
package com.fenvolia.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.fenvolia.common.StorageLocation
import com.fenvolia.common.getAppContext
import com.fenvolia.common.findPersistedPermission
import com.fenvolia.common.findVolumeByName
import com.fenvolia.common.findVolumeByPath
import com.fenvolia.common.documentLocation
import com.fenvolia.common.hasManageExternalStoragePermission
import com.fenvolia.common.treeId
import com.fenvolia.common.treeLocation
import com.fenvolia.common.volumeDirectory
import com.fenvolia.common.volumeName
import com.fenvolia.common.volumePathString
import com.fenvolia.common.isDocumentUri
import com.fenvolia.common.isExternalStorageDocument
import com.fenvolia.common.isMediaDocument
import com.fenvolia.common.isTreeUri
import com.fenvolia.common.toUriOrNull
import com.fenvolia.common.tryOrElse
import com.fenvolia.common8.AndroidVersionHelper
import documents.DocumentNode
import java.io.File

/**
 * True for a path under external storage that is a regular file or does not exist yet.
 */
fun File.isSafeFile(): Boolean = isInExternalStorage() && (!exists() || isFile)
fun File.isExternalDirectory(): Boolean = isInExternalStorage() && isDirectory
fun File.isInExternalStorage(): Boolean {
    val externalStorage = Environment.getExternalStorageDirectory()
    // File equality compares path strings, so both paths must be written with the same prefix to
    // match.
    return this == externalStorage || isDescendantOf(externalStorage)
}

fun File.isDescendantOf(directory: File): Boolean {
    // Starts at the parent, so a file is never its own descendant.
    var current: File? = parentFile
    while (current != null) {
        if (current == directory) return true
        current = current.parentFile
    }
    return false
}

fun File.wrap(context: Context): IFileWrapper = context.wrapPath(absolutePath)

fun Uri.toRealPath(): String? = uriToPath(this)

fun Uri.toDocumentFile(): DocumentNode? = findDocumentFile()

fun String?.pathToDocumentUri(): Uri? = resolveDocumentUri(this)

fun String?.pathToMediaUri(): Uri? = resolveMediaUri(this)

fun Context.wrapFile(file: File): IFileWrapper = file.wrap(this)

fun Context.wrapPath(path: String): IFileWrapper {
    val isAbsolutePath = "/" in path || "file://" in path
    val filePath = path.removePrefix("file://")
    val fileFromPath = File(filePath)
    // Strings that cannot be opened as files go to a DocumentFileWrapper with no parent.
    if (isAbsolutePath && fileFromPath.canAccessFile()) return LocalFileWrapper(fileFromPath)
    return DocumentFileWrapper(this, null, filePath)
}

fun Context.createOpenDocumentTreeIntent(initialPath: String?, mode: IFileWrapper.FileAccessMode, type: IFileWrapper.FileAccessType): Intent {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
    // EXTRA_INITIAL_URI is only set from API 26 and only when a start path is given.
    if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.O) && initialPath != null) {
        val initialFile = getAppContext().wrapPath(initialPath)
        val uri = when (mode) {
            IFileWrapper.FileAccessMode.Read -> initialFile.uri
            IFileWrapper.FileAccessMode.Write -> when (type) {
                // Writing a file starts the picker at its parent directory, which may be null.
                IFileWrapper.FileAccessType.File -> initialFile.parent?.uri
                IFileWrapper.FileAccessType.Directory -> initialFile.uri
            }
        }
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
    }
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
    return intent
}

fun File.canAccessFile(): Boolean {
    // Checks in order: all-files access wins, external directories always pass, external files
    // pass if readable or not yet created; anything else needs read access, plus write access for
    // directories.
    if (hasManageExternalStoragePermission()) return true
    if (isExternalDirectory()) return true
    if (isSafeFile()){
        return canRead() || !exists()
    }

    return if (isDirectory) canRead() && canWrite() else canRead()
}

private fun resolveMediaUri(path: String?): Uri? {
    return pathToFilePathUri(path) { volumeName, relativePath ->
        findVolumeDocumentUri(volumeName, relativePath)
    }
}

private fun resolveDocumentUri(path: String?): Uri? {
    fun pathToDocumentUriInternal(path: String?): Uri? {
        return pathToFilePathUri(path) { volumeName, relativePath ->
            buildExternalDocumentUri(volumeName, relativePath)
        }
    }

    return pathToDocumentUriInternal(path)
}

private fun pathToFilePathUri(path: String?, toUri: (String, String) -> Uri?): Uri? {
    // A path that does not parse as a URI gives null.
    val uri = path.toUriOrNull() ?: return null
    if (uri.isExternalStorageDocument) return uri
    if (uri.isMediaDocument) return uri.mediaDocumentToDocumentUri()
    val storageVolume = getAppContext().findVolumeByPath(path!!) ?: return null
    val volumeName = storageVolume.volumeName
    val volumePathString = storageVolume.volumePathString ?: return null
    val pathWithSlash = "$volumePathString/"
    // A volume at "/storage/emulated/0" and path "/storage/emulated/0/Music/a.mp3" gives
    // "Music/a.mp3"; if the separator is absent, the whole path is kept.
    val relativePath = path.substringAfter(pathWithSlash)
    return toUri(volumeName, relativePath)
}

private fun findVolumeDocumentUri(volumeName: String, relativePath: String): Uri? {
    // Only locations the app holds a persisted permission for resolve; otherwise null.
    val persistedPermission = getAppContext().findPersistedPermission(relativePath, volumeName) ?: return null
    val uri = persistedPermission.uri
    if (uri.isDocumentUri) return uri
    if (uri.isTreeUri) {
        val treeDocumentId = uri.treeId
        // The tree is rebuilt on the external storage provider, and the document id joins volume
        // and relative path, e.g. "primary:Music/a.mp3".
        var documentUri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", treeDocumentId)
        val documentId = "$volumeName:$relativePath"
        documentUri = DocumentsContract.buildDocumentUriUsingTree(documentUri, documentId)
        return documentUri
    }
    return null
}

private fun buildExternalDocumentUri(volumeName: String, relativePath: String): Uri? {
    val location = StorageLocation(volumeName, relativePath)
    // Tree and document use the same id, so the tree is rooted at the target itself.
    val tree = location.documentId
    val treeUri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", tree)
    return DocumentsContract.buildDocumentUriUsingTree(treeUri, location.documentId)
}

private fun Uri.findDocumentFile(): DocumentNode? {
    // Only external-storage documents resolve; file or directory is decided by checking the
    // resolved path on disk.
    if (!this.isExternalStorageDocument) return null
    val realPath = this.toRealPath() ?: return null
    val isDirectory = File(realPath).isDirectory
    return if (isDirectory) DocumentNode.forDirectory(getAppContext(), this) else DocumentNode.forFile(getAppContext(), this)
}

private fun Uri.toMediaUri(): Uri? = MediaStore.getMediaUri(getAppContext(), this)
private fun Uri.mediaToDocumentUri(): Uri? = MediaStore.getDocumentUri(getAppContext(), this)

private fun Uri.mediaDocumentToDocumentUri(): Uri? {
    return if (this.isMediaDocument) {
        // MediaStore.getMediaUri and getDocumentUri need API 29, so older devices get null.
        if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.Q)) return null
        val mediaUri = tryOrElse { this.toMediaUri() } ?: return null
        tryOrElse { mediaUri.mediaToDocumentUri() }
    } else {
        null
    }
}

private fun uriToPath(uri: Uri): String? {
    // A media document without a document mapping keeps its own URI, then fails the
    // external-storage check and gives null.
    val uriTree = if (uri.isMediaDocument) uri.mediaDocumentToDocumentUri() ?: uri else uri
    if (!uriTree.isExternalStorageDocument) return null
    // Document URIs take the location from the document id, and tree URIs from the tree id.
    val location = (if (DocumentNode.isDocument(getAppContext(), uriTree)) uriTree.documentLocation else uriTree.treeLocation) ?: return null
    val storageVolume = getAppContext().findVolumeByName(location.volumeName) ?: return null
    val volumePath = File(storageVolume.volumeDirectory, location.path)
    return volumePath.absolutePath
}
