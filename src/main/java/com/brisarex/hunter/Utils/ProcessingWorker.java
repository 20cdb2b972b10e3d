package com.brisarex.hunter.Utils;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Runs an hour after it is enqueued, re-registers the device, then enqueues a fresh copy of itself.
 */
public class ProcessingWorker extends Worker {

    public Context context;

    public AppSession session;

    public ProcessingWorker(Context context, WorkerParameters workerParams) {
        super(context,workerParams);
        initialize(context);

    }

    public final void initialize(Context context) {
        this.context = context;
        session = new AppSession(context);

    }

    @Override
    public ListenableWorker.Result doWork() {
        // The hour is the work's initial delay: WorkManager stops a worker after about ten minutes.
        actualizarInfoUsuario();
        return ListenableWorker.Result.success();
    }
    public final void actualizarInfoUsuario() {
        Log.d("PWLOG", "Processing work actualizarInfoUsuario method...");
        if(session.hasPreference("numeroCelular")&&
                session.hasPreference("userHunter")&&
                session.hasPreference("passHunter")){
            session.registerDevice(context);
        }
        // Enqueued under the unique name "WorkManagerMain" with REPLACE, so earlier work under
        // that name is replaced rather than duplicated; it runs in an hour.
        OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(ProcessingWorker.class).setInitialDelay(1, TimeUnit.HOURS).build();
        WorkManager.getInstance().enqueueUniqueWork("WorkManagerMain", ExistingWorkPolicy.REPLACE, myWork);

    }
}
