/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.fenvolia.common

class ReflectionException(message: String) : RuntimeException(message)
