package com.fenvolia.common

class CachedValue(private var valueGetter: () -> Any?) {
    private var initialized: Boolean = false
    private var cachedValue: Any? = null

    // Reloads the value unless it's marked as initialized and already cached
    private val currentValue: Any?
        get() {
            // A null result is never kept, so the getter runs again on each read until it returns
            // non-null.
            if (!initialized || cachedValue == null)
                cachedValue = valueGetter()
            return cachedValue
        }

    /**
     * Throws a NullPointerException when the getter returns null.
     */
    fun getValue() = currentValue!!

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }
}
