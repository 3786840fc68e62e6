/*
 * Describes the global, secure and system settings tables. Each one carries lambdas that read,
 * write and delete a string setting by name through the content resolver, plus an empty manual-key
 * set. Delete is a putString with a null value. getAll passes the constant to SettingsReader to
 * load the whole table.
 */
package com.fenvolia.common

import android.content.Context
import android.provider.Settings

enum class SettingType(
    val tableName: String,
    val settingsClass: Class<*>,
    val getter: (name: String) -> String?,
    val setter: (name: String, value: String?) -> Boolean,
    val deleter: (name: String) -> Boolean,
    val manualKeys: () -> HashSet<String>,
) {
    Global("global",
        Settings.Global::class.java,
        { Settings.Global.getString(getAppContentResolver(), it) },
        { name, value -> Settings.Global.putString(getAppContentResolver(), name, value) },
        { Settings.Global.putString(getAppContentResolver(), it, null) },
        { hashSetOf<String>() }),
    Secure("secure",
        Settings.Secure::class.java,
        { Settings.Secure.getString(getAppContext().contentResolver, it) },
        { name, value -> Settings.Secure.putString(getAppContentResolver(), name, value) },
        { Settings.Secure.putString(getAppContentResolver(), it, null) },
        { hashSetOf<String>() }),
    System("system",
        Settings.System::class.java,
        { Settings.System.getString(getAppContext().contentResolver, it) },
        { name, value -> Settings.System.putString(getAppContentResolver(), name, value) },
        { Settings.System.putString(getAppContentResolver(), it, null) },
        { hashSetOf<String>() });

    fun getAll(context: Context) = SettingsReader.getSettings(context, this)
}
