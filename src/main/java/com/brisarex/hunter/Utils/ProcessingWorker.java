package com.brisarex.hunter.Utils;

import android.content.Context;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Waits an hour, re-registers the device, then enqueues a fresh copy of itself.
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
        // 1000 * 60 * 60 = 3,600,000 ms; the worker thread stays blocked for the whole hour.
        int suspensionTime = (1000*60)*60;
        try {
            Thread.sleep(suspensionTime);
            actualizarInfoUsuario();
        } catch (InterruptedException e) {
            Log.d("PWLOG", "Thread sleep failed...");
            e.printStackTrace();
        }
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
        // that name is replaced rather than duplicated.
        OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(ProcessingWorker.class).build();
        WorkManager.getInstance().enqueueUniqueWork("WorkManagerMain", ExistingWorkPolicy.REPLACE, myWork);

    }
}
