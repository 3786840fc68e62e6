/*
 * Base for view models that lazily builds one repository and one view state from subclass
 * factories and publishes the state after each in-place change. It also holds a shared container
 * of subscriptions, which onCleared disposes. Lifecycle hooks are empty defaults for subclasses to
 * override, and subscribeTo links repository reload requests to a subject at most once per
 * subject.
 */
package com.fenvolia.common.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import menu.MenuOption

abstract class ModelBaseImpl<TRepository : RepositoryBase, TViewState : BaseViewModel> constructor(
    app: Application
) : AndroidViewModel(app), Model, LifecycleObserver {

    protected abstract fun createRepository(): RepositoryBase
    private fun repositoryFor(): RepositoryBase { return createRepository() }
    /**
     * createRepository runs once, on the first repository() call; every later call returns that
     * same instance.
     */
    private val repositoryHolder = lazy(::repositoryFor)

    /**
     * The cast is unchecked, so createRepository must return a TRepository.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun repository() = repositoryHolder.value as TRepository

    protected val disposables by lazy { CompositeDisposable() }


    protected abstract fun createInitialState(): TViewState

    /**
     * The change is applied before the emission, and subscribers receive the same mutated state
     * object each time, not a copy.
     */
    fun updateState(stateChanger: TViewState.() -> Unit) {
        state.stateChanger()
        getStateChangesValue().onNext(state)
    }

    override val layoutRes: Int get() = 0

    private fun initialStateFor(): TViewState { return createInitialState() }

    /**
     * createInitialState runs on first access, whether that comes from updateState or from a
     * reader of state.
     */
    override val state by lazy(::initialStateFor)

    private val stateChanges = PublishSubject.create<TViewState>()
    override fun getStateChangesValue() = stateChanges

    /**
     * These hooks run on lifecycle events only while this object is registered as an observer; by
     * default they do nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    open fun onCreate() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
    }

    override fun onCleared() {
        disposables.dispose()
    }

    override fun onIntent(intent: Intent) {

    }

    override fun addOptions(options: ArrayList<MenuOption>) {

    }

    /**
     * Nothing is ever removed from this set, so a given subject is linked at most once for the
     * life of this instance.
     */
    private val subscribedTo = HashSet<Subject<Boolean>>()

    /**
     * Passes the repository's reload requests on to the subject, from the first call on.
     */
    protected fun subscribeTo(subject: Subject<Boolean>) {
        if (subscribedTo.add(subject)) disposables.add(repository().loadRequests().subscribe { subject.onNext(it) })
    }


}
