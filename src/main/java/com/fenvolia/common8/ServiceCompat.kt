/*
 * Chooses between startForegroundService and startService based on the running platform level and,
 * for startServiceForApp, the app's target SDK.
 */
package com.fenvolia.common8

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import com.fenvolia.common.CommonApplication

/**
 * Computed once; without an application instance it falls back to the device's SDK level.
 */
private val targetSdk = lazy {
    loadTargetSdk()
}

private fun loadTargetSdk(): Int = CommonApplication.getInstance()?.applicationInfo?.targetSdkVersion ?: AndroidVersionHelper.sdkVersion

fun getTargetSdk(): Int = targetSdk.value

/**
 * Both must hold: targeting 26 or higher and running on 26 or higher. Target 25 on an API 30
 * device gives false, so startService is used.
 */
fun isOreoOrNewer(targetSdkVersion: Int): Boolean = targetSdkVersion >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

/**
 * Unlike startServiceForApp, this checks only the device level and ignores the target SDK.
 */
fun startServiceCompat(context: Context, intent: Intent): ComponentName? = if (AndroidVersionHelper.isApiAvailable(Build.VERSION_CODES.O)) {
    context.startForegroundService(intent)
} else {
    context.startService(intent)
}

fun Context.startServiceForApp(applicationInfo: ApplicationInfo, intent: Intent): ComponentName? = if (isOreoOrNewer(applicationInfo.targetSdkVersion)) {
    startForegroundService(intent)
} else {
    startService(intent)
}
