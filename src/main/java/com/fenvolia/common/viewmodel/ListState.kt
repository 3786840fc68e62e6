package com.fenvolia.common.viewmodel

/**
 * How a list screen lays out its items.
 */
enum class ListMode { List, Grid }

/**
 * A scroll position: the first visible item and how far its top is below the list's top.
 */
data class SavedPosition(val position: Int = 0, val offset: Int = 0)

/**
 * What the repository tells the screen: items to show, that loading started, or an error.
 */
abstract class ModelLoadResult(val allItems: ModelList<*>?, val errorMessage: String?) {
    class Loading : ModelLoadResult(null, null)
    class Success(allItems: ModelList<*>) : ModelLoadResult(allItems, null)
    class Error(errorMessage: String) : ModelLoadResult(null, errorMessage)
}
