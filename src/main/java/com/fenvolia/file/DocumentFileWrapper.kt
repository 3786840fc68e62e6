/*
 * Wraps a path string and does all I/O through the content resolver: a content: string is parsed
 * as the URI, any other path is mapped by pathToMediaUri, else pathToDocumentUri, and requireUri
 * turns a missing mapping into FileNotFoundException before any stream opens. Presence and
 * readability are both judged by opening and closing an input stream. Remaining checks,
 * thumbnails, decoding, ordering and description go to FileWrapperDefaults with this wrapper.
 */
package com.fenvolia.file

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import com.fenvolia.common.toUriOrNull
import com.fenvolia.common.tryOrElse
import filewrapper.FileWrapperDefaults
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * A file the app can't reach as a java.io.File: a content URI, or a path reached through a document
 * provider (a persisted folder grant, else the external storage provider).
 */
internal class DocumentFileWrapper(private val context: Context, private val parentWrapper: IFileWrapper?, private val path: String) : IFileWrapper {
    private val resolver get() = context.contentResolver
    private val isContentUri get() = path.startsWith("content:")

    override val uri: Uri?
        get() = if (isContentUri) path.toUriOrNull() else path.pathToMediaUri() ?: path.pathToDocumentUri()

    /**
     * A content URI has no parent unless one was passed in; a path's parent folder is wrapped
     * again through context.wrapPath.
     */
    override val parent: IFileWrapper?
        get() = parentWrapper ?: if (isContentUri) null else File(path).parent?.let { context.wrapPath(it) }

    /**
     * Only a File built from the path string; for a content URI it names no real file.
     */
    override val rawFile: File get() = File(path)
    override val isLocal: Boolean get() = false
    override val name: String? get() = Uri.decode(path).substringAfterLast('/')
    override val absolutePath: String? get() = path

    /**
     * Readable when the provider opens it.
     */
    override val isReadable: Boolean
        get() = tryOrElse { openInputStream().close(); true } ?: false
    override val isPresent: Boolean get() = isReadable
    override fun canRead(): Boolean = FileWrapperDefaults.canRead(this)
    /**
     * Writable only through a persisted grant with write permission whose URI equals this one
     * exactly.
     */
    override fun canReadOrWrite(): Boolean = canRead() || resolver.persistedUriPermissions.any { it.uri == uri && it.isWritePermission }
    override fun exists(): Boolean = FileWrapperDefaults.exists(this)
    override fun canAccess(context: Context): Boolean = FileWrapperDefaults.canAccess(this, context)

    private fun requireUri() = uri ?: throw FileNotFoundException("No document for $path")

    override fun openInputStream(): InputStream = resolver.openInputStream(requireUri()) ?: throw FileNotFoundException(path)
    override fun getInputStream(): InputStream = FileWrapperDefaults.getInputStream(this)
    override fun openOutputStream(): OutputStream = resolver.openOutputStream(requireUri()) ?: throw FileNotFoundException(path)
    /**
     * AutoClose streams close the descriptor with the stream; a null descriptor throws
     * FileNotFoundException.
     */
    override fun openFileInputStream(): FileInputStream =
        ParcelFileDescriptor.AutoCloseInputStream(resolver.openFileDescriptor(requireUri(), "r") ?: throw FileNotFoundException(path))
    override fun openFileOutputStream(): FileOutputStream =
        ParcelFileDescriptor.AutoCloseOutputStream(resolver.openFileDescriptor(requireUri(), "w") ?: throw FileNotFoundException(path))

    /**
     * Asks the provider for a folder of this name in the parent folder; recursive is not needed since
     * the parent must be a granted folder.
     */
    override fun createDirectory(context: Context, recursive: Boolean): Boolean {
        val parentUri = parent?.uri ?: return false
        // False when the parent has no URI, the name is null, or createDocument returns null or
        // throws.
        return tryOrElse { DocumentsContract.createDocument(resolver, parentUri, DocumentsContract.Document.MIME_TYPE_DIR, name ?: return@tryOrElse null) } != null
    }

    override val thumbnail: Bitmap get() = FileWrapperDefaults.getThumbnail(this)
    override fun decodeBitmap(options: BitmapFactory.Options?): Bitmap = FileWrapperDefaults.decodeBitmap(this, options)
    override fun compareTo(other: IFileWrapper): Int = FileWrapperDefaults.compareTo(this, other)
    override fun toString(): String = FileWrapperDefaults.describe(this)
}
