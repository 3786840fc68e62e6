/*
 * Gives IFileWrapper implementations one shared set of file operations written against the
 * interface and its raw File. Several calls route back through the wrapper, so an implementation's
 * own properties decide the result: canAccess asks exists and canRead, which read isPresent and
 * isReadable. Bitmap work opens the wrapper's stream, decodes it and turns an undecodable stream
 * into FileNotFoundException.
 */
package filewrapper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import com.fenvolia.file.IFileWrapper
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

/**
 * The behaviour IFileWrapper implementations share, written once over the interface and the raw File.
 */
object FileWrapperDefaults {
    /**
     * Used for both width and height, so thumbnails are square, 96 by 96.
     */
    private const val THUMBNAIL_SIZE = 96

    /**
     * Orders by path; wrappers without a path come first.
     */
    fun compareTo(wrapper: IFileWrapper, other: IFileWrapper): Int = compareValues(wrapper.absolutePath, other.absolutePath)

    /**
     * Opens the raw File directly, bypassing the wrapper's own openInputStream.
     */
    fun openFileInputStream(wrapper: IFileWrapper) = FileInputStream(wrapper.rawFile)

    fun openFileOutputStream(wrapper: IFileWrapper) = FileOutputStream(wrapper.rawFile)

    fun getInputStream(wrapper: IFileWrapper): InputStream = wrapper.openInputStream()

    /**
     * Short-circuits: canRead is not consulted for a wrapper that does not exist.
     */
    fun canAccess(wrapper: IFileWrapper, context: Context) = wrapper.exists() && wrapper.canRead()

    /**
     * A wrapper of class Foo at /sdcard/x.png is described as Foo(/sdcard/x.png).
     */
    fun describe(wrapper: IFileWrapper) = "${wrapper.javaClass.simpleName}(${wrapper.absolutePath})"

    fun getName(wrapper: IFileWrapper): String? = wrapper.rawFile.name

    fun getAbsolutePath(wrapper: IFileWrapper): String? = wrapper.rawFile.absolutePath

    fun canRead(wrapper: IFileWrapper) = wrapper.isReadable

    fun exists(wrapper: IFileWrapper) = wrapper.isPresent

    /**
     * Decodes the whole image at full size, then ThumbnailUtils scales and centre-crops it to the
     * square; a non-image throws from decodeBitmap.
     */
    fun getThumbnail(wrapper: IFileWrapper): Bitmap =
        ThumbnailUtils.extractThumbnail(decodeBitmap(wrapper, null), THUMBNAIL_SIZE, THUMBNAIL_SIZE)

    /**
     * Throws FileNotFoundException when the content is not an image.
     */
    fun decodeBitmap(wrapper: IFileWrapper, options: BitmapFactory.Options?): Bitmap =
        wrapper.openInputStream().use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw FileNotFoundException("Not an image: ${wrapper.absolutePath}")
}
