/*
 * Compares the device's SDK_INT, or the app's targetSdkVersion, with an API level; isBelow,
 * isApiLevelAtLeast, isApiAvailable and the top-level functions route to isAtLeast, so they agree:
 * on API 26, isAtLeast(26) is true and isBelow(26) false.
 */
package com.fenvolia.common8

import android.os.Build
import com.fenvolia.common.CommonApplication

/**
 * Android version checks: the device's API level, and the level the app targets.
 */
object AndroidVersionHelper {
    @JvmStatic
    fun isAtLeast(apiLevel: Int) = Build.VERSION.SDK_INT >= apiLevel

    @JvmStatic
    fun isBelow(apiLevel: Int) = !isAtLeast(apiLevel)

    @JvmStatic
    fun isApiLevelAtLeast(apiLevel: Int) = isAtLeast(apiLevel)

    @JvmStatic
    fun targetsAtLeast(apiLevel: Int) = CommonApplication.getContext().applicationInfo.targetSdkVersion >= apiLevel

    // names ServiceCompat.kt calls
    @JvmStatic
    fun isApiAvailable(apiLevel: Int) = isAtLeast(apiLevel)

    @JvmStatic
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT
}

fun isAtLeast(apiLevel: Int) = AndroidVersionHelper.isAtLeast(apiLevel)

fun isBelow(apiLevel: Int) = AndroidVersionHelper.isBelow(apiLevel)
