/*
 * Runs a minimal item-list screen on the viewmodel framework. Model supplies the repository and
 * initial State. Screen supplies a 60-item list, a text-row adapter and a three-column grid. The
 * first test scrolls, refreshes and switches list mode, checking the presenter's reload flags, the
 * kept scroll position and the preferences keyed by list and state class names. The second drives
 * the model into a load error and reads the dialog that shows it.
 */
package com.fenvolia.common

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvolia.autolocation.R
import com.fenvolia.common.viewmodel.DataSource
import com.fenvolia.common.viewmodel.ItemAdapter
import com.fenvolia.common.viewmodel.ItemListScreen
import com.fenvolia.common.viewmodel.ListViewModel
import com.fenvolia.common.viewmodel.ModelBaseAdapterImpl
import com.fenvolia.common.viewmodel.ModelList
import com.fenvolia.common.viewmodel.RepositoryBaseList
import io.reactivex.Single
import java.io.IOException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * An item-list screen built on the framework: it loads, keeps its scroll position over a refresh,
 * switches list mode and shows a load error.
 */
@RunWith(RobolectricTestRunner::class)
class ItemListScreenTest {
    /**
     * State's class name becomes part of the saved position and list-mode preference keys.
     */
    class State : ListViewModel()
    class Repository : RepositoryBaseList<DataSource, DataSource, String, ModelList<String>>()

    class Model(app: Application) : ModelBaseAdapterImpl<DataSource, DataSource, Repository, ModelList<String>, String, State>(app) {
        override fun createRepository() = Repository()
        override fun createInitialState() = State()
        /**
         * Subscribes to a Single that fails with IOException("Offline"), so the framework's error
         * handling runs; the success callback does nothing.
         */
        fun failToLoad() = subscribeOptional(Single.error(IOException("Offline"))) {}
    }

    class Screen : ItemListScreen(false) {
        /**
         * Each successful presenter call records its reload flag: false for the first load, true
         * for a refresh.
         */
        val reloads = ArrayList<Boolean>()
        override val modelClass = Model::class.java
        /**
         * The same 60 items on every load, so a refresh leaves the rows the scroll position
         * depends on unchanged.
         */
        override fun createPresenter(reload: Boolean): Single<ModelList<*>> =
            Single.just<ModelList<*>>(ModelList("", (1..60).map { "Item $it" })).doOnSuccess { reloads.add(reload) }

        override fun createAdapter(screen: ItemListScreen, list: ModelList<*>, recycler: RecyclerView, onAction: (Any) -> Unit) =
            object : ItemAdapter() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(parent.context).apply { height = 300 }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = list[position].toString()
                }
                override fun getItemCount() = list.size
            }

        override fun getRecyclerViewId() = R.id.itemList
        override fun getGridSpanCount() = 3
    }

    /**
     * Runs main-looper work due within the next 100 ms, letting posted layout and load steps
     * finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun refreshKeepsTheScrollPositionAndListModeSwitchesLayout() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.itemList)!!
        assertEquals(60, list.adapter!!.itemCount)
        assertTrue(list.layoutManager is GridLayoutManager)

        list.scrollToPosition(30)
        idle()
        // Which row is first visible after scrolling to 30 depends on layout, but it must be past
        // 0 for the refresh check to mean anything.
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertTrue("first visible $first", first > 0)
        shadowOf(screen).clickMenuItem(R.id.refresh)
        idle()
        assertEquals(listOf(false, true), screen.reloads)
        // The refresh reloads with reload true and restores the same first visible row.
        assertEquals(first, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // each list class and each view-state class keeps its own position
        val preferences = PreferenceManager.getDefaultSharedPreferences(screen).all
        assertTrue(preferences.containsKey("savedPosition" + ModelList::class.java.name))
        assertTrue(preferences.containsKey("savedPosition" + State::class.java.name))

        shadowOf(screen).clickMenuItem(R.id.list_mode)
        idle()
        // List mode swaps the grid for a plain list and saves the choice under a key with State's
        // class name.
        assertFalse(list.layoutManager is GridLayoutManager)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).contains("listMode" + State::class.java.name))
    }

    @Test
    fun aLoadErrorIsShown() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        screen.viewModel<Model>().failToLoad()
        // The error's message becomes the dialog's message.
        val message = Ui.nextDialog(null)
        assertEquals("Offline", shadowOf(message).message)
    }
}
