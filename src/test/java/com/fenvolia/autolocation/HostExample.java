package com.fenvolia.autolocation;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.fenvolia.common.CommonApplication;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import background.AppTasks;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, as Android would, and prints what started.
 * Run: mvn -B -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Package: " + app.getPackageName());
        System.out.println("App name: " + app.getApplicationInfo().loadLabel(app.getPackageManager()));
        System.out.println("Job manager: " + CommonApplication.getJobManager());
        System.out.println("App scope: " + CommonApplication.getAppComponent());
        CountDownLatch startup = new CountDownLatch(1);
        AppTasks.runInBackground(startup::countDown);
        System.out.println("Startup tasks finished: " + startup.await(10, TimeUnit.SECONDS));
    }
}
