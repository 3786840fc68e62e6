package com.fenvolia.common

import androidx.annotation.Keep

/**
 * One row of an Android settings table, read from its "name" and "value" columns.
 */
@Keep
data class Setting(val name: String, val value: String?)
