/*
 * Maps CommunityInfo entities to the COMMUNITY_INFO table for greenDAO. The Properties ordinals,
 * the CREATE TABLE column order, the bind indexes and the cursor offsets all follow one order,
 * with id first and isFocus last. Adding or moving a column therefore means changing all four
 * together. Writes go through bindValues and DbBinder, reads go through readEntity and DbBinder,
 * and the row id doubles as the entity key.
 */
package com.android.travelorange.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.travelorange.api.resp.CommunityInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The table of communities (CommunityInfo): those of each kind, and the user's followed ones. */
public class CommunityInfoDao extends AbstractDao<CommunityInfo, Long> {

    public static final String TABLENAME = "COMMUNITY_INFO";

    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id, and each ordinal must equal the matching cursor
         * offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Image = new Property(4, String.class, "image", false, "IMAGE");
        public final static Property Sort = new Property(5, Integer.class, "sort", false, "SORT");
        public final static Property FindId = new Property(6, Long.class, "findId", false, "FIND_ID");
        public final static Property ParentContent = new Property(7, String.class, "parentContent", false, "PARENT_CONTENT");
        public final static Property ParentIsDisplay = new Property(8, Integer.class, "parentIsDisplay", false, "PARENT_IS_DISPLAY");
        /**
         * This is the only primitive property and the only NOT NULL column, so it always has a
         * value on both sides.
         */
        public final static Property IsFocus = new Property(9, boolean.class, "isFocus", false, "IS_FOCUS");
    }

    public CommunityInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails when the table already exists.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY, \"TYPE\" INTEGER, \"TITLE\" TEXT, \"ICON\" TEXT, \"IMAGE\" TEXT, "
                + "\"SORT\" INTEGER, \"FIND_ID\" INTEGER, \"PARENT_CONTENT\" TEXT, \"PARENT_IS_DISPLAY\" INTEGER, "
                + "\"IS_FOCUS\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, CommunityInfo entity) {
        // Clearing comes first because DbBinder.bind skips null values. Without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        DbBinder.bind(stmt, 1, entity.getId());
        DbBinder.bind(stmt, 2, entity.getType());
        DbBinder.bind(stmt, 3, entity.getTitle());
        DbBinder.bind(stmt, 4, entity.getIcon());
        DbBinder.bind(stmt, 5, entity.getImage());
        DbBinder.bind(stmt, 6, entity.getSort());
        DbBinder.bind(stmt, 7, entity.getFindId());
        DbBinder.bind(stmt, 8, entity.getParentContent());
        DbBinder.bind(stmt, 9, entity.getParentIsDisplay());
        // Bind indexes are 1-based, one more than the Property ordinal; for example, isFocus has
        // ordinal 9 and binds at 10.
        DbBinder.bind(stmt, 10, entity.isFocus());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CommunityInfo entity) {
        // Wraps the platform statement so both entry points share one binding path.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the row, and a NULL _id gives a
        // null key.
        return DbBinder.readLong(cursor, offset);
    }

    @Override
    public CommunityInfo readEntity(Cursor cursor, int offset) {
        CommunityInfo entity = new CommunityInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommunityInfo entity, int offset) {
        entity.setId(DbBinder.readLong(cursor, offset));
        entity.setType(DbBinder.readInt(cursor, offset + 1));
        entity.setTitle(DbBinder.readString(cursor, offset + 2));
        entity.setIcon(DbBinder.readString(cursor, offset + 3));
        entity.setImage(DbBinder.readString(cursor, offset + 4));
        entity.setSort(DbBinder.readInt(cursor, offset + 5));
        entity.setFindId(DbBinder.readLong(cursor, offset + 6));
        entity.setParentContent(DbBinder.readString(cursor, offset + 7));
        entity.setParentIsDisplay(DbBinder.readInt(cursor, offset + 8));
        // A NULL IS_FOCUS reads back as null, and Boolean.TRUE.equals turns it into false, so the
        // entity always gets a definite flag.
        entity.setFocus(Boolean.TRUE.equals(DbBinder.readBoolean(cursor, offset + 9)));
    }

    @Override
    protected Long updateKeyAfterInsert(CommunityInfo entity, long rowId) {
        // The SQLite row id becomes the entity's id, so an entity inserted with a null id comes
        // back carrying its new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CommunityInfo entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(CommunityInfo entity) {
        // Unlike getKey, this expects a non-null entity; a null id marks the entity as not yet
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
