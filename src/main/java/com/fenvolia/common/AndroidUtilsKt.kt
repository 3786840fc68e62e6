/*
 * Collects extension and top-level helpers for the app. They cover location and
 * activity-recognition permission checks and rationale dialogs, fixes applied by reflection to
 * legacy PreferenceScreen views, string, byte, bitmap and cursor conversions, Rx wrappers around
 * Play services tasks, media playback and activity results, and version-dependent platform calls.
 * Several helpers without a Context receiver use CommonApplication.getContext() instead. Rationale
 * state is shared through the boolean prefs from createPref: setUserAskedPermission writes them
 * and shouldShowPermissionRationale reads them. The preference fix runs in a fixed order: find the
 * list view by field or dialog, set the window flag or add spacer padding, then set a private
 * dialog field; fixFitsSystemWindowsRecursively repeats this for nested screens.
 */
@file:JvmName("AndroidUtilsKt")

package com.fenvolia.common

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceGroup
import android.preference.PreferenceScreen
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.ListView

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.fenvolia.common.tasker.ActionFireResult
import com.fenvolia.common8.AndroidVersionHelper
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.log.ActivityLogTabs
import com.fenvolia.reactive.rx.startactivityforresult.IntentActivityStarter
import com.fenvolia.reactive.rx.startactivityforresult.StartActivityArgs
import com.fenvolia.reactive.rx.startactivityforresult.getWithActivity
import com.fenvolia.reactive.rx.util.DialogRx

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import java.util.Date
import java.util.Locale
import java.util.Random

@JvmOverloads
fun Service.startForegroundCompat(id: Int, notification: Notification, serviceType: Int? = null) {
    // Below UPSIDE_DOWN_CAKE no type is passed. From it on the given type is passed, special-use
    // when none is given.
    if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)) {
        startForeground(id, notification)
    } else {
        startForeground(id, notification, serviceType ?: ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
    }
}

/**
 * Gives the list view's parent only when it is a FrameLayout, else null; fixFitsSystemWindows
 * takes null as the signal to add spacers instead of setting the flag.
 */
fun PreferenceScreen.getListViewParent() = getListView()?.parent as? FrameLayout

/**
 * The private field is tried first, and the screen's dialog is searched only when the field lookup
 * yields null.
 */
fun PreferenceScreen.getListView() = getListViewFromField() ?: getListViewFromDialog()

// PreferenceScreen keeps its list in a private field, so it is read by reflection
private fun PreferenceScreen.getListViewFromField(): ListView? {
    // Finds the field named mListView among the fields allDeclaredFields yields; when no such
    // field exists the function returns null instead of throwing.
    val mListViewField = PreferenceScreen::class.java.allDeclaredFields.firstOrNull {
        it.name == "mListView"
    } ?: return null
    // The field is private, so reading it without this throws IllegalAccessException.
    mListViewField.isAccessible = true
    val listView = mListViewField[this] as ListView? ?: return null
    logToActivityLog("Via Field for $title: $listView")

    return listView
}

private fun PreferenceScreen.getListViewFromDialog(): ListView? {
    // Null when the screen has no dialog or the dialog holds no view with the standard list id.
    return dialog?.findViewById<ListView>(android.R.id.list)?.apply {
        logToActivityLog("Via Dialog for ${this@getListViewFromDialog.title}: $this")
    }
}

fun showMessage(message: String?) {
    Util.displayMessage(CommonApplication.getContext(), message)
}

/**
 * From Q on, background location is appended, so the array has two entries below Q and three from
 * Q; hasLocationPermissions then also needs background access.
 */
fun Context.getLocationPermissions(): Array<String> {
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    return if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.Q)) permissions.plusElement(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else permissions
}

fun Context.hasLocationPermissions() = Util.hasPermissions(this, *getLocationPermissions())

/**
 * Emits true at once when every location permission is held. Otherwise it shows the yes/no dialog,
 * emits its answer and then asks for the set chosen by locationPermissionsToRequest. A null
 * activity gives an error Single.
 */
fun Activity?.requestBackgroundLocationWithRationale(
    reasons: String,
    fullSentence: String
): Single<Boolean> =
    this?.let {
        if (it.hasLocationPermissions()) Single.just(true)
        else DialogRx.showYesNoDialog(it, "Background Location Permission", fullSentence).doOnSuccess { _ -> Util.requestPermissions(it, *it.locationPermissionsToRequest()) }
    } ?: Single.error(RuntimeException("No activity"))

/**
 * Below Q the list stays empty; from Q it holds both the platform permission and the Play services
 * one, which are checked and requested together.
 */
private fun activityRecognitionPermissions(): Array<String> {
    return mutableListOf<String>().apply {
        if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.Q)) {
            add(Manifest.permission.ACTIVITY_RECOGNITION)
            add("com.google.android.gms.permission.ACTIVITY_RECOGNITION")
        }
    }.toTypedArray()
}

fun Context.hasActivityRecognitionPermission() = Util.hasPermissions(this, *activityRecognitionPermissions())

/**
 * Only the default fullSentence uses reasons, inserting it with getAppName() into the message; the
 * flow below matches the location variant.
 */
fun Activity?.requestActivityRecognitionWithRationale(
    reasons: String,
    fullSentence: String = "${getAppName()} checks your physical activity to enable certain features like the ability to ${reasons}, even when the app is closed or not in use so that it can automate whatever you need.\n\n${getAppName()} will never get your phsyical activity data unless you explicitly set it up to do so in your profiles/tasks."
): Single<Boolean> =
    this?.let {
        if (it.hasActivityRecognitionPermission()) Single.just(true)
        else DialogRx.showYesNoDialog(it, "Activity Recognition Permission", fullSentence).doOnSuccess { _ -> Util.requestPermissions(it, *activityRecognitionPermissions()) }
    } ?: Single.error(RuntimeException("No activity"))

fun Context.notifyActivityRecognitionPermission() {
    // Built on the application context whatever the receiver is, so any Context can post it.
    NotificationInfo(getAppContext())
        .setId("noactivityrecognitionpermission")
        .setTitle("No Activity Recognition Permission")
        .setText("Click here to give ${Util.getCurrentAppName()} permission to access your physical activity data")
        .setStatusBarIcon(R.drawable.ic_notification)
        .setActionActivity(GenericActionRequestActivityRecognitionPermissions())
        .notifyAutomaticType()
}

fun Context.notifyLocationPermission(fullSentence: String) {
    NotificationInfo(getAppContext())
        .setId("nolocationpermission")
        .setTitle("No Location Permission")
        .setText("Click here to give ${Util.getCurrentAppName()} permission to access your location")
        .setStatusBarIcon(R.drawable.ic_notification)
        .setActionActivity(GenericActionRequestLocationPermissions(fullSentence))
        .notifyAutomaticType()
}

/**
 * Every permission key is stored under this fixed prefix, so writers and readers must both go
 * through createPref to address the same pref.
 */
private fun String.prefKey() = "peramsmds:${this}"

/**
 * Defaults to false, so a permission never marked by setUserAskedPermission reads as not yet
 * asked.
 */
fun createPref(key: String) = BooleanPref(false, prefName = key.prefKey())

fun setUserAskedPermission(key: String) {
    // The local variable is only a handle; assigning true writes through the delegate to the
    // prefixed pref.
    var pref by createPref(key)
    pref = true
}

fun setUserAskedPermissions(vararg keys: String) {
    for (key in keys) {
        setUserAskedPermission(key)
    }
}

/**
 * Splits on underscores and spaces and capitalizes each part, e.g. "foo_bar baz" becomes "Foo Bar
 * Baz".
 */
fun String.underscoresToWords() = split("[_ ]".toRegex()).map { it.capitalize(Locale.getDefault()) }.joinToString(" ")

fun String.camelCaseToWords() = splitCamelCase().joinToString(" ")

/**
 * Example: "my_fieldName" becomes "my fieldName", then "My fieldName", then splits between a
 * lower- and an upper-case letter into "My field" and "Name".
 */
fun String.splitCamelCase() = replace("_", " ").capitalizeFirstLetter().split("(?<=[a-z])(?=[A-Z])".toRegex()).toTypedArray()

fun Context.getCacheFile(name: String, cacheSubDir: String? = null): File {
    // Example: name "a.png" with subdir "img" gives cacheDir/img/a.png; the subdirectory is not
    // created here.
    return if (cacheSubDir != null) File(getCacheDir().toString() + "/" + cacheSubDir, name) else File(getCacheDir(), name)
}

fun Activity.shouldShowPermissionRationale(permission: String): Boolean {
    // Runtime permissions only exist from M, so older versions never show a rationale.
    if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.M)) return false
    if (Util.hasPermissions(this, permission)) return false
    val wasUserAskedPermission by createPref(permission)
    // Without a recorded earlier request, no rationale is shown.
    if (!wasUserAskedPermission) return false
    val result = shouldShowRequestPermissionRationale(permission)
    // Here wasUserAskedPermission is always true, so this returns the negation of the system
    // answer: true when the user was asked before yet the system offers no rationale, as it does
    // after a "don't ask again" denial.
    return wasUserAskedPermission != result
}

fun Date.diffMillis(other: Date) = this.time - other.time

/**
 * The span covers the whole string, from 0 to its length, with flags 0.
 */
fun String.withForegroundColor(color: Int) = SpannableString(this).apply { setSpan(ForegroundColorSpan(color), 0, this@withForegroundColor.length, 0) }

fun String.urlDecode() = URLDecoder.decode(this, Charsets.UTF_8.name())

fun getStringRes(stringRes: Int): String = CommonApplication.getContext().getString(stringRes)

fun Bitmap.bitmapToPngBytes(): ByteArray {
    return compressBitmap()
}

/**
 * Compresses the bitmap into a ByteArray.
 *
 * @param compressFormat The format of the compressed image data (e.g., Bitmap.CompressFormat.PNG).
 * @param quality The desired image quality (0-100).
 * @return A ByteArray containing the compressed Bitmap.
 */
fun Bitmap.compressBitmap(compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, quality: Int = 100): ByteArray {
    // The stream lives in memory only, so the whole encoded image is held as one array.
    val stream = ByteArrayOutputStream()
    compress(compressFormat, quality, stream)
    return stream.toByteArray()
}

fun String?.csvToArrayList(separator: String = ",", trim: Boolean = false): ArrayList<String> =
    Util.getArrayListFromCsv(this, separator, trim)

fun String?.substringAfterLastOrSelf(delimiter: String): String {
    // Null input gives an empty string, not null.
    if (this == null) return ""
    if (contains(delimiter)) {
        // Example: "a/b/c" with "/" gives "c"; without the delimiter the string comes back
        // unchanged.
        return substring(lastIndexOf(delimiter) + delimiter.length)
    }
    return this
}

/**
 * A null receiver or a null name from Util gives "Unknown App".
 */
fun Context?.getAppName(): String = this?.let { Util.getAppNameForPackage(it, it.packageName, null) } ?: "Unknown App"

fun String?.toUriOrNull(): Uri? {
    if (this == null) return null
    // Unlike parseUri, any throwable from parsing is turned into null.
    return try {
        Uri.parse(this)
    } catch (e: Throwable) {
        null
    }
}

fun String?.parseUri(): Uri? = if (this != null) Uri.parse(this) else null

/**
 * The default request code is a fresh random value from 0 to 254 on each call; the mapped result
 * is cast unchecked to T.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Intent.startForResult(requestCode: Int = Random().nextInt(255), transformer: (Intent?) -> T): Single<T> =
    getWithActivity(StartActivityArgs(requestCode, IntentActivityStarter(this), transformer)).map { it as T }

fun PreferenceGroup?.getChildPreferences(): List<Preference>? {
    if (this == null) return null
    // Null children are dropped, so the list can be shorter than preferenceCount; an empty group
    // gives an empty list.
    return (0 until preferenceCount).mapNotNull { getPreference(it) }
}

fun Preference?.toPreferenceNode(): PreferenceTree? {
    if (this == null) return null
    // Non-group preferences become leaves; groups recurse, so nested screens appear as subtrees.
    if (this !is PreferenceGroup) return PreferenceTree(this)
    return PreferenceTree(this, (0 until preferenceCount).mapNotNull { getPreference(it).toPreferenceNode() })
}

fun getAppContentResolver(): ContentResolver = getAppContext().contentResolver

fun getAppContext(): Context = CommonApplication.getContext()

fun Context.getDefaultBrowser(): ComponentName? {
    // Asks which activities handle a plain https VIEW intent under MATCH_DEFAULT_ONLY and takes
    // the first; null when none match.
    val list = packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example")), PackageManager.MATCH_DEFAULT_ONLY)
    if (list.size == 0) return null
    val activityInfo = list[0].activityInfo
    return ComponentName(activityInfo.packageName, activityInfo.name)
}

// Blank preference used as padding at the end of a screen
private fun createSpacerPreference(order: Int? = null) = Preference(getAppContext()).apply {
    // These exact title and summary values are what getSpacerPreferences matches, so changing one
    // requires changing the other.
    title = "    "
    summary = "\n\n\n"
    if (order != null) {
        this.order = order
    }
}

private fun PreferenceGroup.getSpacerPreferences() =
    getChildPreferences()?.filter { it.title == "    " && it.summary == "\n\n\n" }

/**
 * The default conversion calls toString on each item, so a null item becomes "null".
 */
fun List<*>.toCsv(separator: String = ",", toStringFunc: (Any?) -> String = { it.toString() }): String =
    Util.getCsvFromArrayListObject(this, separator) { toStringFunc(it) }

fun String.toBytes() = Util.stringToBytes(this)

fun ByteArray.bytesToString() = Util.bytesToString(this)

fun String.capitalizeFirst(locale: Locale, lowercaseRest: Boolean): String {
    // An empty string is returned as is; example: "hELLO" with lowercaseRest gives "Hello",
    // without it "HELLO".
    if (length == 0) return this
    val first = substring(0, 1).uppercase(locale)
    var rest = substring(1)
    if (lowercaseRest) {
        rest = rest.lowercase(locale)
    }
    return first + rest
}

fun String.capitalizeFirstLetter() = capitalizeFirst(Locale.getDefault(), false)

fun ByteArray.toInputStream() = ByteArrayInputStream(this)

fun getDrawableCompat(id: Int, theme: Resources.Theme? = null): Drawable {
    val resources = CommonApplication.getContext().resources
    // From Lollipop the themed overload is used; a null theme is passed through, and the non-null
    // assertion throws if no drawable comes back.
    if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
        return resources.getDrawable(id, theme)!!
    }
    return resources.getDrawable(id)!!
}

fun getIntentFor(value: Any?, componentClass: Class<*>?) = Util.getIntentFromObject(value).apply {
    // Setting a component makes the intent explicit; with a null class it stays as Util built it.
    if (componentClass != null) {
        component = ComponentName(CommonApplication.getContext(), componentClass)
    }
}

fun currentTimeMillis() = Date().time

fun <T> tryOrElse(onError: ((Throwable) -> T)? = null, block: () -> T): T? {
    // Without onError a failing block yields null; with it, the handler's return value.
    return try {
        block()
    } catch (e: Throwable) {
        onError?.invoke(e)
    }
}

fun Task<*>.toActionFireResult(): Single<ActionFireResult> {
    // An already successful task completes without a listener.
    if (isSuccessful) return Single.just(ActionFireResult())
    // A SingleSubject keeps its result, so a subscriber that arrives after the task finishes still
    // gets it.
    val subject = SingleSubject.create<ActionFireResult>()
    addOnCompleteListener {
        try {
            // Throws for a failed task, as ApiException or as another exception, and both are
            // caught to error the Single.
            it.getResult(ApiException::class.java)
            subject.onSuccess(ActionFireResult())
        } catch (e: Exception) {
            subject.onError(e)
        }
    }
    return subject
}

fun MediaPlayer.waitForCompletion(): Completable {
    // A player that is not playing completes immediately, even if it has not started yet.
    if (!isPlaying) return Completable.complete()
    val subject = CompletableSubject.create()
    // Replaces any completion listener set earlier on this player.
    setOnCompletionListener { subject.onComplete() }
    return subject
}

fun <T> T.runBlock(block: (T) -> Unit): T {
    block(this)
    return this
}

fun hasManageExternalStoragePermission() =
    AndroidVersionHelper.isBelow(Build.VERSION_CODES.R) || Environment.isExternalStorageManager()

fun Intent.isImplicit() = component == null

fun String?.isNullOrEmptyString() = Util.isEmpty(this)

private fun logToActivityLog(message: String) {
    ActivityLogTabs.log(CommonApplication.getContext(), message, true, R.color.log_settings_list, "SettingsList")
}

// Implicit intents get an immutable PendingIntent, explicit ones a mutable one
fun getPendingIntentFlags(flags: Int, intent: Intent): Int {
    // Below S the flags pass unchanged; from S a mutability flag is required, e.g.
    // FLAG_UPDATE_CURRENT on an explicit intent becomes FLAG_UPDATE_CURRENT or FLAG_MUTABLE.
    if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.S)) return flags
    return flags or (if (intent.isImplicit()) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_MUTABLE)
}

fun StringBuilder.appendWithNewLine(value: Any) {
    append(value)
    append("\n")
}

fun Preference.fixFitsSystemWindows(addSpacers: Boolean) {
    // Only screens are changed; other preferences return untouched.
    if (this !is PreferenceScreen) return
    val root = getListViewParent()
    if (root != null) {
        logToActivityLog("Root: $root")
        root.fitsSystemWindows = true
        // Once the real parent is found, spacers added by an earlier call are removed, so repeated
        // calls don't stack padding.
        getSpacerPreferences()?.forEach { removePreference(it) }
    } else if (addSpacers) {
        // Order 0 places one spacer first; the other keeps the default order and lands after the
        // existing items.
        addPreference(createSpacerPreference(0))
        addPreference(createSpacerPreference())
    }
    // This lookup only feeds the log; the write below goes through FieldDelegate whether or not
    // the field was found.
    val dialogFitsField = PreferenceScreen::class.java.allDeclaredFields.firstOrNull {
        it.name == "mDialogFitsSystemWindows"
    }
    if (dialogFitsField != null) {
        logToActivityLog("${dialogFitsField.name} exists for $title")
    }
    var fieldFitsSystemWindows by FieldDelegate(this, "mDialogFitsSystemWindows")
    fieldFitsSystemWindows = true
}

fun MediaPlayer.playBase64Mp3(base64EncodedString: String) {
    // Plays the audio from a data URI; prepare() is synchronous and blocks until the player is
    // ready.
    setDataSource("data:audio/mp3;base64,$base64EncodedString")
    prepare()
    start()
}

/**
 * Does nothing when the activity has no preference screen.
 */
fun PreferenceActivity.fixPreferenceScreenFitsSystemWindows() = preferenceScreen?.fixFitsSystemWindowsRecursively()

infix fun CompositeDisposable.addIfNotNull(disposable: Disposable?): CompositeDisposable {
    if (disposable != null) {
        add(disposable)
    }
    return this
}

fun PreferenceGroup.fixFitsSystemWindowsRecursively() {
    fixFitsSystemWindows(true)
    // The first call covers this group only if it is a screen itself; then each nested screen is
    // fixed, with spacers added where no parent is found.
    toPreferenceNode()?.getAllDescendants()?.filter { it is PreferenceScreen }?.forEach { it.fixFitsSystemWindows(true) }
}

fun Context.queryToList(
    uri: Uri,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    projection: Array<String>? = null,
    limit: Int = Int.MAX_VALUE
): ArrayList<HashMap<String, Any?>> {
    val result = ArrayList<HashMap<String, Any?>>()
    // A null cursor gives an empty list.
    val cursor = contentResolver.query(uri, projection, selection, selectionArgs, null) ?: return result
    try {
        var count = 0
        // Only rows read without error count toward limit, e.g. limit 2 with the first row failing
        // returns three rows, the failed one partial.
        while (cursor.moveToNext() && count < limit) {
            val row = HashMap<String, Any?>()
            try {
                for (column in 0 until cursor.columnCount) {
                    val columnName = cursor.getColumnName(column)
                    // Integers come back as Long, floats as Float, blobs as ByteArray; unknown
                    // types are read as strings.
                    val value: Any? = when (cursor.getType(column)) {
                        Cursor.FIELD_TYPE_NULL -> null
                        Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(column)
                        Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(column)
                        Cursor.FIELD_TYPE_STRING -> cursor.getString(column)
                        Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(column)
                        else -> cursor.getString(column)
                    }
                    row[columnName] = value
                }
                count++
            } catch (e: Exception) {
                // a row that fails is still added with the columns read so far
            }
            result.add(row)
        }
    } finally {
        // The cursor is closed even when reading throws.
        cursor.close()
    }
    return result
}

fun Context.registerReceiverCompat(receiver: BroadcastReceiver?, intentFilter: IntentFilter, handler: Handler?): Intent? {
    // Below O the handler is not used; from O the receiver is registered exported on the given
    // handler.
    if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.O)) {
        return registerReceiver(receiver, intentFilter)
    }
    return registerReceiver(receiver, intentFilter, null, handler, Context.RECEIVER_EXPORTED)
}

fun runWithControlPref(controlPref: String, func: () -> Unit) {
    // func runs only as Util.runWithPreference decides for the named control pref.
    Util.runWithPreference(CommonApplication.getContext(), controlPref) { func() }
}

fun String.containsAny(vararg values: String) = values.any { contains(it) }

fun String.removeText(string: String) = replace(string, "")

fun String.removeTextIfNotNull(text: String?) = text?.let { replace(it, "") } ?: this

/**
 * Uses ==, so a null receiver matches a null entry, and an empty list of others gives false.
 */
fun Any?.isOneOf(vararg other: Any?): Boolean {
    for (item in other) {
        if (this == item) return true
    }
    return false
}

/**
 * The bytes as base64 (no line breaks).
 */
val ByteArray.toBase64: String get() = android.util.Base64.encodeToString(this, android.util.Base64.NO_WRAP)

/**
 * Base64 decoded, or null when the string is not base64.
 */
val String.stringToBytes: ByteArray? get() = tryOrElse { android.util.Base64.decode(this, android.util.Base64.DEFAULT) }

// ---- permission requests and item-list screen helpers (GenericActionRequest*, com.fenvolia.common.viewmodel)

/**
 * From Android 11 the system ignores a request for background location made together with
 * foreground location: foreground location is asked first, background once foreground is granted.
 */
private fun Context.locationPermissionsToRequest(): Array<String> {
    val permissions = getLocationPermissions()
    // Below R all permissions, including background on Q, are requested in one go.
    if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.R)) return permissions
    val foreground = permissions.filter { it != Manifest.permission.ACCESS_BACKGROUND_LOCATION }.toTypedArray()
    // Example: on R with fine and coarse granted this returns only background location; otherwise
    // it returns just fine and coarse.
    return if (Util.hasPermissions(this, *foreground)) arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else foreground
}

/**
 * Runs the action the first time the key is seen, as Util.runOnce does.
 */
fun runOncePerPref(key: String, action: () -> Unit) = Util.runOnce(getAppContext(), key, action)

/**
 * Runs the block with the receiver as this, and gives the receiver back.
 */
inline fun <T> T.tapWith(block: T.() -> Unit): T = apply(block)
