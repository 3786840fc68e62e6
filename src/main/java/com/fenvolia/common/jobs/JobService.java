package com.fenvolia.common.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.fenvolia.common.CommonApplication;

/**
 * Lets the framework job scheduler wake the app's default job manager.
 */
public class JobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return CommonApplication.getJobManager();
    }
}
