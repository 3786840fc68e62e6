/*
 * Lets a preference screen fill an edit-text preference with one or more file references, chosen
 * from app icons, Ipack icons, document-picker files or a typed URL. When subscribed, the instance
 * runs collectFiles, which either reuses the image selection stored in the preference or calls the
 * companion's pickFilePath, and the resulting list is joined into one CSV string for the base
 * class to deliver. The companion holds the blocking chain behind this: browseFilesInner picks a
 * source, resolveSelection runs the matching picker and offers to copy content URIs into the app
 * folder, and pickFileFromIntent drives the system document picker. Most steps wait on Rx dialogs
 * through RxUtil.invoke or blockingGet, so they run in sequence and throw the cancelled error when
 * the user backs out.
 */
package com.fenvolia.common.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.preference.EditTextPreference
import android.provider.MediaStore
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.DimensionConverter
import com.fenvolia.common.Drawables
import com.fenvolia.common.FileHelper
import com.fenvolia.common.Strings
import com.fenvolia.common.Util
import com.fenvolia.common.csvToArrayList
import com.fenvolia.common.getAppContentResolver
import com.fenvolia.common.getStringRes
import com.fenvolia.common.queryToList
import com.fenvolia.common.startForResult
import com.fenvolia.common.toCsv
import com.fenvolia.common.toUriOrNull
import com.fenvolia.common.tryOrElse
import com.fenvolia.common.urlDecode
import com.fenvolia.common.browseforstuff.ActivitySelectImages
import com.fenvolia.common.dialogs.list.DialogListItems
import com.fenvolia.common.tasker.PreferenceActivitySingle
import com.fenvolia.common8.AndroidVersionHelper
import com.fenvolia.reactive.rx.util.DialogRx
import java.io.FileOutputStream
import java.io.Serializable
import listitems.IconListItem
import progress.ProgressPopup
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject
import rxutil.RxUtil

class BrowseForFiles : BrowseForRx<List<String>> {
    /**
     * Completed or failed only by onRequestPermissionsResult; it must be assigned before that
     * method runs, since reading an unset lateinit property throws.
     */
    lateinit var subject: CompletableSubject

    private val pickImages: Boolean
    private val type: String
    private val keepExtension: Boolean
    /**
     * When set, its answer replaces the base class's shouldCancel decision entirely; null falls
     * back to the base.
     */
    private val cancelCheck: (() -> Boolean)?
    private val copyContent: Boolean
    private val useIconPack: Boolean
    private val allowUrls: Boolean
    private val allowAppIcons: Boolean
    private val allowIpackIcons: Boolean
    private val allowFiles: Boolean

    private fun collectFiles(): List<String> {
        val collectedFiles = arrayListOf<String>()
        // Image picking reuses the dedicated image selector, seeded with the paths already stored
        // in the preference, instead of the source chooser.
        if (pickImages && type == "image/*") {
            val selectedPaths = preference.text.csvToArrayList()
            val images = ActivitySelectImages.getSelectedImages(selectedPaths)
            // A null result from the selector leaves the list empty, which ends in the cancelled
            // error below.
            images?.let { collectedFiles.addAll(images.map { it.path }) }
        } else {
            // pickFilePath already joins a multi-file pick into one CSV string and returns null
            // after showing any error, so at most one entry is added here.
            val filePath = pickFilePath(
                context,
                type,
                allowMultiple = pickImages,
                allowIpack = allowIpackIcons,
                allowAppIcons = allowAppIcons,
                allowUrl = allowUrls,
                allowFiles = allowFiles,
                convertPaths = true
            )
            filePath?.let { collectedFiles.add(it) }
            // With existing files already set, ask whether to add to them or replace them
            val addingBase = if (hasPreferenceText() && pickImages) {
                // Waits for the user's answer; a true result keeps the stored entries.
                RxUtil.invoke(
                    DialogRx.twoChoices(
                        context,
                        context.getString(Strings.addOrReplaceTitle),
                        "Add file or replace existing files?",
                        context.getString(Strings.add),
                        context.getString(Strings.replace)
                    )
                )
            } else {
                false
            }
            if (addingBase) {
                // Stored entries go to index 0 so they stay ahead of the new pick; this also runs
                // when the pick itself failed, so choosing to add can still return just the stored
                // list.
                collectedFiles.addAll(
                    0,
                    preference.text.csvToArrayList()
                )
            }
        }
        // An empty result is reported as a cancellation rather than delivered as an empty value.
        if (collectedFiles.size == 0) throw cancelledError()
        return collectedFiles.toList()
    }

    /**
     * True only for a non-null preference whose text is non-empty; a null preference or null text
     * both give false.
     */
    private fun hasPreferenceText(): Boolean {
        val text = preference?.text
        return !(text?.isEmpty() ?: true)
    }

    override fun shouldCancel(): Boolean {
        return cancelCheck?.invoke() ?: super.shouldCancel()
    }

    /**
     * The list from collectFiles, or the error it throws, becomes the stream's result;
     * convertResult then turns that list into the stored string.
     */
    override fun createObservable(): Single<List<String>> {
        return RxUtil.single {
            collectFiles()
        }
    }

    /**
     * Joins the collected entries into the single CSV string the base class delivers, the same
     * format collectFiles reads back from the preference.
     */
    override fun convertResult(result: List<String>): String {
        return joinPaths(result)
    }

    override fun getTitle(): String {
        return "Find files"
    }

    override fun getHelpText(): String {
        return "Need help selecting a file?"
    }

    /**
     * Fixed-arity overload that forwards to the full constructor with Ipack icons off and plain
     * files allowed.
     */
    constructor(
        context: PreferenceActivitySingle,
        requestCode: Int,
        preference: EditTextPreference?,
        pickImages: Boolean,
        type: String,
        keepExtension: Boolean,
        cancelCheck: (() -> Boolean)?,
        copyContent: Boolean,
        useIconPack: Boolean,
        allowUrls: Boolean,
        allowAppIcons: Boolean
    ) : this(
        context,
        requestCode,
        preference,
        pickImages,
        type,
        keepExtension,
        cancelCheck,
        copyContent,
        useIconPack,
        allowUrls,
        allowAppIcons,
        false,
        true
    )

    /**
     * copyContent and allowUrls default to keepExtension, so turning on keepExtension alone also
     * turns both of them on.
     */
    constructor(
        context: PreferenceActivitySingle,
        requestCode: Int,
        preference: EditTextPreference?,
        pickImages: Boolean = false,
        type: String = "*/*",
        keepExtension: Boolean = false,
        cancelCheck: (() -> Boolean)? = null,
        copyContent: Boolean = keepExtension,
        useIconPack: Boolean = false,
        allowUrls: Boolean = keepExtension,
        allowAppIcons: Boolean = true,
        allowIpackIcons: Boolean = false,
        allowFiles: Boolean = true
    ) : super(context, requestCode, preference) {
        this.pickImages = pickImages
        this.type = type
        this.keepExtension = keepExtension
        this.cancelCheck = cancelCheck
        this.copyContent = copyContent
        this.useIconPack = useIconPack
        this.allowUrls = allowUrls
        this.allowAppIcons = allowAppIcons
        this.allowIpackIcons = allowIpackIcons
        this.allowFiles = allowFiles
    }

    /**
     * Returns false without touching subject when the request code is not this picker's, so the
     * host can offer the result to other handlers; otherwise it returns whether the permissions
     * were granted and resolves subject to match.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        if (requestCode != this.requestCode) return false
        val permissionsGranted = Util.checkPermissionsResult(
            context,
            requestCode,
            this.requestCode,
            permissions,
            grantResults,
            true
        )
        if (permissionsGranted) {
            subject.onComplete()
        } else {
            subject.onError(SecurityException("File Access is needed."))
        }
        return permissionsGranted
    }

    companion object {

        /**
         * Java-facing entry point; its argument order (allowMultiple before type) differs from
         * pickSingleFile's.
         */
        @JvmStatic
        fun pickFile(activity: Activity, allowMultiple: Boolean, type: String): String? {
            return pickSingleFile(activity, type, allowMultiple)
        }

        /**
         * Waits on the system document picker and joins the picked paths into one CSV string. Any
         * failure, including cancelling or missing storage permission, returns null instead of
         * throwing.
         */
        fun pickSingleFile(activity: Activity, type: String, allowMultiple: Boolean): String? {
            return try {
                joinPaths(RxUtil.invoke(pickFileFromIntent(activity, 23123, type, allowMultiple)))
            } catch (e: Throwable) {
                null
            }
        }

        private fun requiredPermissions(): Array<String> {
            // Apps targeting API 30 or later ask for no runtime permission here; older targets
            // need read access to external storage.
            return if (AndroidVersionHelper.targetsAtLeast(Build.VERSION_CODES.R)) emptyArray() else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        /**
         * Shows the source chooser, then runs the chosen picker. convertPaths is passed on as
         * resolveSelection's allowUrlAsFilePath flag, and keepExtension is always false on this
         * path. The chosen item's id must be non-null or the !! throws.
         */
        private fun browseFilesInner(
            activity: Activity,
            type: String = "image/*",
            allowMultiple: Boolean = false,
            allowIpack: Boolean = true,
            allowAppIcons: Boolean = true,
            allowUrl: Boolean = allowIpack,
            allowFiles: Boolean = true,
            convertPaths: Boolean = true
        ): List<String> {
            val item = RxUtil.invoke(selectTypeOfFile(activity, buildTypeItems(allowIpack, allowAppIcons, allowUrl, allowFiles)))
            return resolveSelection(activity, item.id!!, false, convertPaths) { browseFilesForActivity(type, allowMultiple, it) }
        }

        /**
         * Adds sources in a fixed order: app icons, Ipack icons, files, URL, each with a 32dp
         * icon. These string ids are the keys resolveSelection switches on, so renaming one needs
         * the same change there.
         */
        private fun buildTypeItems(
            allowIpack: Boolean,
            allowAppIcons: Boolean,
            allowUrl: Boolean,
            allowFiles: Boolean
        ): DialogListItems {
            val items = DialogListItems()
            val imageSize = DimensionConverter.dpToPixels(32)
            if (allowAppIcons) {
                items.add(IconListItem("appicons", "App Icons", Drawables.appIcons, imageSize))
            }
            if (allowIpack) {
                items.add(IconListItem("ipackicons", "Ipack Icons", Drawables.ipackIcons, imageSize))
            }
            if (allowFiles) {
                items.add(IconListItem("files", "Files", Drawables.files, imageSize))
            }
            if (allowUrl) {
                items.add(IconListItem("url", CommonApplication.getInstance().getString(Strings.url), Drawables.url, imageSize))
            }
            return items
        }

        /**
         * Asks the document picker for raw results (convertPaths false); path conversion happens
         * afterwards in resolveSelection.
         */
        private fun browseFilesForActivity(type: String, allowMultiple: Boolean, activity: Activity): Single<List<String>> {
            return pickFileFromIntent(activity, 37, type, allowMultiple, false)
        }

        /**
         * Deferred so the chooser and pickers start only when the Single is subscribed, and again
         * on each subscription. All four sources are offered.
         */
        fun browseFiles(activity: Activity, type: String = "image/*", allowMultiple: Boolean = true): Single<List<String>> {
            return RxUtil.defer { startFileBrowse(activity, type, allowMultiple) }
        }

        /**
         * Does all the waiting work first and only then wraps the finished list, so it relies on
         * the defer in browseFiles to keep that work out of the caller.
         */
        private fun startFileBrowse(activity: Activity, type: String, allowMultiple: Boolean): Single<List<String>> {
            return Single.just(
                browseFilesInner(
                    activity,
                    type,
                    allowMultiple,
                    allowIpack = true,
                    allowAppIcons = true
                )
            )
        }

        private fun selectTypeOfFile(activity: Activity, items: DialogListItems): Single<IconListItem> {
            // With exactly one source the dialog is skipped and that item is used directly.
            return if (items.size == 1) {
                Single.just(items[0])
            } else {
                DialogRx.selectItem(activity, "Browsing for files...", false, items)
            }
        }

        private fun pickIpackIcon(activity: Activity): ArrayList<String> {
            // Opens a chooser for the Ipack icon-select action and keeps the returned data string;
            // a result without data counts as cancelled.
            val intent = Intent.createChooser(Intent("net.dinglisch.android.ipack.actions.ICON_SELECT"), "Choose An Ipack")
            return arrayListOf(
                RxUtil.invoke(
                    intent.startForResult {
                        it?.dataString ?: throw cancelledError()
                    }
                )
            )
        }

        private fun pickIconPackIcons(activity: Activity): ArrayList<String> {
            return arrayListOf(RxUtil.invoke(DialogRx.iconPackIcon(activity)).path)
        }

        private fun pickAppIcons(activity: Activity): ArrayList<String> {
            return arrayListOf(RxUtil.invoke(DialogRx.app(activity, DialogRx.AppPickerArgs(true, false))).iconUri)
        }

        private fun showImagePathDialog(activity: Activity) =
            DialogRx.instructions(
                DialogRx.InstructionsArgs(
                    activity,
                    "pickimagefrompathnotshortcuts",
                    getStringRes(Strings.pickImagePathInstructions)
                )
            ).blockingGet()

        private fun promptDirectUrl(activity: Activity): ArrayList<String> {
            return arrayListOf(
                RxUtil.invoke(DialogRx.input(activity, CommonApplication.getInstance().getString(Strings.url), "Insert a direct URL for the file", null))
            )
        }

        /**
         * May return null; the caller treats null, like any exception, as No.
         */
        private fun askToCopy(activity: Activity): Boolean? =
            DialogRx.showYesNoDialog(
                activity,
                "Problematic File Path",
                "This file can't be used in all situations.\n\nWant to copy it to ${Util.getAppName()}'s folder (${FileHelper.getAppFolderPath(activity)}) so that it has a normal path?"
            ).blockingGet()

        /**
         * Reads the first row's _display_name. Any exception here is absorbed by the caller's
         * tryOrElse.
         */
        private fun getDisplayName(activity: Activity, uri: Uri): String? =
            (activity.queryToList(uri)[0]["_display_name"] as Serializable?)?.toString()

        private fun askFileName(activity: Activity): String? =
            DialogRx.input(activity, "File Name", "What do you want to name this file?", null).blockingGet()

        private fun joinPaths(filePaths: List<String>): String = filePaths.toCsv()

        /**
         * Keeps only the text after the last '/' and rejects empty, "." and "..", so the name used
         * for the copy has no directory part. Example: "Pictures/cat.png" gives "cat.png";
         * "Pictures/" gives null.
         */
        private fun fileNameOnly(name: String?): String? {
            val base = name?.substringAfterLast('/')
            return if (base.isNullOrEmpty() || base == "." || base == "..") null else base
        }

        /**
         * Runs the picker for the chosen source id, then post-processes each returned path; an
         * unknown id throws the cancelled error. Content URIs are the only paths that can be
         * replaced, by a copy in the app folder.
         */
        private fun resolveSelection(
            activity: Activity,
            selection: String,
            keepExtension: Boolean,
            allowUrlAsFilePath: Boolean,
            callback: (Activity) -> Single<List<String>>,
        ): List<String> {
            val paths = ArrayList<String>()
            val selected: List<String> = when (selection) {
                "ipackicons" -> pickIpackIcon(activity)
                "iconpackicons" -> pickIconPackIcons(activity)
                "url" -> promptDirectUrl(activity)
                "files" -> RxUtil.invoke(callback(activity))
                "appicons" -> pickAppIcons(activity)
                else -> throw cancelledError()
            }
            paths.addAll(selected)
            // Keeps the URI warning to one dialog per call even when several content URIs were
            // picked.
            var warningShown = false
            return processPaths(paths, allowUrlAsFilePath, keepExtension).map { path ->
                // Content URIs don't work as normal paths: offer to copy the file to the app's folder
                if (path.startsWith("content")) {
                    val uri = path.toUriOrNull()
                    if (uri != null) {
                        // A failed or missing answer counts as No, leaving the URI in place.
                        val copy = tryOrElse { askToCopy(activity) } ?: false
                        if (copy) {
                            val source = getAppContentResolver().openInputStream(uri)
                            // The name falls back in order: the provider's display name, the last
                            // URI segment after URL decoding, a name typed by the user, then
                            // "file". The second substringAfterLast handles encoded separators: a
                            // segment like "primary%3APics%2Fcat.png" decodes to
                            // "primary:Pics/cat.png" and is cut to "cat.png".
                            val fileName = fileNameOnly(tryOrElse { getDisplayName(activity, uri) })
                                ?: fileNameOnly(tryOrElse { uri.toString().substringAfterLast("/").urlDecode() }?.substringAfterLast("/"))
                                ?: fileNameOnly(tryOrElse { askFileName(activity) })
                                ?: "file"
                            // FileOutputStream truncates any file already at this location before
                            // writing.
                            val pathToUse = FileHelper.getAppFolderFile(activity, fileName)
                            val progress = ProgressPopup.show(activity, "Copying $fileName...")
                            // If the copy fails, the error is logged and the original URI is kept.
                            // Both streams are closed and the progress popup is dismissed either way.
                            val copiedPath = try {
                                if (source != null)
                                    source.use { input -> FileOutputStream(pathToUse).use { input.copyTo(it) } }
                                pathToUse.absolutePath
                            } catch (e: Throwable) {
                                RxUtil.logException(e)
                                null
                            } finally {
                                progress.dismiss()
                            }
                            // On success the copy's absolute path replaces the URI and no warning
                            // is shown for it.
                            if (copiedPath != null) return@map copiedPath
                        }
                        // Reached only when the URI is kept (copy declined or failed); the
                        // dialog's result is ignored.
                        if (!warningShown) {
                            warningShown = true
                            RxUtil.observe(
                                DialogRx.instructions(
                                    DialogRx.InstructionsArgs(
                                        activity,
                                        "remembertheseurissuck",
                                        "Unfortunately, due to changes on how Android works, the file you just selected won't be accessible with the same path on a different device or if the file changes and then changes back to its original name.\n\nPlease take this into account when building your creations."
                                    )
                                )
                            ) { }
                        }
                    }
                }
                // Non-content paths, and content strings that don't parse as a URI, pass through
                // unchanged.
                path
            }
        }

        /**
         * Throws the cancelled error directly, before any Single exists, when storage permission
         * is missing. Otherwise returns a Single that opens the document picker, collects the
         * picked URIs, takes a persistable read grant on each and returns them deduplicated and
         * processed.
         */
        fun pickFileFromIntent(
            activity: Activity,
            requestCode: Int,
            type: String = "*/*",
            allowMultiple: Boolean = false,
            convertPaths: Boolean = true
        ): Single<List<String>> {
            if (!hasStoragePermission()) throw cancelledError()
            // The instruction dialog is best effort; any failure is ignored so the picker still
            // opens.
            tryOrElse { showImagePathDialog(activity) }
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                // Extras depend on platform version: multi-select from API 18, a 99-item cap from
                // API 33 when multiple are allowed, and grant flags from API 29.
                if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
                if (allowMultiple && AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.TIRAMISU)) putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 99)
                if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.Q)) addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                )
                this.type = type
            }
            // A single pick arrives in the data string, multiple picks only in clipData, where
            // items without a URI are skipped. No result, or no clipData (always so below API 18),
            // counts as cancelled.
            return intent.startForResult(requestCode) { result ->
                if (result == null) throw cancelledError()
                else {
                    if (result.dataString != null) arrayListOf(result.dataString)
                    else {
                        if (AndroidVersionHelper.isBelow(Build.VERSION_CODES.JELLY_BEAN_MR2)) throw cancelledError()
                        val clipData =
                            result.clipData ?: throw cancelledError()
                        ArrayList<String>().apply {
                            repeat(clipData.itemCount) { clipDataIndex ->
                                clipData.getItemAt(clipDataIndex).uri?.toString()?.let { add(it) }
                            }
                        }
                    }
                }
            }.map { paths ->
                for (uriString in paths) {
                    val uri = uriString.toUriOrNull()
                    if (uri != null) {
                        // Persisting the read grant keeps the URIs readable after the app
                        // restarts; strings that don't parse are skipped.
                        getAppContentResolver().takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                }
                // Dedupes while keeping first-seen order, since toSet builds a LinkedHashSet: [a,
                // b, a] becomes [a, b].
                val uniquePaths = paths.toTypedArray().toSet().toMutableList().toTypedArray()
                // convertPaths decides whether paths become real file paths; extension conversion
                // and normalization are off here.
                processPaths(
                    arrayListOf(*uniquePaths),
                    convertPaths,
                    false,
                    false
                )
            }
        }

        /**
         * Full chooser-and-pick flow joined into one CSV string. Every error, cancellation
         * included, goes to DialogRx.showError and the result is null.
         */
        fun pickFilePath(
            context: Activity,
            type: String,
            allowMultiple: Boolean,
            allowIpack: Boolean,
            allowAppIcons: Boolean,
            allowUrl: Boolean,
            allowFiles: Boolean,
            convertPaths: Boolean
        ): String? {
            return try {
                joinPaths(
                    browseFilesInner(
                        context,
                        type,
                        allowMultiple,
                        allowIpack,
                        allowAppIcons,
                        allowUrl,
                        allowFiles,
                        convertPaths
                    )
                )
            } catch (e: Throwable) {
                DialogRx.showError(e)
                null
            }
        }

        fun hasStoragePermission(): Boolean {
            return Util.hasPermissions(CommonApplication.getInstance(), *requiredPermissions())
        }

        fun cancelledError() = DialogRx.getCancelledException()

        /**
         * With allowUrlAsFilePath false the paths come back unchanged. Otherwise each is swapped
         * for FileHelper's real path when one is found, optionally normalized, and, when
         * keepExtension is set, replaced by Util.convertPath's result unless that is null.
         */
        private fun processPaths(
            filePaths: ArrayList<String>,
            allowUrlAsFilePath: Boolean = true,
            keepExtension: Boolean = false,
            normalize: Boolean = false
        ): List<String> {
            if (!allowUrlAsFilePath) {
                return filePaths.filterNotNull()
            }
            return filePaths.filterNotNull().map {
                val actualPath = FileHelper.getRealPath(CommonApplication.getInstance(), it) ?: it
                if (normalize) FileHelper.normalizePath(actualPath) else actualPath
            }.map {
                (if (keepExtension) Util.convertPath(it) else null) ?: it
            }
        }
    }
}
