/*
 * Maps CommunityKindInfo to the COMMUNITY_KIND_INFO table for greenDAO. Its five columns, id
 * first, appear in the same order in Properties, CREATE TABLE, bindValues and readEntity, so any
 * change must be made in all of them. Values pass through DbBinder in both directions, and the row
 * id serves as the key.
 */
package com.android.travelorange.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The table of CommunityKindInfo. */
public class CommunityKindInfoDao extends AbstractDao<CommunityKindInfo, Long> {

    public static final String TABLENAME = "COMMUNITY_KIND_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Comment = new Property(3, String.class, "comment", false, "COMMENT");
        public final static Property IsDisplay = new Property(4, Integer.class, "isDisplay", false, "IS_DISPLAY");
    }

    public CommunityKindInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Every column except _id may hold NULL, which is why the entity's fields are all boxed
        // types.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY, \"TYPE\" INTEGER, \"CONTENT\" TEXT, \"COMMENT\" TEXT, \"IS_DISPLAY\" INTEGER);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CommunityKindInfo entity) {
        // Cleared because DbBinder.bind leaves a null value unbound; this makes such columns NULL
        // rather than keeping the previous row's value.
        stmt.clearBindings();
        DbBinder.bind(stmt, 1, entity.getId());
        DbBinder.bind(stmt, 2, entity.getType());
        DbBinder.bind(stmt, 3, entity.getContent());
        DbBinder.bind(stmt, 4, entity.getComment());
        // Bind index 5 pairs with ordinal 4 and with cursor offset plus 4 in readEntity.
        DbBinder.bind(stmt, 5, entity.getIsDisplay());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CommunityKindInfo entity) {
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return DbBinder.readLong(cursor, offset);
    }

    @Override
    public CommunityKindInfo readEntity(Cursor cursor, int offset) {
        CommunityKindInfo entity = new CommunityKindInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommunityKindInfo entity, int offset) {
        // offset is where this entity's columns start in the cursor row, so each column is read at
        // offset plus its ordinal.
        entity.setId(DbBinder.readLong(cursor, offset));
        entity.setType(DbBinder.readInt(cursor, offset + 1));
        entity.setContent(DbBinder.readString(cursor, offset + 2));
        entity.setComment(DbBinder.readString(cursor, offset + 3));
        entity.setIsDisplay(DbBinder.readInt(cursor, offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(CommunityKindInfo entity, long rowId) {
        // The inserted row id becomes the entity's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommunityKindInfo entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(CommunityKindInfo entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
