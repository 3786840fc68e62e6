/*
 * Checks runtime permissions. When any is missing, it posts one notification per listed
 * permission, and tapping one runs this class as an action for that single permission. execute
 * opens a blank activity and either sends the user to the app's system settings page or requests
 * the permissions directly. In the second case it then records that they were asked.
 */
package com.fenvolia.common

import actions.Action
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.reactive.runWithBlankActivity

class GenericActionRequestPermissions(vararg val permissions: String) : Action() {
    companion object {
        @JvmStatic
        fun checkPermissionNotifiyIfNot(
                vararg permissions: String
        ): Boolean = checkPermissionNotifiyIfNot(permissions)

        private fun String.notificationId() =
                "GenericActionRequestPermissions${this}"

        @JvmStatic
        fun checkPermissionNotifiyIfNot(
                permissions: Array<out String>,
                textProvider: ((String) -> String?)? = null
        ): Boolean {
            // True needs every listed permission to be held. A single missing one leads to a
            // notification for every entry in the array.
            if (Util.hasPermissions(getAppContext(), *permissions)) return true
            permissions.forEach { permission ->
                val permissionHuman = permission.removeText("android.permission.").underscoresToWords()
                // The textProvider receives the app name. When it is absent or returns null, the
                // default sentence with the readable permission name is used.
                val text = textProvider?.invoke(getAppContext().getAppName()) ?: "Please click here. ${getAppContext().getAppName()} needs the $permissionHuman permission."
                NotificationInfo(getAppContext())
                        .setId(permission.notificationId())
                        .setTitle("Need $permissionHuman permission")
                        .setText(text)
                        .setAction(GenericActionRequestPermissions(permission))
                        .setChannelId("Permissions Needed")
                        .setPriority(2)
                        .setStatusBarIcon(NotificationIcons.permissionNeeded)
                        .setDefaultSound()
                        .setVibrationPattern("0,1000,0,2000")
                        .setDismissOnTouch(true)
                        .notifyAutomaticType()
            }
            return false
        }
    }

    override fun execute(context: Context) {
        runWithBlankActivity {
            fun goToSettings() {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", it.packageName, null)
                intent.data = uri
                it.startActivity(intent)
            }
            // If any permission wants a rationale, the user is sent to the app details screen
            // rather than shown a new prompt. Otherwise the request goes out with request code 123
            // and the permissions are recorded as asked.
            if (permissions.any { permission -> it.shouldShowPermissionRationale(permission) }) {
                goToSettings()
            } else {
                it.requestPermissions(permissions, 123)
                setUserAskedPermissions(*permissions)
            }
        }
    }
}
