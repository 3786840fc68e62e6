/*
 * An empty abstract class with no members or behavior of its own.
 */
package com.fenvolia.common;

public abstract class PlaceholderBaseD {
}
