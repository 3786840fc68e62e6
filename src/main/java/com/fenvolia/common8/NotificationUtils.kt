/*
 * Top-level helpers for notifications: fixed limit and name values, optional HTML formatting, and
 * a get-or-create helper.
 */
package com.fenvolia.common8

fun getMaxLength(): Int = computeMaxLength()

fun getSelfName(): String = computeSelfName()

fun formatText(text: String?, isHtml: Boolean): CharSequence? = formatHtml(text, isHtml)

private fun computeMaxLength(): Int {
    return 256
}

private fun computeSelfName(): String {
    return "Me"
}

private fun formatHtml(text: String?, isHtml: Boolean): CharSequence? {
    // Only non-null text with isHtml set goes through NotificationInfo.html; anything else, null
    // included, is returned unchanged.
    return if (text != null && isHtml) NotificationInfo.html(isHtml, text) else text
}

fun getOrCreate(value: Any?, onCreate: ((Any?) -> (Unit))?, initer: () -> (Any?)): Any? {
    val result = value ?: initer()
    // onCreate runs on the result whether it was passed in or just created by initer.
    onCreate?.let { it(result) }
    return result
}
