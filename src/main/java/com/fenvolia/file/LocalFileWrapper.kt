/*
 * Implements IFileWrapper over a java.io.File, mixing direct File calls with shared
 * FileWrapperDefaults helpers that take this wrapper. Its only state is the wrapped File, so
 * parent creates a new wrapper on each access.
 */
package com.fenvolia.file

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import filewrapper.FileWrapperDefaults
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

internal class LocalFileWrapper(raw: File) : IFileWrapper {

    /**
     * Holds the same File instance as rawFile.
     */
    private val file = raw

    override val parent: IFileWrapper?
        get() = file.parentFile?.let { LocalFileWrapper(it) }
    override val rawFile: File = raw

    override fun compareTo(other: IFileWrapper): Int {
        return FileWrapperDefaults.compareTo(this, other)
    }

    override val isLocal: Boolean
        get() = true
    override val isPresent: Boolean
        get() = file.exists()

    override fun createDirectory(context: Context, recursive: Boolean): Boolean {
        // mkdirs also creates missing parents, while mkdir fails if the parent is missing; both
        // return false if the directory already exists.
        return if (recursive) file.mkdirs() else file.mkdir()
    }

    @Throws(IOException::class)
    override fun openFileInputStream(): FileInputStream {
        return FileWrapperDefaults.openFileInputStream(this)
    }

    @Throws(IOException::class)
    override fun openFileOutputStream(): FileOutputStream {
        return FileWrapperDefaults.openFileOutputStream(this)
    }

    override fun openInputStream(): FileInputStream {
        // Throws FileNotFoundException if the file is missing, is a directory or cannot be read.
        return FileInputStream(file)
    }

    override fun getInputStream(): InputStream {
        return FileWrapperDefaults.getInputStream(this)
    }

    @Throws(FileNotFoundException::class)
    override fun openOutputStream(): FileOutputStream {
        // Creates the file if missing and truncates an existing one.
        return FileOutputStream(file)
    }

    override fun canAccess(context: Context): Boolean {
        return FileWrapperDefaults.canAccess(this, context)
    }

    fun describe(): String {
        return FileWrapperDefaults.describe(this)
    }

    override val name: String?
        get() = FileWrapperDefaults.getName(this)
    override val absolutePath: String?
        get() = FileWrapperDefaults.getAbsolutePath(this)
    override val uri: Uri?
        get() = Uri.fromFile(rawFile)
    override val isReadable: Boolean
        get() = file.canRead()

    override fun canRead(): Boolean = FileWrapperDefaults.canRead(this)

    /**
     * True if either permission is held, so a read-only file gives true.
     */
    override fun canReadOrWrite(): Boolean = file.canRead() || file.canWrite()

    override fun exists(): Boolean = FileWrapperDefaults.exists(this)

    override val thumbnail: Bitmap
        get() = FileWrapperDefaults.getThumbnail(this)

    override fun decodeBitmap(options: BitmapFactory.Options?): Bitmap {
        return FileWrapperDefaults.decodeBitmap(this, options)
    }

    override fun toString(): String {
        // String form comes from the shared describe helper.
        return describe()
    }
}
