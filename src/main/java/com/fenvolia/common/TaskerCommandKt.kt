/*
 * Context extensions that ask Tasker to run a command by starting its command service with the
 * text in the "command" extra, and that check the permission Tasker requires for this.
 */
package com.fenvolia.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

fun Context.hasCommandPermission(): Boolean {
    // Before API 23 permissions are granted at install time, so no runtime check is made.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
    } else {
        this.checkSelfPermission("net.dinglisch.android.tasker.PERMISSION_SEND_COMMAND") == PackageManager.PERMISSION_GRANTED
    }
}

fun Context.sendCommand(command: String): Boolean {
    if (command.isEmpty()) {
        throw RuntimeException("Empty command")
    } else {
        val intent = Intent()
        intent.setClassName("net.dinglisch.android.taskerm", "com.fenvolia.taskerm.command.ServiceSendCommand")
        intent.putExtra("command", command)

        return try {
            // From API 26 background service starts are restricted, hence startForegroundService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.startService(intent)
            } else {
                this.startForegroundService(intent)
            }

            true
        } catch (e: Throwable) {
            // No service to handle the command means Tasker isn't installed
            val resolveInfos: List<*> = this.packageManager.queryIntentServices(intent, 0)
            // A failed start returns false only when no service matches the intent; otherwise it
            // throws SecurityException when the permission is missing, or RuntimeException
            // wrapping the cause.
            if (resolveInfos.isEmpty()) {
                false
            } else {
                if (!this.hasCommandPermission()) {
                    throw SecurityException("No permission to send Tasker Command")
                } else {
                    throw RuntimeException("Couldn't send command", e)
                }
            }
        }
    }
}
