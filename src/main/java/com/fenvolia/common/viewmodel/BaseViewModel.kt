/*
 * Gives each subclass a read-only error property backed by an ErrorPropertyDelegate.
 */
package com.fenvolia.common.viewmodel

abstract class BaseViewModel {
    private val errorDelegate = ErrorPropertyDelegate()
    val error by errorDelegate
}
