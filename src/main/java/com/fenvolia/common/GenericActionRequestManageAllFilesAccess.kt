/*
 * Checks for all-files storage access. If it is missing, it posts a notification with the caller's
 * text, and tapping it runs this class as an action that opens the system all-files access screen
 * for this app.
 */
package com.fenvolia.common

import actions.Action
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.fenvolia.common8.AndroidVersionHelper
import com.fenvolia.common8.NotificationInfo

class GenericActionRequestManageAllFilesAccess : Action() {
    companion object {
        @JvmStatic
        fun checkPermissionNotifiyIfNot(
                notificationText: String
        ): Boolean {
            // Returns true at once when the permission is held, so no notification is posted.
            if(hasManageExternalStoragePermission()) return true
            NotificationInfo(getAppContext())
                    .setTitle("Manage All Files")
                    .setText(notificationText)
                    .setId("manageallfilespermission")
                    .setChannelId("manageallfilespermission")
                    .setChannelName("Manage All Files Permission")
                    .setStatusBarIcon(NotificationIcons.accessNeeded)
                    .setIconResource(NotificationIcons.accessNeeded)
                    .setPriority(2)
                    .setVibrationPattern("0,200,100,200")
                    .setDismissOnTouch(true)
                    .setActionActivity(
                            GenericActionRequestManageAllFilesAccess()
                    )
                    .notifyAutomaticType()
            return false
        }
    }
    override fun execute(context: Context) {
        // The settings screen exists only from Android 11, so on older versions execute does
        // nothing.
        if(AndroidVersionHelper.isBelow(Build.VERSION_CODES.R)) return
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${context.packageName}"))
        // The new-task flag is needed because the start comes from a plain Context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }


}
