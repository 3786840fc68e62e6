@file:JvmName("DirectPurchaseKt")

package com.fenvolia.retrofit.direct

import com.fenvolia.common.CommonApplication
import com.fenvolia.common.PreferenceStorage

/**
 * The direct purchase of the free build. lastLicenseCheck is the answer of the last key check
 * against the licence server; false until a check succeeds.
 */
class DirectPurchase {
    val lastLicenseCheck: Boolean
        get() = PreferenceStorage.getBoolean2(CommonApplication.getInstance(), "directpurchaselastlicensecheck")
}

val directPurchase = DirectPurchase()
