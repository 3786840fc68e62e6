/*
 * Exposes the R.xml.pref_plugin resource id as a static constant.
 */
package com.fenvolia.common;

public abstract class XmlIds{
    public static final int prefPlugin = R.xml.pref_plugin;
}
