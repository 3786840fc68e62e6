/*
 * Base view model for a list screen: it turns menu actions into emissions on its subjects and into
 * changes to the shared view state, and it hands item work (refresh, add, set, resume, clear,
 * errors) to the repository. Items come from the repository's observable. A menu refresh goes out
 * through refreshSubject, while the repository's reload requests reach pendingRefresh only after
 * refreshItems or onPause has linked them. List mode and pinch scale live in the state object,
 * where the icon updater and onScale read them.
 */
package com.fenvolia.common.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import android.view.MenuItem
import com.fenvolia.common.R
import com.fenvolia.common.addIfNotNull
import com.fenvolia.common.getDrawableCompat
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import kotlin.math.max
import kotlin.math.min
import menu.MenuOption
import reactive.prepared

abstract class ModelBaseAdapterImpl<TDataSourceCache : DataSource, TDataSourceRefresher : DataSource, TRepository : RepositoryBaseList<out TDataSourceCache, out TDataSourceRefresher, TItem, TItems>, TItems : ModelList<TItem>, TItem, TViewState : ListViewModel> constructor(
    app: Application
) : ModelBaseImpl<TRepository, TViewState>(app), ScreenViewModel {

    open val iconRes: Int = R.drawable.refresh

    private var hasLoaded = false
    override fun isLoaded() = hasLoaded

    private var hasMore = false
    override fun hasMoreItems() = hasMore

    private val pendingRefresh: PublishSubject<Boolean> = Model.newSubject()
    override val pendingRefreshValue: PublishSubject<Boolean>
        get() = pendingRefresh

    private var toggleEnabled = false
    open val isToggleEnabled: Boolean get() = toggleEnabled
    private val modeSubject = PublishSubject.create<ListMode>()
    override val modeSubjectValue: PublishSubject<ListMode>
        get() = modeSubject

    open val isAddEnabled: Boolean = true

    override val layoutRes: Int = R.layout.list_screen

    /**
     * Subscribes only when an observable is given. Errors go to onError and from there to the
     * repository's handleError, and the subscription joins disposables so that onCleared ends it.
     */
    protected fun subscribeOptional(observable: Single<Any>?, observer: (Any) -> Unit): CompositeDisposable {
        return disposables addIfNotNull observable?.prepared()?.subscribe(observer, ::onError)
    }

    open val loadingSubject: PublishSubject<Boolean> = Model.newSubject()

    /**
     * The add action's enabled check reads isAddEnabled, so a subclass disables adding by
     * overriding that flag; the clicked item goes straight to the repository's addItem.
     */
    override fun addMenuOptions(options: MenuOptions) {
        options += ItemAction(
            R.drawable.add,
            R.string.add,
            { addItemAction(it) },
            { canAddItem(it) })
    }


    override val isSwipeable: Boolean = true

    override val refreshSubject: PublishSubject<Boolean> = Model.newSubject()

    override fun getItemsObservable() = repository().itemsObservable()

    open fun requestRefresh() {
        refreshSubject.onNext(true)
    }

    private fun addItemAction(item: Any?) {
        addItem(item)
    }

    private fun canAddItem(item: Any?): Boolean = isAddEnabled

    /**
     * Links the repository's load requests to pendingRefresh. The base class remembers linked
     * subjects, so calls from both refreshItems and onPause create only one subscription.
     */
    private fun subscribeRefresh() {
        subscribeTo(pendingRefreshValue)

    }

    override fun isLoadingMore(): Boolean {
        return repository().isLoadingMore()
    }

    override fun updateItems(items: ModelList<*>) {
        repository().setItems(items)
    }




    override fun refreshItems() {
        subscribeRefresh()
        repository().refresh()
    }

    override fun restorePosition(savedPosition: SavedPosition) {
        state.savedPosition = savedPosition
    }

    open fun addItem(item: Any?) {
        repository().addItem(item)
    }

    override fun onPause() {
        subscribeRefresh()
    }

    override fun onResume() {
        repository().resume()
    }

    /**
     * Three options are added after the base ones, each pairing a click handler with an updater
     * that sets the item's icon, enabled flag or visibility.
     */
    override fun addOptions(options: ArrayList<MenuOption>) {
        super.addOptions(options)
        options.add(
            MenuOption(
                R.id.list_mode,
                { toggleListMode(it) },
                { updateModeIcon(it) })
        )
        options.add(
            MenuOption(
                R.id.refresh,
                { reloadFromMenu(it) },
                { updateIconState(it) })
        )
        options.add(
            MenuOption(
                R.id.stop_loading,
                { hideLoading(it) },
                { updateMenuVisibility(it) })
        )
    }

    private fun hideLoading(item: MenuItem?) {
        loadingSubject.onNext(false)
    }

    /**
     * The stop item is shown only while isToggleEnabled is true; otherwise it is hidden and its
     * icon is left as it was.
     */
    private fun updateMenuVisibility(item: MenuItem?) {
        item?.run {
            if (isToggleEnabled) {
                setIcon(R.drawable.stop_loading)
                isEnabled = true
            } else {
                isVisible = false
            }
        }
    }

    // Switches the state to the next list mode and publishes it
    private fun toggleListMode(item: MenuItem?) {
        // The state object is changed in place and then emitted, and it is the same object that
        // updateModeIcon reads when the menu is next updated.
        modeSubjectValue.onNext(state.run {
            // Moves to the next ordinal and wraps with modulo, so with the two modes Grid and List
            // it alternates: ordinal 1 with size 2 gives (1 + 1) % 2 = 0.
            listMode = ListMode.values().run { get((listMode.ordinal + 1) % size) }
            listMode
        })
    }

    private fun updateModeIcon(item: MenuItem?) {
        item?.run {
            state.run {
                val drawable: Drawable? = when (listMode) {
                    ListMode.Grid -> getDrawableCompat(R.drawable.list_mode_grid)
                    ListMode.List -> getDrawableCompat(R.drawable.list_mode_list)
                }
                setIcon(drawable)
            }
        }
    }

    private fun reloadFromMenu(item: MenuItem?) {
        requestRefresh()
    }

    protected open fun onScaleChanged(currentScale: Float) {

    }

    /**
     * When isIconEnabled is false the refresh item is hidden rather than disabled; subclasses can
     * swap its icon through iconRes.
     */
    private fun updateIconState(item: MenuItem?) {
        item?.run {
            if (isIconEnabled) {
                setIcon(iconRes)
                isEnabled = isIconEnabled
            } else {
                isVisible = false
            }
        }
    }

    open val isIconEnabled: Boolean = true

    // Applies the scale factor and keeps the result between 0.1 and 5
    override fun onScale(scaleFactor: Float) {
        // Factors multiply, so gestures build on each other: from 4.0 a factor of 1.5 gives 6.0,
        // which is clamped to 5.0, and from 0.2 a factor of 0.25 gives 0.05, which is raised to
        // 0.1.
        state.currentScale *= scaleFactor
        state.currentScale = max(0.1f, min(state.currentScale, 5.0f))

        // Subclasses receive only the clamped value.
        onScaleChanged(state.currentScale)
    }

    private fun onError(e: Throwable) {
        repository().handleError(e)
    }

    override fun onCleared() {
        // The base call disposes every subscription first, and only then is the repository
        // cleared.
        super.onCleared()
        repository().clear()
    }
}
