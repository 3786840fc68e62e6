/*
 * App browser whose result is the picked app's packageName, with picking, title and hint inherited
 * from BrowseForApp.
 */
package com.fenvolia.common.activity

import android.preference.EditTextPreference
import com.fenvolia.common.AppInfo
import com.fenvolia.common.tasker.PreferenceActivitySingle

class BrowseForAppPackage(context: PreferenceActivitySingle, requestCode: Int, preference: EditTextPreference, includeSystemApps: Boolean) : BrowseForApp(context, requestCode, preference, includeSystemApps) {
    override fun itemLabel(app: AppInfo): String {
        return app.packageName
    }
}
