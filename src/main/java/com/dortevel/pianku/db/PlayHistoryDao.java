/*
 * Maps PlayHistory objects to the PLAY_HISTORY table, keyed by their link string, with duration
 * and total stored as non-null integers. greenDAO calls bindValues to fill insert and update
 * statements, and readKey or readEntity to build keys and objects from cursor rows. Here offset is
 * the index of this entity's first column in the row. The column order link, duration, total is
 * shared by Properties, the CREATE TABLE text, binding and reading, so all of them must change
 * together.
 */
package com.dortevel.pianku.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dortevel.pianku.bean.PlayHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class PlayHistoryDao extends AbstractDao<PlayHistory, String> {

        public static final String TABLENAME = "PLAY_HISTORY";

        /**
         * Properties of entity PlayHistory.<br/>
         * Can be used for QueryBuilder and for referencing column names.
         */
        public static class Properties {
            /**
             * Arguments are ordinal, Java type, field name, primary-key flag and column name; only
             * Link is the primary key.
             */
            public final static Property Link = new Property(0, String.class, "link", true, "LINK");
            public final static Property Duration = new Property(1, long.class, "duration", false, "DURATION");
            public final static Property Total = new Property(2, long.class, "total", false, "TOTAL");
        }


        public PlayHistoryDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
            super(config, daoSession);
        }

        /**
         * Creates the underlying database table.
         */
        public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
            // With ifNotExists true the statement does nothing on a database that already has the
            // table.
            String constraint = ifNotExists? "IF NOT EXISTS ": "";
            db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY\" (" + //
                    "\"LINK\" TEXT PRIMARY KEY NOT NULL ," + // 0: link
                    "\"DURATION\" INTEGER NOT NULL ," + // 1: duration
                    "\"TOTAL\" INTEGER NOT NULL );"); // 2: total
        }

        /**
         * Drops the underlying database table.
         */
        public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
            String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY\"";
            db.execSQL(sql);
        }

        /** @inheritdoc */
        @Override
        protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, PlayHistory entity) {
            // Clears values left from the previous entity when a compiled statement is reused.
            stmt.clearBindings();
 
            String link = entity.getLink();
            // A null link stays unbound, and after clearBindings an unbound parameter is NULL. The
            // NOT NULL primary key column rejects NULL, so only entities with a link can be saved.
            if (link != null) {
                stmt.bindString(1, link);
            }
            // Statement parameters are 1-based, so ordinal 1 (duration) binds at index 2 and
            // ordinal 2 (total) binds at index 3.
            stmt.bindLong(2, entity.getDuration());
            stmt.bindLong(3, entity.getTotal());
        }

        /** @inheritdoc */
        @Override
        protected final void bindValues(SQLiteStatement stmt, PlayHistory entity) {
            stmt.clearBindings();
 
            String link = entity.getLink();
            if (link != null) {
                stmt.bindString(1, link);
            }
            stmt.bindLong(2, entity.getDuration());
            stmt.bindLong(3, entity.getTotal());
        }

        /** @inheritdoc */
        @Override
        public String readKey(Cursor cursor, int offset) {
            return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        }    

        /** @inheritdoc */
        @Override
        public PlayHistory readEntity(Cursor cursor, int offset) {
            // Reads columns offset+0 to offset+2; for example, with offset 4 the link comes from
            // column 4 and total from column 6.
            PlayHistory entity = new PlayHistory( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // link
                cursor.getLong(offset + 1), // duration
                cursor.getLong(offset + 2) // total
            );
            return entity;
        }

        /** @inheritdoc */
        @Override
        public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
            // Overwrites every field of an existing object in place instead of creating a new one.
            entity.setLink(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
            entity.setDuration(cursor.getLong(offset + 1));
            entity.setTotal(cursor.getLong(offset + 2));
        }
        
        /** @inheritdoc */
        @Override
        protected final String updateKeyAfterInsert(PlayHistory entity, long rowId) {
            // The SQLite rowId is ignored because the key is the link string, which is already
            // known before the insert.
            return entity.getLink();
        }
        
        /** @inheritdoc */
        @Override
        public String getKey(PlayHistory entity) {
            if(entity != null) {
                return entity.getLink();
            } else {
                return null;
            }
        }

        /** @inheritdoc */
        @Override
        public boolean hasKey(PlayHistory entity) {
            return entity.getLink() != null;
        }

        /** @inheritdoc */
        @Override
        protected final boolean isEntityUpdateable() {
            return true;
        }


}
