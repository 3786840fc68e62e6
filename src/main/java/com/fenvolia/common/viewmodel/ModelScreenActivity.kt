/*
 * Gets the screen's model from ViewModelProvider, casts it to Model, shows its layout, registers
 * it as a lifecycle observer when it is one, hands it the opening intent, then calls the
 * onModelChanged hook. Subscriptions made through observeChanges collect in one
 * CompositeDisposable that onDestroy clears. The options menu is rebuilt from the model's options
 * on each onCreateOptionsMenu, prepared per item and rebuilt again after every selection.
 */
package com.fenvolia.common.viewmodel

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenvolia.common.Util
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import menu.MenuOption

/**
 * A screen driven by its view model (a Model): it shows the model's layout, lets the model follow
 * its lifecycle, builds the options menu from the model's options and observes what the model
 * publishes.
 */
abstract class ModelScreenActivity : AppCompatActivity() {
    /**
     * The model's class; the screen gets one instance, kept across configuration changes.
     */
    protected abstract val modelClass: Class<out ViewModel>

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var model: ViewModel
        private set
    /**
     * Cleared in onDestroy so the model, which outlives this activity, stops calling back into a
     * destroyed screen.
     */
    private val observations = CompositeDisposable()
    private val menuOptions = ArrayList<MenuOption>()

    /**
     * With reified T the cast is checked, so asking for the wrong type throws ClassCastException.
     */
    inline fun <reified T> viewModel(): T = model as T

    fun activity(): Activity = this

    fun observeChanges(source: Observable<*>, onChange: (Any) -> Unit) {
        // An error ends that subscription in RxJava and is passed to Util.handleException with
        // this activity.
        observations.add(source.subscribe({ onChange(it) }, { Util.handleException(this, it) }))
    }

    open fun onModelChanged(model: ViewModel) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // modelClass must also implement Model, or the cast below throws.
        model = ViewModelProvider(this).get(modelClass)
        val screenModel = model as Model
        setContentView(screenModel.layoutRes)
        (model as? LifecycleObserver)?.let { lifecycle.addObserver(it) }
        // Runs on every onCreate, so after a configuration change the same model gets the intent
        // again.
        screenModel.onIntent(intent)
        onModelChanged(model)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // invalidateOptionsMenu makes this run again, so the list is emptied first to avoid
        // duplicate options.
        menuOptions.clear()
        (model as Model).addOptions(menuOptions)
        menuOptions.forEach { menu.add(Menu.NONE, it.menuItemId, Menu.NONE, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM) }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menuOptions.forEach { it.onPrepare(menu.findItem(it.menuItemId)) }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val option = menuOptions.firstOrNull { it.menuItemId == item.itemId } ?: return super.onOptionsItemSelected(item)
        option.onSelect(item)
        // Rebuilds the menu so onPrepare shows what onSelect changed.
        invalidateOptionsMenu()
        return true
    }

    override fun onDestroy() {
        observations.clear()
        super.onDestroy()
    }
}
