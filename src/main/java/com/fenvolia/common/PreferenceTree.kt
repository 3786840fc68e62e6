/*
 * Lists every preference below the root in pre-order, each child before its own descendants, and
 * leaves out the root: root A with child B holding C gives [B, C].
 */
package com.fenvolia.common

import android.preference.Preference

class PreferenceTree(private val parent: Preference, private val children: List<PreferenceTree>? = null) {
    fun getAllDescendants(): List<Preference> {
        val allChildren = ArrayList<Preference>()
        if (children != null) {
            for (child in children) {
                allChildren.add(child.parent)
                allChildren.addAll(child.getAllDescendants())
            }
        }
        return allChildren
    }
}
