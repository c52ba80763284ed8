/*
 * Wraps the application context in a static singleton that init sets. getInstance, getContext and
 * getAppContext all return that same object, and all three return null before init runs. The
 * history database is opened lazily, and one session is reused afterwards.
 */
package com.dortevel.pianku.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.dortevel.pianku.db.DaoMaster;
import com.dortevel.pianku.db.DaoSession;
import com.dortevel.pianku.db.PlayHistoryDao;
import com.dortevel.pianku.db.PlayHistoryOpenHelper;

/**
 * The application context, reachable from anywhere once PkApplication has called init. Its
 * play-history database is opened on first use.
 */
public class AppContext extends ContextWrapper {
    private static AppContext instance;
    private DaoSession daoSession;

    private AppContext(Context base) {
        super(base);
    }

    public static void init(Context context) {
        // Taking getApplicationContext means a static reference never keeps an Activity alive,
        // even when init is passed one.
        instance = new AppContext(context.getApplicationContext());
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public PlayHistoryDao getHistoryDao() {
        // The first call opens play_history.db through PlayHistoryOpenHelper and keeps the new
        // session; later calls return the DAO from that same session.
        if (daoSession == null) {
            daoSession = new DaoMaster(new PlayHistoryOpenHelper(this, "play_history.db").getWritableDb()).newSession();
        }
        return daoSession.getPlayHistoryDao();
    }
}
