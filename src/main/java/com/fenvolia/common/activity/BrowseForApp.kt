/*
 * Preference browser that opens DialogRx's app picker, passing includeSystemApps into the picker
 * arguments, and turns the picked AppInfo into text through the subclass's itemLabel.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference
import com.fenvolia.common.AppInfo
import com.fenvolia.common.StringRes
import com.fenvolia.common.tasker.PreferenceActivitySingle
import com.fenvolia.reactive.rx.util.DialogRx
import io.reactivex.Single

abstract class BrowseForApp (context: PreferenceActivitySingle, requestCode: Int, preference: EditTextPreference, private val includeSystemApps: Boolean) : BrowseForRx<AppInfo>(context, requestCode, preference) {
    abstract fun itemLabel(app: AppInfo): String

    override fun convertResult(result: AppInfo) = itemLabel(result)

    override fun createObservable(): Single<AppInfo> {
        return DialogRx.app(context, DialogRx.AppPickerArgs(includeSystemApps, true))
    }

    override fun getTitle(): String {
        // Title and hint come from shared StringRes entries, so every subclass shows the same
        // text.
        return context.getString(StringRes.browseAppTitle)
    }

    override fun getHint(): String {
        return context.getString(StringRes.browseAppHint)
    }
}
