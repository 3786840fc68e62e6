/*
 * An ArrayList that also keeps a saved position through ObjectPref, stored under a key suffix
 * built from the list's runtime class name and its uniqueId.
 */
package com.fenvolia.common.viewmodel

import androidx.annotation.Keep
import com.fenvolia.common.ObjectPref

@Keep
open class ModelList<T> constructor(uniqueId: String = "", existing: Collection<T> = ArrayList()) :
    ArrayList<T>(existing) {
    /**
     * For example, a subclass com.a.Foo with uniqueId "x" gets the suffix "com.a.Foox", so
     * different list classes with the same id do not share a position.
     */
    var savedPosition: SavedPosition by ObjectPref(
        SavedPosition::class.java,
        SavedPosition(),
        true,
        getUniqueSuffix(uniqueId),
        "savedPosition"
    )

    private fun getUniqueSuffix(uniqueId: String) =
        this::class.java.name + uniqueId

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

}
