/*
 * Keeps the list screen's saved scroll position, list mode (Grid by default) and pinch scale (1 by
 * default) in property delegates; the first two receive the runtime class name, the scale delegate
 * only fixed names.
 */
package com.fenvolia.common.viewmodel

import com.fenvolia.common.FloatPref
import com.fenvolia.common.ObjectPref

abstract class ListViewModel : BaseViewModel() {
    private val savedPositionDelegate =
        ObjectPref(SavedPosition::class.java, SavedPosition(), true, javaClass.name, "savedPosition")
    var savedPosition: SavedPosition by savedPositionDelegate

    private val listModeDelegate =
        ObjectPref(ListMode::class.java, ListMode.Grid, true, javaClass.name, "listMode")
    var listMode: ListMode by listModeDelegate
    private val currentScaleDelegate = FloatPref(1f, "modelPinchToZoomScale", "currentScale")
    var currentScale: Float by currentScaleDelegate

}
