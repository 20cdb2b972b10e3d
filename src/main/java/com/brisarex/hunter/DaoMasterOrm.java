/*
 * Opens hunter.db once at Application start, keeps it in db for every DaoSession to share, and
 * initialises WorkManager by hand with default settings.
 */
package com.brisarex.hunter;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.brisarex.hunter.Utils.MensajeDao;

import data.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * The app's Application: opens the message database and starts WorkManager.
 */
public class DaoMasterOrm extends Application {

    public Database db;

    @Override
    public void onCreate() {
        super.onCreate();
        db = new DatabaseOpenHelper(this, "hunter.db", 1) {
            @Override
            public void onCreate(Database db) {
                // The helper calls this only when the database file is first created, so the table
                // is made once.
                MensajeDao.createTable(db, false);
            }
        }.getWritableDb();
        WorkManager.initialize(this, new Configuration.Builder().build());
    }

    public DaoSession createDaoSession() {
        return new DaoSession(db);
    }
}
