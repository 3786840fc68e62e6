/*
 * Checks whether a file can be read or written. When it can't, it posts a notification whose tap
 * runs this class as an action to gain folder access. The three context overloads wrap a File or a
 * path into an IFileWrapper and end in the IFileWrapper overload. That overload calls hasAccess
 * first and notifies only on failure. execute then shows two dialogs and opens the system folder
 * picker for the path's name. It takes persistable read and write grants on every URI the picker
 * returns.
 */
package com.fenvolia.common

import actions.Action
import android.content.Context
import android.content.Intent
import android.os.Build
import com.fenvolia.common.activity.BrowseForFiles
import com.fenvolia.common8.AndroidVersionHelper
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.file.IFileWrapper
import com.fenvolia.file.createOpenDocumentTreeIntent
import com.fenvolia.file.wrapFile
import com.fenvolia.file.wrapPath
import com.fenvolia.reactive.runWithBlankActivity
import com.fenvolia.reactive.rx.util.DialogRx
import java.io.File

/**
 * The path, mode and type are carried from the failed check into execute. The path is empty when
 * the file had neither an absolute path nor a name.
 */
class GenericActionRequestFileAccess(
        val path: String,
        val mode: IFileWrapper.FileAccessMode,
        val type: IFileWrapper.FileAccessType
) : Action() {
    companion object {
        @JvmStatic
        fun checkPermissionNotifiyIfNot(
                context: Context,
                file: IFileWrapper,
                mode: IFileWrapper.FileAccessMode,
                type: IFileWrapper.FileAccessType
        ): Boolean = checkPermissionNotifiyIfNot(file, mode, type)

        /**
         * Wraps the File with the context's wrapFile, so the wrapper decides whether it counts as
         * local.
         */
        @JvmStatic
        fun checkPermissionNotifiyIfNot(
                context: Context,
                file: File,
                mode: IFileWrapper.FileAccessMode,
                type: IFileWrapper.FileAccessType
        ): Boolean = checkPermissionNotifiyIfNot(context.wrapFile(file), mode, type)

        /**
         * Same as the File overload, but for a path string, which is wrapped with wrapPath.
         */
        @JvmStatic
        fun checkPermissionNotifiyIfNot(
                context: Context,
                path: String,
                mode: IFileWrapper.FileAccessMode,
                type: IFileWrapper.FileAccessType
        ): Boolean = checkPermissionNotifiyIfNot(context.wrapPath(path), mode, type)

        /**
         * The id is built from the file name: a file named notes.txt gives
         * GenericActionRequestFileAccessnotes.txt, so files with the same name share one
         * notification id.
         */
        private fun IFileWrapper.notificationId() =
                "GenericActionRequestFileAccess${this.name}"

        // Files that aren't local are always considered accessible
        fun hasAccess(fileWrapper: IFileWrapper, mode: IFileWrapper.FileAccessMode, type: IFileWrapper.FileAccessType): Boolean {
            if (!fileWrapper.isLocal) return true
            return when (mode) {
                IFileWrapper.FileAccessMode.Read ->
                    fileWrapper.isReadable
                // Write access is judged on the parent folder, not the file, so a file that does
                // not exist yet can still pass. A missing parent counts as no access.
                IFileWrapper.FileAccessMode.Write ->
                    fileWrapper.parent?.canReadOrWrite() ?: false
            }
        }

        @JvmStatic
        fun checkPermissionNotifiyIfNot(
                fileWrapper: IFileWrapper,
                mode: IFileWrapper.FileAccessMode,
                type: IFileWrapper.FileAccessType
        ): Boolean {
            // Returns true with no side effects when access exists. Otherwise it posts the
            // notification and returns false, so callers must treat false as "not accessible yet".
            return when {
                hasAccess(fileWrapper, mode, type) -> true
                else -> {
                    val name = fileWrapper.name
                    // Falls back to the bare name when no absolute path is known. This value
                    // becomes both the notification text and the action's path.
                    val path = fileWrapper.absolutePath ?: name
                    NotificationInfo(getAppContext())
                            .setTitle("Can't Access File")
                            .setText("Tap here to give ${Util.getApplicationName()} permission to access ${path}. Uninstall and re-install the app if permission granting is not working.")
                            .setId(fileWrapper.notificationId())
                            .setChannelId("nofileaccess")
                            .setChannelName("No File Access")
                            .setStatusBarIcon(NotificationIcons.accessNeeded)
                            .setIconResource(NotificationIcons.accessNeeded)
                            .setPriority(2)
                            .setVibrationPattern("0,200,100,200")
                            .setDismissOnTouch(true)
                            .apply {
                                // The action gets the file's whole path, so the user is told its folder.
                                setActionActivity(
                                        GenericActionRequestFileAccess(
                                                path = path.orEmpty(),
                                                mode = mode,
                                                type = type
                                        )
                                )
                            }
                            .notifyAutomaticType()
                    false
                }
            }

        }
    }

    override fun execute(context: Context) {
        // The steps run in this order: explanation dialog, folder message, folder picker, then
        // keeping the grants.
        // runWithBlankActivity runs the block off the main thread and closes the activity when it
        // returns, so the block waits for each dialog and the picker in turn.
        runWithBlankActivity { activity ->
                val intent = context.createOpenDocumentTreeIntent(
                    context.wrapPath(path).name,
                    mode,
                    type
                )
                // Each blockingGet holds this background block until the user dismisses the
                // dialog, which keeps the steps in sequence.
                DialogRx.instructions(
                        DialogRx.InstructionsArgs(
                                activity = activity,
                                messageId = "pickimagefrompathnotshortcuts",
                                message = getStringRes(StringRes.pickFolderExplanation)
                        )
                ).blockingGet()

                DialogRx.showMessage(
                        activity = activity,
                        title = "Picking Folder",
                        message = "Please select the folder where $path resides from the following screen.",
                ).blockingGet()

                // Collects the picked URIs, either the single data URI or the clip data items
                val intentResult = intent.startForResult { result ->
                    if (result == null) throw BrowseForFiles.cancelledError()
                    if (result.dataString != null) return@startForResult arrayListOf<String?>(result.dataString)
                    // Below Android 4.3 the clip data branch is not used, so a result without a
                    // data string counts as cancelled.
                    if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.JELLY_BEAN_MR2)) throw BrowseForFiles.cancelledError()
                    val clipData = result.clipData ?: throw BrowseForFiles.cancelledError()
                    val uris = ArrayList<String?>()
                    // Clip items with a null URI are skipped, so the list can hold fewer entries
                    // than itemCount.
                    for (i in 0 until clipData.itemCount) {
                        clipData.getItemAt(i).uri?.toString()?.let { uris.add(it) }
                    }
                    uris
                }.blockingGet()!!
                // Strings that toUriOrNull can't parse are skipped. Each parsed URI gets both read
                // and write persistable grants, so access lasts beyond this session.
                intentResult.forEach {
                    it?.toUriOrNull()?.also {
                        getAppContentResolver().takePersistableUriPermission(
                                it,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                    }
                }
        }
    }


}
