/*
 * Exercises the work-constraint tracker with a low-battery constraint, the JSON encoding of a
 * Query, the data-binding mapper, and icon lookup by name and resource id, under Robolectric. The
 * tracker test drives battery state through application broadcasts. It runs the tracker's tasks
 * inline and collects the work spec ids passed to the callback in two lists.
 */
package work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;

import com.fenvolia.autolocation.DataBinderMapperImpl;
import com.fenvolia.autolocation.R;
import com.fenvolia.systemicons.DrawableIcons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.query.Filter;
import app.query.Pager;
import app.query.Query;
import app.query.Span;
import app.query.Window;
import icons.DrawableIcon;
import work.constraints.ConstraintsCallback;
import work.constraints.WorkConstraintsTracker;
import work.utils.TaskExecutor;

/**
 * Work-constraint tracking, query objects, the data-binding mapper and icon lookup, used as their
 * callers would.
 */
@RunWith(RobolectricTestRunner.class)
public class TypesAndTrackersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The sticky broadcast stays available, so the tracker sees this battery state when it starts
     * listening later: level 5 of scale 100 is 5 %, discharging.
     */
    @Test
    public void trackerReportsWorkWaitingForTheBattery() {
        // the device reports a low battery
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        List<String> met = new ArrayList<>();
        List<String> notMet = new ArrayList<>();
        // TaskExecutor(Runnable::run) runs each task on the calling thread, so the not-met report
        // is already in notMet when replaceWorkSpecs returns.
        WorkConstraintsTracker tracker = new WorkConstraintsTracker(app, new TaskExecutor(Runnable::run), new ConstraintsCallback() {
            @Override
            public void onConstraintsMet(List<String> workSpecs) {
                met.addAll(workSpecs);
            }

            @Override
            public void onConstraintsNotMet(List<String> workSpecs) {
                notMet.addAll(workSpecs);
            }
        });
        WorkSpec upload = new WorkSpec("upload", "UploadWorker");
        upload.constraints = new Constraints.Builder().setRequiresBatteryNotLow(true).build();
        // log has no constraints, so it is never reported and counts as unconstrained.
        WorkSpec log = new WorkSpec("log", "LogWorker");
        tracker.replaceWorkSpecs(java.util.Arrays.asList(upload, log));
        assertEquals(Collections.singletonList("upload"), notMet);
        assertFalse(tracker.isUnconstrained("upload"));
        assertTrue(tracker.isUnconstrained("log"));

        // ACTION_BATTERY_OKAY is delivered through the main looper, which must be idled before met
        // is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("upload"), met);
        assertTrue(tracker.isUnconstrained("upload"));
        tracker.reset();
    }

    @Test
    public void queryEncodesItsParts() {
        // Span 10 to 20, one filter, and a pager window of 0 to 50; only the span, the filter and
        // the sort order are checked below.
        Query query = Query.builder()
                .setRange(Span.builder().setStart(10).setEnd(20).build())
                .addFilter(Filter.builder().setName("status").setValues(Collections.singletonList("inside")).build())
                .setPager(Pager.builder().setWindow(Window.builder().setStart(0).setEnd(50).build()).build())
                .setSortOrder("name")
                .build();
        String json = new String(query.toBytes(), StandardCharsets.UTF_8);
        // The expected text lists the span's keys as end before start, so a change in key order
        // breaks this check.
        assertTrue(json, json.contains("\"end\":20,\"start\":10"));
        assertTrue(json, json.contains("{\"name\":\"status\",\"values\":[\"inside\"]}"));
        assertTrue(json, json.contains("\"sortOrder\":\"name\""));
    }

    @Test
    public void mapperDelegatesToItsModulesAndBindsNothingItself() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // Three dependency mappers are expected; for activity_compass, both getDataBinder
        // overloads (one view, an array of views) return null from this mapper itself.
        assertEquals(3, mapper.collectDependencies().size());
        assertNull(mapper.getDataBinder(null, new View(app), R.layout.activity_compass));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.activity_compass));
    }

    @Test
    public void iconsAreFoundByNameAndIdWithTheDefaultOtherwise() {
        // The constructor gets the default icon's id and name; getDrawableClass supplies
        // R.drawable as the class the icons come from.
        DrawableIcons icons = new DrawableIcons(R.drawable.ic_notification, "ic_notification") {
            @Override
            public Class<?> getDrawableClass() {
                return R.drawable.class;
            }
        };
        DrawableIcon icon = icons.getByName("ic_notification");
        assertEquals(R.drawable.ic_notification, icon.getResId());
        assertEquals("ic_notification", icons.getByResId(R.drawable.ic_notification).getName());
        // An unknown name falls back to the default icon given to the constructor.
        assertEquals("ic_notification", icons.getByName("no_such_icon").getName());
    }
}
