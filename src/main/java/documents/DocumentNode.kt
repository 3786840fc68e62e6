package documents

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

/**
 * A document of a storage provider, by its URI: a directory (a tree the app was granted) or a file.
 */
class DocumentNode private constructor(val context: Context, val uri: Uri, val isDirectory: Boolean) {
    companion object {
        @JvmStatic
        fun forDirectory(context: Context, uri: Uri) = DocumentNode(context, uri, true)

        @JvmStatic
        fun forFile(context: Context, uri: Uri) = DocumentNode(context, uri, false)

        /**
         * True for a document URI, also one under a tree; false for a bare tree URI.
         */
        @JvmStatic
        fun isDocument(context: Context, uri: Uri) = DocumentsContract.isDocumentUri(context, uri)
    }
}
