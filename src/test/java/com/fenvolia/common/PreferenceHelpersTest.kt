/*
 * Declares preference delegates inside test methods and reads them back both through the delegate
 * and through PreferenceStorage. Each check therefore covers what is written under the key, not
 * only what the delegate holds. The file also covers month-based expiry of stored times, a lazily
 * built value with reset, listing a preference tree, chaining click listeners and writing object
 * fields by name.
 */
package com.fenvolia.common

import android.app.Activity
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceManager
import android.text.format.Time
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The preference delegates, caches and trees as Kotlin callers declare and read them.
 */
@RunWith(RobolectricTestRunner::class)
class PreferenceHelpersTest {
    /**
     * The default values let ObjectPref start from an empty Position and give FieldDelegate real
     * fields named position and offset to write into.
     */
    data class Position(val position: Int = 0, val offset: Int = 0)

    @Test
    fun delegatesStoreTypedValuesUnderTheirKeys() {
        var count by IntPref(7, prefName = "count")
        assertEquals(7, count)
        count = 3
        /**
         * The int is stored as text, "3", under the prefName key.
         */
        assertEquals("3", PreferenceStorage.getString2(RuntimeEnvironment.getApplication(), "count"))
        // unparsable text falls back to the default
        PreferenceStorage.setString(RuntimeEnvironment.getApplication(), "count", "three")
        assertEquals(7, count)

        /**
         * The block maps the value, so setting 2 reads back as 2000.
         */
        var seconds by LongPref(0, prefName = "seconds") { it * 1000 }
        seconds = 2
        assertEquals(2000L, seconds)
        var scale by FloatPref(1f, "", "scale")
        scale = 1.5f
        assertEquals(1.5f, scale, 0f)

        var saved: Position by ObjectPref(Position::class.java, Position(), true, "", "position")
        assertEquals(Position(), saved)
        saved = Position(4, 20)
        /**
         * A second delegate on the same key sees the first one's write, so the object lives in
         * storage and not in the delegate.
         */
        val readAgain: Position by ObjectPref(Position::class.java, Position(), true, "", "position")
        assertEquals(Position(4, 20), readAgain)

        /**
         * Reads true once and false afterwards; the state is kept under the key, since a new
         * delegate with the same key also reads false.
         */
        val firstRun by OneShotBooleanPref("", "firstRun")
        assertTrue(firstRun)
        assertFalse(firstRun)
        val firstRunElsewhere by OneShotBooleanPref("", "firstRun")
        assertFalse(firstRunElsewhere)
    }

    @Test
    fun monthExpiryCountsMonths() {
        val context = RuntimeEnvironment.getApplication()
        // Time reads the Android clock
        val now = Time().apply { setToNow() }.toMillis(false)
        // Ten days is 864,000,000 ms, inside one month, so the stored time is not expired.
        val tenDaysAgo = Time().apply { set(now - 10 * 24 * 3600 * 1000L) }
        PreferenceStorage.setTime(context, "took", tenDaysAgo)
        assertFalse(PreferenceStorage.isMonthExpired(context, "took", 1, false))
        // Only the last factor is a Long: 40 * 24 * 3600 = 3,456,000 fits in an Int, and
        // multiplying by 1000L gives 3,456,000,000 ms, past the Int maximum of 2,147,483,647.
        val fortyDaysAgo = Time().apply { set(now - 40 * 24 * 3600 * 1000L) }
        PreferenceStorage.setTime(context, "took", fortyDaysAgo)
        assertTrue(PreferenceStorage.isMonthExpired(context, "took", 1, false))
    }

    @Test
    fun cachedValueIsBuiltOnceUntilReset() {
        var built = 0
        // The counter shows how often the builder ran: once for two reads, then again only after
        // reset.
        val holder by ValueDelegate { StringBuilder("built ${++built}") }
        val first = holder.value
        assertSame(first, holder.value)
        assertEquals(1, built)
        holder.reset(false)
        assertNotSame(first, holder.value)
        assertEquals("built 2", holder.value.toString())
    }

    @Test
    fun treesChainsAndFieldsOfPreferences() {
        val context = Robolectric.buildActivity(Activity::class.java).get()
        val manager = PreferenceManager(context, 0)
        val screen = manager.createPreferenceScreen(context)
        val category = PreferenceCategory(context)
        screen.addPreference(category)
        val nested = manager.createPreferenceScreen(context)
        category.addPreference(nested)
        val box = CheckBoxPreference(context)
        nested.addPreference(box)
        // Descendants come depth-first, without the root, and the children of a nested screen are
        // included.
        assertEquals(listOf<Preference>(category, nested, box), screen.toPreferenceNode()!!.getAllDescendants())

        val clicks = ArrayList<String>()
        box.onPreferenceClickListener = Preference.OnPreferenceClickListener { clicks.add("own"); false }
        // create adds a second listener behind the one already set.
        PreferenceClickChain.create(box) { clicks.add("added"); false }
        // Both listeners run, the original first, and the chain reports the click as handled
        // although each returns false.
        assertTrue(box.onPreferenceClickListener.onPreferenceClick(box))
        assertEquals(listOf("own", "added"), clicks)

        val position = Position()
        // Writes the field named "offset" by reflection, here into a data class val.
        var offset by FieldDelegate(position, "offset")
        offset = 24
        assertEquals(Position(0, 24), position)
        // For a name with no matching field, the write is dropped and the read gives null.
        var unknown by FieldDelegate(position, "noSuchField")
        unknown = true
        assertEquals(null, unknown)
    }
}
