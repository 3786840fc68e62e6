/*
 * Runs the app's activities under Robolectric as a user would, driven by system properties, and
 * prints what each screen shows. run opens the first screen through open, then for each step calls
 * step, lets settle run the main thread and answer permission requests, and either opens the
 * in-app activity the step started or shows the current screen again. The static field current is
 * the screen every step, search and print acts on, and only open replaces it. seenDialog and
 * seenToasts let show report only dialogs and toasts that are new.
 */
package com.fenvolia.autolocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.retrofit.direct.ClientArgsDirectPurchase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.Supplier;

import localserver.LocalWebServices;

/**
 * The host example's screen mode: -Dhost.screen=<activity class> opens that screen as the user
 * would, does the steps of -Dhost.do=<step>;<step>... and prints what each screen shows (and saves
 * it to target/host-screens/<screen>.png). A screen the app opens is followed. Steps:
 * set:<key>=<value> (a setting), click:<text> (a setting, button or list row), menu:<row>:<entry>
 * (a row's context menu), input:<text> (typed into the open dialog, then OK), press:<button> (of the
 * open dialog), filter:<text> (typed into the screen's text field). A permission the screen asks
 * for is allowed.
 */
final class HostScreens {
    /**
     * The open screen; open sets it before any step, settle or show reads it.
     */
    static Activity current;
    /**
     * The permission request settle last answered, compared by identity so a request still
     * reported on later passes is not answered twice.
     */
    private static ShadowActivity.PermissionsRequest answered;
    /**
     * The dialog already showing before the current screen opened, so show does not report it as
     * this screen's dialog.
     */
    private static AlertDialog seenDialog;
    /**
     * Toast count at the last show; only a higher count prints the latest toast.
     */
    private static int seenToasts;

    static void run(Application app) throws Exception {
        String name = System.getProperty("host.screen");
        // Without host.screen the screen mode does nothing.
        if (name == null) return;
        ClientArgsDirectPurchase.setBaseUrlSetting(LocalWebServices.get().urlFor("https://directpurchase.example/"));
        // A name with no dot is taken as a simple class name in the app's activity package, so
        // "Main" becomes com.fenvolia.autolocation.activity.Main.
        open(Class.forName(name.contains(".") ? name : "com.fenvolia.autolocation.activity." + name).asSubclass(Activity.class), null);
        // A missing host.do gives "", whose single empty piece is skipped like the empty piece
        // from a leading ";".
        for (String step : System.getProperty("host.do", "").split(";")) {
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            step(step);
            settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Only an intent for a component in the app's own package is opened; any other intent
            // leaves the current screen, which is shown again.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } else {
                show();
            }
        }
    }

    static void open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // Taken before the new screen is built, so a dialog that screen opens during setup still
        // counts as new.
        seenDialog = ShadowAlertDialog.getLatestAlertDialog();
        current = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        show();
    }

    /**
     * The limit of 3 keeps later colons in the last part: "menu:Home:Delete: all" gives "Home" and
     * "Delete: all", while "click:a:b" clicks "a". A step with no colon gets an empty text.
     */
    static void step(String step) throws InterruptedException {
        String[] parts = step.split(":", 3);
        String text = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "set":
                // The key ends at the first '=', so "set:name=a=b" sets name to "a=b"; text with
                // no '=' makes substring throw.
                HostExample.setPreference(current, text.substring(0, text.indexOf('=')), text.substring(text.indexOf('=') + 1));
                break;
            case "click":
                click(text);
                break;
            case "menu":
                ListView list = current.findViewById(android.R.id.list);
                // Idling lets the list lay out before the adapter position is used as a child
                // index.
                shadowOf(Looper.getMainLooper()).idle();
                list.showContextMenuForChild(list.getChildAt(row(list, text)));
                shadowOf(Looper.getMainLooper()).idle();
                // The context menu appears as the latest alert dialog, and its entry is picked by
                // prefix like a list row.
                ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
                entries.performItemClick(null, row(entries, parts[2]), 0);
                break;
            case "input":
                // The first EditText in the dialog gets the text, then OK is clicked and the work
                // it posted is run.
                find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
                dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                break;
            case "press":
                // Waits up to 10 s for a dialog button whose label matches, ignoring case.
                waitFor("button " + text, () -> button(text)).performClick();
                break;
            case "filter":
                // Types into the screen's first EditText at once, without waiting.
                find(current.getWindow().getDecorView(), EditText.class).setText(text);
                break;
            default:
                throw new AssertionError("Unknown step " + step);
        }
    }

    /**
     * Taps the setting, button or list row once it is there (a disabled setting is not tapped).
     */
    private static void click(String text) throws InterruptedException {
        // The supplier returns the tap to make, or null to keep waiting. Checks run in order: a
        // setting by key or title, then any view outside a list whose text is equal, then a list
        // row by prefix.
        HostScreens.<Runnable>waitFor("row " + text, () -> {
            if (current instanceof PreferenceActivity) {
                Preference preference = preference(((PreferenceActivity) current).getPreferenceScreen(), text);
                // A disabled setting yields an action that only prints, so waitFor stops instead
                // of timing out.
                if (preference != null && !preference.isEnabled()) return () -> System.out.println("  " + text + ": disabled, not clicked");
                // The setting's click listener is called directly instead of tapping its view.
                if (preference != null) return () -> preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            }
            View view = withText(current.getWindow().getDecorView(), text);
            // Views inside a ListView are rows, left to the adapter lookup below so the list's
            // item click listener runs.
            if (view != null && !(view.getParent() instanceof ListView)) return view::performClick;
            ListView list = current.findViewById(android.R.id.list);
            if (list == null) return null;
            try {
                int row = row(list, text);
                return () -> list.performItemClick(list.getChildAt(row), row, row);
            } catch (AssertionError e) {
                return null;
            }
        }).run();
    }

    private static Button button(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            // With no dialog, or one not showing, every button is null and waitFor keeps polling.
            Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(which);
            if (button != null && button.getText().toString().equalsIgnoreCase(text)) return button;
        }
        return null;
    }

    /**
     * What find gives once it gives something, letting the main thread work for up to 10 s.
     */
    private static <T> T waitFor(String what, Supplier<T> find) throws InterruptedException {
        // The deadline is checked after each try, so find gets one last try past 10 s; between
        // tries the main looper idles and the thread sleeps 50 ms.
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(50)) {
            T found = find.get();
            if (found != null) return found;
            if (System.currentTimeMillis() > end) throw new AssertionError("No " + what);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Preference preference(PreferenceGroup group, String text) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Depth-first in order; a group matching by its own key or title wins over its
            // children. A null title compares as "null".
            if (text.equals(preference.getKey()) || text.equals(String.valueOf(preference.getTitle()))) return preference;
            if (preference instanceof PreferenceGroup && preference((PreferenceGroup) preference, text) != null) return preference((PreferenceGroup) preference, text);
        }
        return null;
    }

    private static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter and matched by prefix of its joined texts,
            // so "Home" matches a row reading "Home\nOffice"; the first match wins.
            if (texts(adapter.getView(i, null, list)).startsWith(text)) return i;
        }
        throw new AssertionError("No row " + text);
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) throw new AssertionError("No dialog is open");
        return dialog;
    }

    /**
     * Lets the main thread and the background work run, and allows what the screen asks for.
     */
    static void settle() throws InterruptedException {
        // 60 passes of idling and 50 ms sleeps give background work about 3 s.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Granting through the shadow application makes later permission checks pass, then
                // the activity gets the same result as a tap on Allow.
                shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                System.out.println("Allowed: " + String.join(", ", request.requestedPermissions));
            }
            Thread.sleep(50);
        }
    }

    static void show() throws Exception {
        System.out.println("== " + current.getClass().getSimpleName() + ": " + current.getTitle());
        if (current instanceof PreferenceActivity) {
            print(((PreferenceActivity) current).getPreferenceScreen(), "  ");
        } else {
            // The content's texts leave out list rows, so each row is printed from the adapter
            // below.
            ListView list = find(current.getWindow().getDecorView(), ListView.class);
            System.out.println("  " + texts(current.findViewById(android.R.id.content)).replace("\n", "\n  "));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                System.out.println("  row: " + texts(list.getAdapter().getView(i, null, list)));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // seenDialog is not updated here, so a dialog stays reported on each show of this screen
        // while it is open.
        if (dialog != null && dialog != seenDialog && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.shownToastCount() > seenToasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        seenToasts = ShadowToast.shownToastCount();
        View root = current.getWindow().getDecorView();
        // The decor view is drawn only once it has been laid out with a size; a later show of the
        // same screen class overwrites its PNG.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/host-screens", current.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // "(disabled)" is added only to settings that are not groups.
            System.out.println(indent + preference.getTitle() + (preference.getSummary() == null ? "" : ": " + preference.getSummary()) + (preference.isEnabled() || preference instanceof PreferenceGroup ? "" : " (disabled)"));
            if (preference instanceof PreferenceGroup) print((PreferenceGroup) preference, indent + "  ");
        }
    }

    /**
     * The texts a view shows, one line each; a list's rows are left to the caller.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        // A list is skipped so callers can print its rows; empty child texts add no blank lines.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) text.append(text.length() == 0 ? "" : "\n").append(child);
            }
        }
        return text.toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: the view itself first, then each child subtree in order.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Needs the exact text, unlike row's prefix match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
