package com.fenvolia.common

class CachedValue<T>(private var valueGetter: () -> T?) {
    private var initialized: Boolean = false
    private var cachedValue: T? = null

    // Reloads the value unless it's marked as initialized and already cached
    private val currentValue: T?
        get() {
            // A null result is never kept, so the getter runs again on each read until it returns
            // non-null.
            if (!initialized || cachedValue == null) {
                cachedValue = valueGetter()
                initialized = true
            }
            return cachedValue
        }

    /**
     * Throws a NullPointerException when the getter returns null.
     */
    val value get() = currentValue!!

    /**
     * reset(false) makes the next read run the getter again.
     */
    fun reset(initialized: Boolean) {
        this.initialized = initialized
    }
}
