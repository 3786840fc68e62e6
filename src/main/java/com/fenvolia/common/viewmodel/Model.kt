package com.fenvolia.common.viewmodel

import android.content.Intent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import menu.MenuOption

/**
 * A screen's view model as ModelScreenActivity uses it: the layout it shows, its view state and the
 * changes of that state, the intent that opened the screen and its options menu.
 */
interface Model {
    val layoutRes: Int
    val state: Any
    fun getStateChangesValue(): Observable<*>
    fun onIntent(intent: Intent)
    fun addOptions(options: ArrayList<MenuOption>)

    companion object {
        fun <T> newSubject(): PublishSubject<T> = PublishSubject.create()
    }
}
