/*
 * Base application class that holds the static app instance and scope, sets up error handling and
 * the event bus, and caches job queue managers by id. attachBaseContext publishes the instance
 * early, so resource setup and static helpers can see it before onCreate runs. onCreate then
 * installs handlers, creates the default job manager, starts log clearing and file migration in
 * the background, and fetches remote config. Subclasses supply getAppIdentifier and may override
 * onUnhandledError or createScheduler.
 */
package com.fenvolia.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.Scheduler;
import com.fenvolia.common.jobs.JobService;
import com.fenvolia.common8.AndroidVersionHelper;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.log.LogManager;
import com.fenvolia.reactive.rx.util.DialogRx;

import java.util.HashMap;

import errors.ErrorReporter;
import background.AppTasks;
import org.greenrobot.eventbus.EventBusException;

import config.RemoteConfig;
import resources.ResourceInitializer;
import scope.AppScope;

public abstract class CommonApplication extends Application {
    /**
     * Null until onCreate creates it, so a call to getAppComponent before then throws.
     */
    protected static ScopeHolder appComponent;
    protected static CommonApplication instance;
    /**
     * Maps a manager id to its JobManager; it is filled only by getOrCreateJobManager.
     */
    private HashMap jobManagers = new HashMap();

    private void clearLogOnNewVersion() {
        try {
            // The key includes the version code, so runOnce sees a new key after each version
            // change and the log is cleared again.
            Util.runOnce(instance, "LogClearOnNewVersion" + Util.getVersionCode(instance), () -> {
                LogManager.get(instance).clear();
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return getInstance();
    }

    public static CommonApplication getInstance() {
        return instance;
    }

    public static AppScope getAppComponent() {
        return appComponent.getScope();
    }

    public static JobManager getJobManager() {
        CommonApplication instance = getInstance();
        if (instance == null) {
            return null;
        }
        // Passing null for both arguments returns the default_job_manager and creates it on first
        // use.
        return instance.getOrCreateJobManager(null, null);
    }

    private void migrateLegacyFiles() {
        StorageUtilsKt.resetSaveFileLocation(this);
        // When nothing was moved, no notification is shown.
        if (!StorageUtilsKt.moveSaveFiles(this)) {
            return;
        }
        new NotificationInfo(this)
        .setChannelId("File Migration")
        .setId("file migration")
        .setTitle("File Migration")
        .setText("Because of new Android requirements " + Util.getAppName() + "'s files were moved from the " + FolderNames.getOldFolderName(this) + " folder to the " + FolderNames.getNewFolderName(this) + " folder.")
        .setVibrationPattern("0,200,100,200")
        .setPriority(2)
        .notifyAutomaticType();
    }

    private void handleError(Throwable th) {
        Util.handleException(this, th);
        // Reports the error first, then hands it to the subclass hook.
        onUnhandledError(th);
    }

    private void initBackgroundTasks() {
        clearLogOnNewVersion();
        migrateFilesIfNeeded();
    }

    private void migrateFilesIfNeeded() {
        // Migration is attempted only when the app targets Android 11 (R) or later.
        if (!AndroidVersionHelper.targetsAtLeast(Build.VERSION_CODES.R))
            return;
        try {
            // Errors are printed and ignored so they cannot stop the background task that also
            // clears the log.
            Util.runOnce(instance, "MoveLegacyFilesIfAvailablesssssss", () -> {
                migrateLegacyFiles();
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public abstract String getAppIdentifier();

    @Override
    protected void attachBaseContext(Context context) {
        // Set before super and before resource initialization so code running during startup can
        // call getInstance.
        instance = this;
        super.attachBaseContext(context);
        ResourceInitializer.initialize(this);
    }

    /**
     * A null or empty id falls back to default_job_manager. loadFactor only applies when the
     * manager is first created; later calls with the same id return the cached manager and ignore
     * loadFactor.
     */
    public JobManager getOrCreateJobManager(Integer loadFactor, String id) {
        if (Util.isEmpty(id))
            id = "default_job_manager";
        JobManager jobManager = (JobManager) jobManagers.get(id);
        if (jobManager != null) {
            return jobManager;
        }
        Configuration.Builder builder = new Configuration.Builder(getContext());
        Scheduler scheduler = createScheduler();
        builder.id(id);
        // A null scheduler leaves the job queue's default scheduling in place.
        if (scheduler != null) {
            builder.scheduler(scheduler);
        }
        if (loadFactor != null) {
            builder.loadFactor(loadFactor);
        }
        jobManager = new JobManager(builder.build());
        jobManagers.put(id, jobManager);
        return jobManager;
    }

    protected Scheduler createScheduler() {
        // From Lollipop on, the framework JobScheduler wakes the queue through JobService; earlier
        // versions get no scheduler.
        if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.LOLLIPOP))
            return FrameworkJobSchedulerService.createSchedulerFor(getContext(), JobService.class);
        return null;
    }

    protected void onUnhandledError(Throwable th) {
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        Util.setExceptionHandler(
                (th) -> {
                    handleError((Throwable) th);
                }
        );
        try {
            // Installing the default bus throws if one is already installed; that case is ignored
            // so startup continues.
            org.greenrobot.eventbus.EventBus.builder().throwSubscriberException(true).installDefaultEventBus();
        } catch (EventBusException e) {
        }
        instance = this;
        appComponent = new ScopeHolder(this);

        ErrorReporter.setErrorHandler((throwable) -> {
            Util.reportError((Throwable) throwable);
        });
        // Creates the default manager eagerly at startup rather than on first use.
        getJobManager();
        // Log clearing and file migration run off the main thread.
        AppTasks.runInBackground(() -> {
            initBackgroundTasks();
        });
        RemoteConfig.fetch(true).runOn(DialogRx.getScheduler());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // After this, getInstance returns null, and so does getJobManager.
        instance = null;
    }
}
