package com.fenvolia.common.viewmodel

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The view model of an item-list screen: the members a model implements (ModelBaseAdapterImpl), and
 * the calls ItemListScreen makes, which default to them.
 */
interface ScreenViewModel : Model {
    fun isLoaded(): Boolean
    fun hasMoreItems(): Boolean
    val pendingRefreshValue: PublishSubject<Boolean>
    val modeSubjectValue: PublishSubject<ListMode>
    fun addMenuOptions(options: MenuOptions)
    val isSwipeable: Boolean
    val refreshSubject: PublishSubject<Boolean>
    fun getItemsObservable(): BehaviorSubject<ModelLoadResult>
    fun isLoadingMore(): Boolean
    fun updateItems(items: ModelList<*>)
    fun refreshItems()
    fun restorePosition(savedPosition: SavedPosition)
    fun onScale(scaleFactor: Float)

    val isSwipeEnabled: Boolean get() = isSwipeable

    /**
     * Asks for a refresh: the screen first saves its scroll position (refreshRequests), then the
     * items are reloaded.
     */
    fun refresh() = refreshSubject.onNext(true)

    fun refreshRequests(): Observable<Boolean> = refreshSubject.doAfterNext { refreshItems() }

    /**
     * The first load, when the screen subscribes, then one per reload the repository asks for.
     */
    fun loadItemsRequests(): Observable<Boolean> = pendingRefreshValue.startWith(false)

    /**
     * Every load after the first is a reload.
     */
    val reloadFlag: Boolean get() = getItemsObservable().value != null

    fun loadResults(): Observable<ModelLoadResult> = getItemsObservable()

    fun listModeChanges(): Observable<ListMode> = modeSubjectValue

    /**
     * Keeps the position in the view state and in the list shown, whose position the screen
     * restores when the list is loaded again.
     */
    fun saveScroll(position: SavedPosition) {
        restorePosition(position)
        getItemsObservable().value?.allItems?.savedPosition = position
    }

    fun actions(): List<ItemAction> = MenuOptions().also { addMenuOptions(it) }

    var pinchScale: Float
        get() = (state as ListViewModel).currentScale
        set(value) = onScale(value)

    fun itemTitle(item: Any): String = item.toString()

    val shouldShowInfoOnStart: Boolean get() = false

    val usesDivider: Boolean get() = false
}
