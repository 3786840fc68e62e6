/*
 * Checks the application Robolectric creates from the manifest: it is an AutoLocation, it is
 * registered as CommonApplication's instance, it returns the same job manager on every call and it
 * has an app component. It also checks that its onCreate installed the default EventBus, and it
 * queues a latch count-down behind the startup work to confirm that work finishes.
 */
package com.fenvolia.autolocation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.fenvolia.autolocation.util.AutoLocation;
import com.fenvolia.common.CommonApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import background.AppTasks;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void manifestApplicationStartsWithJobManagerAndEventBus() throws InterruptedException {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AutoLocation);
        assertSame(app, CommonApplication.getInstance());
        assertNotNull(CommonApplication.getJobManager());
        assertSame(CommonApplication.getJobManager(), CommonApplication.getJobManager());
        assertNotNull(CommonApplication.getAppComponent());
        // onCreate installed the default bus: installing another one is refused
        assertNotNull(EventBus.getDefault());
        try {
            // installDefaultEventBus throws EventBusException when a default already exists, so
            // reaching the next line means start-up installed none.
            EventBus.builder().installDefaultEventBus();
            throw new AssertionError("default EventBus was not installed at start");
        } catch (EventBusException expected) {
        }
        // the startup work (log clearing, file migration) runs in the background and finishes
        CountDownLatch done = new CountDownLatch(1);
        AppTasks.runInBackground(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }
}
