package com.fenvolia.reactive.rx.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import com.fenvolia.common.AppInfo
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.InstalledApps
import com.fenvolia.common.StringRes
import com.fenvolia.common.Util
import com.fenvolia.common.dialogs.list.DialogListItems
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.CancellationException
import listitems.IconListItem
import org.xmlpull.v1.XmlPullParser

/**
 * Dialogs as Rx values: each emits when the user answers.
 */
object DialogRx {
    /**
     * Work that waits for dialogs runs here, off the main thread.
     */
    @JvmStatic
    fun getScheduler(): Scheduler = Schedulers.io()

    @JvmStatic
    fun showYesNoDialog(activity: Activity, title: String, message: String): Single<Boolean> =
        Single.create<Boolean> { emitter ->
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> emitter.onSuccess(true) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> emitter.onSuccess(false) }
                .setOnCancelListener { emitter.onSuccess(false) }
                .show()
        }.subscribeOn(AndroidSchedulers.mainThread())

    // ---- pickers, the item-list screen and the access requests

    /**
     * Which installed apps the app picker offers: system apps or not, only apps with a launcher
     * screen or all of them.
     */
    class AppPickerArgs(val includeSystemApps: Boolean, val onlyLaunchable: Boolean)

    /**
     * An icon of an installed icon pack, as an android.resource URI.
     */
    class IconPackIcon(val path: String)

    /**
     * A message shown once: not again once shown under the same messageId.
     */
    class InstructionsArgs(val activity: Activity, val messageId: String, val message: String)

    /**
     * The error of a dialog or pick the user backed out of; showError shows nothing for it.
     */
    @JvmStatic
    fun getCancelledException(): Throwable = CancellationException("Cancelled")

    @JvmStatic
    fun showError(throwable: Throwable) {
        if (throwable is CancellationException) return
        Util.handleException(CommonApplication.getContext(), throwable)
        Util.showToast(CommonApplication.getContext(), throwable.message ?: throwable.toString())
    }

    @JvmStatic
    fun handleError(): Consumer<Throwable> = Consumer { showError(it) }

    private fun runOnMain(block: () -> Unit) {
        if (Util.isMainThread()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * Shows the message at once, also when nobody subscribes; emits true when it is dismissed.
     */
    @JvmStatic
    fun showMessage(activity: Activity, title: String, message: String): Single<Boolean> {
        val dismissed = SingleSubject.create<Boolean>()
        runOnMain {
            AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener { dismissed.onSuccess(true) }
                .show()
        }
        return dismissed
    }

    /**
     * Emits true once the message was shown and dismissed, false when it had been shown before.
     */
    @JvmStatic
    fun instructions(args: InstructionsArgs): Single<Boolean> = Single.defer {
        val preferences = PreferenceManager.getDefaultSharedPreferences(args.activity)
        val key = "instructionsshown" + args.messageId
        if (preferences.getBoolean(key, false)) Single.just(false)
        else showMessage(args.activity, "Instructions", args.message).doOnSuccess { preferences.edit().putBoolean(key, true).apply() }
    }

    /**
     * True for the first choice, false for the second.
     */
    @JvmStatic
    fun twoChoices(activity: Activity, title: String, message: String, first: String, second: String): Single<Boolean> =
        Single.create<Boolean> { emitter ->
            AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(first) { _, _ -> emitter.onSuccess(true) }
                .setNegativeButton(second) { _, _ -> emitter.onSuccess(false) }
                .setOnCancelListener { emitter.tryOnError(getCancelledException()) }
                .show()
        }.subscribeOn(AndroidSchedulers.mainThread())

    @JvmStatic
    fun input(activity: Activity, title: String, message: String, text: String?): Single<String> =
        Single.create<String> { emitter ->
            val input = EditText(activity).apply { setText(text) }
            AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ -> emitter.onSuccess(input.text.toString()) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> emitter.tryOnError(getCancelledException()) }
                .setOnCancelListener { emitter.tryOnError(getCancelledException()) }
                .show()
        }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * A list to pick one item from, each with its icon; a not cancelable list still has a Cancel
     * button.
     */
    @JvmStatic
    fun selectItem(activity: Activity, title: String, cancelable: Boolean, items: DialogListItems): Single<IconListItem> =
        Single.create<IconListItem> { emitter ->
            val adapter = object : ArrayAdapter<IconListItem>(activity, android.R.layout.simple_list_item_1, items) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                    (super.getView(position, convertView, parent) as TextView).apply {
                        val item = items[position]
                        text = item.title
                        val icon = activity.getDrawable(item.iconRes)?.apply { setBounds(0, 0, item.sizePx, item.sizePx) }
                        setCompoundDrawables(icon, null, null, null)
                        compoundDrawablePadding = item.sizePx / 2
                    }
            }
            AlertDialog.Builder(activity).setTitle(title).setCancelable(cancelable)
                .setAdapter(adapter) { _, which -> emitter.onSuccess(items[which]) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> emitter.tryOnError(getCancelledException()) }
                .setOnCancelListener { emitter.tryOnError(getCancelledException()) }
                .show()
        }.subscribeOn(AndroidSchedulers.mainThread())

    private fun chooseIndex(activity: Activity, title: String, items: List<CharSequence>): Single<Int> =
        Single.create<Int> { emitter ->
            AlertDialog.Builder(activity).setTitle(title)
                .setItems(items.toTypedArray()) { _, which -> emitter.onSuccess(which) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> emitter.tryOnError(getCancelledException()) }
                .setOnCancelListener { emitter.tryOnError(getCancelledException()) }
                .show()
        }

    /**
     * The installed apps the args allow, sorted by name.
     */
    private fun installedApps(activity: Activity, args: AppPickerArgs): InstalledApps {
        val packageManager = activity.packageManager
        return InstalledApps(packageManager.getInstalledApplications(0)
            .filter { args.includeSystemApps || it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
            .filter { !args.onlyLaunchable || packageManager.getLaunchIntentForPackage(it.packageName) != null }
            .map { AppInfo(packageManager.getApplicationLabel(it).toString(), it.packageName, "android.resource://${it.packageName}/${it.icon}") }
            .sortedBy { it.name.lowercase() })
    }

    /**
     * Lets the user pick one installed app.
     */
    @JvmStatic
    fun app(activity: Activity, args: AppPickerArgs): Single<AppInfo> = Single.defer {
        val apps = installedApps(activity, args)
        chooseIndex(activity, activity.getString(StringRes.browseAppTitle), apps.map { it.name }).map { apps[it] }
    }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Lets the user pick an icon pack (an app answering the ADW theme intent), then one of the
     * icons its res/xml/drawable.xml lists.
     */
    @JvmStatic
    fun iconPackIcon(activity: Activity): Single<IconPackIcon> = Single.defer {
        val packageManager = activity.packageManager
        val packs = packageManager.queryIntentActivities(Intent("org.adw.launcher.THEMES"), 0).map { it.activityInfo.packageName }.distinct()
        chooseIndex(activity, "Icon Packs", packs.map { Util.getAppNameForPackage(activity, it, null) }).flatMap { index ->
            val pack = packs[index]
            val resources = packageManager.getResourcesForApplication(pack)
            val icons = ArrayList<String>()
            resources.getXml(resources.getIdentifier("drawable", "xml", pack)).use { parser ->
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") parser.getAttributeValue(null, "drawable")?.let { icons.add(it) }
                }
            }
            chooseIndex(activity, "Icons", icons).map { IconPackIcon("android.resource://$pack/drawable/${icons[it]}") }
        }
    }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * The answer of threeChoices: its first, second or third button.
     */
    enum class ThreeChoices { one, two, three }

    /**
     * Asks with three buttons (positive, negative, neutral); the user must pick one.
     */
    @JvmStatic
    fun threeChoices(activity: Activity, title: String, message: String, one: String, two: String, three: String): Single<ThreeChoices> =
        Single.create<ThreeChoices> { emitter ->
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(one) { _, _ -> emitter.onSuccess(ThreeChoices.one) }
                .setNegativeButton(two) { _, _ -> emitter.onSuccess(ThreeChoices.two) }
                .setNeutralButton(three) { _, _ -> emitter.onSuccess(ThreeChoices.three) }
                .show()
        }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Tells the user what went wrong, and logs it.
     */
    @JvmStatic
    fun handleError(error: Throwable) {
        Util.handleException(CommonApplication.getContext(), error)
        Util.showToast(CommonApplication.getContext(), error.message ?: error.toString())
    }
}
