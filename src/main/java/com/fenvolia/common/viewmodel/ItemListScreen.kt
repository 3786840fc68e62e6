/*
 * Runs an activity that shows a view model's items in a RecyclerView as a list or grid, with
 * swipe-to-refresh, pinch zoom and a bottom-sheet menu of per-item actions. Once a model is
 * attached, bindModel subscribes to the ScreenViewModel's streams. Load results rebind the adapter
 * and restore the saved scroll position. Refresh requests save the current position, and load
 * requests run the subclass presenter and hand its list back through updateItems. List-mode
 * changes rebuild the layout manager. Views are looked up lazily, so none may be touched before
 * the layout that holds them is in place.
 */
package com.fenvolia.common.viewmodel

import android.content.DialogInterface
import android.os.Bundle
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenvolia.common.Ids
import com.fenvolia.common.Layouts
import com.fenvolia.common.Util
import com.fenvolia.common.ValueDelegate
import com.fenvolia.common.runOncePerPref
import com.fenvolia.common.tapWith
import com.fenvolia.reactive.rx.util.DialogRx
import dialogs.AboutDialog
import dialogs.InfoDialog
import io.reactivex.Single
import rxutil.subscribeToResult
import rxutil.tap

/**
 * reverseLayout, true by default, is applied to every layout manager this screen builds, in both
 * list modes.
 */
abstract class ItemListScreen(private val reverseLayout: Boolean = true) : ModelScreenActivity() {

    private val contentLayoutId = Layouts.activityItemList
    private val rootViewId = Ids.rootView

    private val bottomSheetView by lazy { findBottomSheetView() }
    private val bottomSheetBehavior by lazy { createBottomSheetBehavior() }
    private val gridSpanCount = 5
    /**
     * Uses ValueDelegate instead of lazy so applyLayoutManager can call reset on it; each value is
     * built by createLayoutManager from the list mode read at that moment.
     */
    private val layoutManagerForRecyclerView by ValueDelegate { createLayoutManager() }
    private val recyclerView by lazy { createRecyclerView() }
    private val swipeRefreshLayout by lazy { createSwipeRefreshLayout() }
    /**
     * Assigned only in bindAllItems; reading it before the first full list arrives throws, as
     * lateinit requires.
     */
    private lateinit var adapter: ItemAdapter
    /**
     * Fetched from the view model once, when the first menu opens; every later menu filters this
     * same list per item.
     */
    private val actionsProvider by lazy { createActions() }
    /**
     * Public because ZoomTouchListener, a nested non-inner class, reaches it through its screen
     * reference.
     */
    val scaleGestureDetector by lazy { createScaleDetector() }

    private fun refreshViewModel() {
        viewModel<ScreenViewModel>().refresh()
    }

    private fun showAboutOnStart() {
        showAboutDialog(true)
    }

    private fun createRecyclerView(): RecyclerView {
        // The !! makes a missing recycler view fail here, on the first access of recyclerView.
        return findViewById<RecyclerView>(getRecyclerViewId())!!.apply {
            layoutManager = layoutManagerForRecyclerView.value
            setOnTouchListener(ZoomTouchListener(this@ItemListScreen))
        }
    }

    /**
     * May be null; setRefreshing and onCreate use safe calls, so layouts without Ids.swipeRefresh
     * still work.
     */
    private fun createSwipeRefreshLayout() =findViewById<SwipeRefreshLayout>(Ids.swipeRefresh)
    private fun createScaleDetector() = ScaleGestureDetector(activity(), PinchZoomListener())
    private fun bindAllItems(list: ModelList<*>) {
        // A new adapter is built for every full list; its action callback opens the item menu,
        // titled with the view model's itemTitle.
        adapter = createAdapter(this, list, recyclerView) {
            showItemActions(it)
        }
        recyclerView.adapter = adapter
        // Reinstalls the layout manager after the adapter swap.
        applyLayoutManager()
    }

    private fun showItemActions(item: Any) {
        showItemMenu(item, "Actions for ${viewModel<ScreenViewModel>().itemTitle(item)}...")
    }

    private fun scrollToSavedPosition(savedPosition: SavedPosition) {
        // Offset is measured from the padded top edge, e.g. position 12 with offset -30 shows item
        // 12 scrolled 30 px above it.
        layoutManagerForRecyclerView.value.scrollToPositionWithOffset(savedPosition.position, savedPosition.offset)
    }

    private fun setRefreshing(value: Boolean) {
        swipeRefreshLayout?.isRefreshing = value
    }


    /**
     * loadItems subscribes to this with the model's reloadFlag and passes the emitted list to the
     * model's updateItems.
     */
    abstract fun createPresenter(reload: Boolean): Single<ModelList<*>>
    protected abstract fun createAdapter(
        screen: ItemListScreen,
        list: ModelList<*>,
        recycler: RecyclerView,
        onAction: (Any) -> Unit
    ): ItemAdapter

    abstract fun getRecyclerViewId(): Int

    /**
     * Span count for the GridLayoutManager used when listMode is Grid.
     */
    abstract fun getGridSpanCount(): Int


    private fun showAboutDialog(showInfoAlways: Boolean) {
        val aboutScreen = AboutDialog(this, "About this Screen", null, dialogOwner)
        // Only when showInfoAlways is true does dismissing the about dialog lead to the info hint;
        // otherwise no dismiss listener is set.
        if(showInfoAlways)
            aboutScreen.setOnDismissListener(){
                onAboutDismissed(it)
            }
        aboutScreen.show()
    }

    private fun onAboutDismissed(dialog: DialogInterface) {
        // The key here is a fixed string shared by all subclasses, whereas infoShownKey adds the
        // class name.
        Util.runOnce(activity(), "reminduserthathecancheckdialoginfoadatotedr") { showInfoAlways() }
    }

    private fun showInfoAlways() {
        InfoDialog.show(
            activity(),
            "Info Always Available",
            "You can always click the (i) icon on the top right over there to find out more about this screen.\n\nJust FYI ;)"
        )
    }

    private fun runItemAction(item: Any, dialog: BottomSheetDialog, itemAction: ItemAction) {
        // The action runs while the sheet is still showing; the sheet is dismissed only
        // afterwards.
        itemAction.action.invoke(item)
        dialog.dismiss()
    }

    /**
     * Passed to AboutDialog as its owner; defaults to this activity, and subclasses may override
     * it.
     */
    open val dialogOwner: Any
        get() = this
    private fun bindModel(model: ViewModel, viewModel: ViewModel) {
        viewModel as ScreenViewModel
        observeChanges(viewModel.loadResults()) {
            it as ModelLoadResult
            val allItems = it.allItems
            // A result without allItems leaves the adapter and scroll position as they are.
            if (allItems != null) {
                setAllItems(allItems)
                scrollToSavedPosition(allItems.savedPosition)
            }
            // A result of any type may carry an error message, which is shown in a dialog.
            it.errorMessage?.let { message -> DialogRx.showMessage(activity(), "Message", message) }
            // Loading and Success both clear the refresh spinner; any other result type leaves it
            // unchanged.
            when (it) {
                is ModelLoadResult.Loading, is ModelLoadResult.Success -> {
                    refreshWith(false)
                }
            }

        }
        // Each refresh request stores the current first visible item and offset in the view model
        // through saveScroll.
        observeChanges(viewModel.refreshRequests()) {
            it as Boolean
            saveScrollPosition(model, it)
        }
        observeChanges(viewModel.loadItemsRequests()) {
            it as Boolean
            loadItems(model, it)
        }
        observeChanges(viewModel.listModeChanges()) {
            it as ListMode
            onListModeChanged(it)
        }
    }

    private fun saveScrollPosition(model: ViewModel, reload: Boolean) {
        (model as ScreenViewModel).saveScroll(getScrollPosition())
    }

    private fun loadItems(model: ViewModel, reload: Boolean) {
        model as ScreenViewModel
        // A presenter is created per request with the model's reloadFlag; its list goes to the
        // model through updateItems, not straight to the adapter.
        createPresenter(model.reloadFlag).subscribeToResult { setItems(model, it) }
    }
    private fun setItems(
        model: ViewModel,
        items: ModelList<*>
    ) {
        (model as ScreenViewModel).updateItems(items)
    }

    private fun onListModeChanged(listMode: ListMode) {
        // invalidateOptionsMenu makes the activity rebuild its options menu before the layout
        // manager is replaced.
        invalidateOptionsMenu()
        applyLayoutManager()
    }

    private fun createBottomSheetBehavior() = BottomSheetBehavior.from(bottomSheetView!!)
    private fun createActions() = viewModel<ScreenViewModel>().actions()
    private fun findBottomSheetView() = findViewById<View>(Ids.bottomSheet)

    /**
     * The class-name suffix gives each screen subclass its own show-once flag for the start-up
     * about dialog.
     */
    private val infoShownKey: String
        get() = "showinfoonstartr" + javaClass.name

    private fun applyLayoutManager() {
        // Called from bindAllItems and onListModeChanged; the delegate is reset before its value
        // is read and assigned to the recycler.
        layoutManagerForRecyclerView.reset(false)
        recyclerView.layoutManager = layoutManagerForRecyclerView.value
    }

    private fun createLayoutManager() = createLayoutManagerForMode().apply {
        // The reverse flag is set after the mode-specific manager is built, so both List and Grid
        // apply it.
        setReverseLayout(this@ItemListScreen.reverseLayout)
    }

    protected open fun createLayoutManagerForMode(): LinearLayoutManager {
        // The view model's state must be a ListViewModel, or this cast throws ClassCastException.
        return when ((viewModel<ScreenViewModel>().state as ListViewModel).listMode) {
            ListMode.List -> LinearLayoutManager(activity())
            // GridLayoutManager extends LinearLayoutManager, so both branches fit the return type.
            ListMode.Grid -> GridLayoutManager(this, getGridSpanCount())
        }
    }

    private fun getScrollPosition(): SavedPosition {
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing is laid
        // out.
        val firstVisibleItem = layoutManagerForRecyclerView.value.findFirstVisibleItemPosition()
        val offset =
            recyclerView.getChildAt(0)?.let { it.top - recyclerView.paddingTop } ?: 0
        return SavedPosition(firstVisibleItem, offset)
    }

    protected fun setAllItems(allItems: ModelList<*>) {
        tap {
            bindAllItems(allItems)
        }
    }

    protected fun refreshWith(isRefreshing: Boolean) = tap {
        setRefreshing(isRefreshing)
    }

    fun showItemMenu(item: Any, title: String) {
        // The dialog@ label lets the action callback dismiss this sheet from inside the nested
        // apply, where this is the action list.
        BottomSheetDialog(this).apply dialog@{
            val root = this@ItemListScreen.layoutInflater.inflate(Layouts.actionsBottomSheet, null)
            root.findViewById<TextView>(Ids.actionsTitle)!!.text = title
            setCanceledOnTouchOutside(true)
            setContentView(root)
            (root.findViewById<View>(Ids.actionsList) as RecyclerView).apply {
                layoutManager = LinearLayoutManager(activity())
                adapter = ActionsAdapter(
                    activity(),
                    ItemActions(actionsProvider.filter { it.condition(item) }),
                    this
                ) {
                    runItemAction(item, this@dialog, it)
                }
            }
            show()
        }
    }

    private inner class PinchZoomListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is the ratio to the previous scale event, not a running total, e.g. a
            // span growing from 200 to 220 px gives 1.1.
            viewModel<ScreenViewModel>().pinchScale = detector.scaleFactor
            // Returning true marks the event as handled, so the next factor is measured from this
            // span.
            return true
        }
    }

    // Only multi-touch events are passed on to the pinch detector.
    class ZoomTouchListener(private val screen: ItemListScreen) : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent): Boolean {
            // Returning false for one finger leaves the event to the RecyclerView's own handling,
            // so scrolling still works.
            if (event.pointerCount < 2) return false
            return screen.scaleGestureDetector.onTouchEvent(event)
        }

    }

    override fun onModelChanged(model: ViewModel) {
        super.onModelChanged(model)
        model.tapWith { bindModel(model, this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Swipe-to-refresh is enabled only when the view model allows it, and then triggers
        // refresh; without a swipe layout this block is skipped.
        swipeRefreshLayout?.apply {
            if (viewModel<ScreenViewModel>().isSwipeEnabled) {
                isEnabled = true
                setOnRefreshListener { refreshViewModel() }
            } else {
                isEnabled = false

            }
        }

        // runOncePerPref with infoShownKey limits the start-up about dialog to once per screen
        // class, and the view model can turn it off.
        if(viewModel<ScreenViewModel>().shouldShowInfoOnStart)
            runOncePerPref(infoShownKey, action = this::showAboutOnStart)
        if(viewModel<ScreenViewModel>().usesDivider)
            // The divider takes the orientation of the layout manager present now; it is added
            // once and stays on the recycler across later layout-manager swaps.
            recyclerView.addItemDecoration(DividerItemDecoration(
                this.recyclerView.context,
                layoutManagerForRecyclerView.value.orientation
            ))
    }

}
