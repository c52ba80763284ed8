/*
 * Replaces the drop-everything upgrade: it only creates tables that are still missing, using IF
 * NOT EXISTS, so existing play history rows survive a schema version change.
 */
package com.dortevel.pianku.db;

import android.content.Context;

public class PlayHistoryOpenHelper extends DaoMaster.UpgradingOpenHelper {
    public PlayHistoryOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
