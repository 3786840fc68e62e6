package com.fenvolia.common.viewmodel

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * A source of a list's items, such as a cache or a refresher.
 */
interface DataSource

/**
 * Keeps the items a screen shows and tells it about them: the last load result, and the reloads it
 * asks for.
 */
abstract class RepositoryBase {
    private val results = BehaviorSubject.create<ModelLoadResult>()
    private val loadRequests = PublishSubject.create<Boolean>()
    private var items: ModelList<*>? = null

    fun itemsObservable(): BehaviorSubject<ModelLoadResult> = results

    /**
     * Reloads asked for by refresh(); true means a reload.
     */
    fun loadRequests(): Observable<Boolean> = loadRequests

    /**
     * This repository loads no pages, so it never loads more.
     */
    open fun isLoadingMore() = false

    fun setItems(items: ModelList<*>) {
        this.items = items
        results.onNext(ModelLoadResult.Success(items))
    }

    fun refresh() {
        results.onNext(ModelLoadResult.Loading())
        loadRequests.onNext(true)
    }

    @Suppress("UNCHECKED_CAST")
    fun addItem(item: Any?) {
        val items = (items ?: ModelList<Any?>()) as ModelList<Any?>
        items.add(item)
        setItems(items)
    }

    /**
     * Called when the screen comes back; repositories that load on their own resume here.
     */
    open fun resume() {}

    fun handleError(throwable: Throwable) {
        results.onNext(ModelLoadResult.Error(throwable.message ?: throwable.toString()))
    }

    fun clear() {
        items = null
    }
}

/**
 * A repository of one list type, filled from a cache and a refresher data source.
 */
abstract class RepositoryBaseList<C : DataSource, R : DataSource, TItem, TItems : ModelList<TItem>> : RepositoryBase()
