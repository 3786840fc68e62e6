/*
 * Common contract for reading, writing and inspecting either a plain File or a storage document.
 * It extends Comparable so wrappers can be sorted. Its factory methods both go through wrapPath,
 * so callers get whichever implementation that function picks.
 */
package com.fenvolia.file

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

interface IFileWrapper : Comparable<IFileWrapper> {
    val parent: IFileWrapper?
    fun canAccess(context: Context): Boolean
    val rawFile: File
    val thumbnail: Bitmap
    val isLocal: Boolean
    fun canRead(): Boolean
    fun canReadOrWrite(): Boolean
    val isReadable: Boolean

    fun exists(): Boolean
    val name: String?
    val absolutePath: String?
    val uri: Uri?

    fun openInputStream(): InputStream

    @Throws(FileNotFoundException::class)
    fun openOutputStream(): OutputStream

    @Throws(IOException::class)
    fun openFileOutputStream(): FileOutputStream

    @Throws(IOException::class)
    fun openFileInputStream(): FileInputStream
    val isPresent: Boolean
    fun createDirectory(context: Context, recursive: Boolean): Boolean

    fun getInputStream(): InputStream
    fun decodeBitmap(options: BitmapFactory.Options?): Bitmap
    /**
     * Together with FileAccessMode, selects which URI createOpenDocumentTreeIntent uses as the
     * picker's starting location.
     */
    enum class FileAccessType {
        File, Directory
    }

    enum class FileAccessMode {
        Read, Write
    }

    companion object Factory {
        fun fromFile(context: Context, file: File): IFileWrapper {
            // Passing the absolute path means the path test in wrapPath always holds, leaving only
            // the access check to decide.
            return context.wrapPath(file.absolutePath)
        }

        fun fromPath(context: Context, path: String): IFileWrapper {
            return context.wrapPath(path)
        }
    }
}
