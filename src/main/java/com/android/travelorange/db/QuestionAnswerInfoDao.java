/*
 * Maps QuestionAnswerInfo objects to and from the QUESTION_ANSWER_INFO table through greenDAO.
 * Writes go through bindValues, reads through readEntity, and both walk the columns in the order
 * the Properties indices give. The platform-statement overload wraps its statement and hands it to
 * the same binding method. Inserts leave the id to the table's autoincrement and copy the new row
 * id back into the entity.
 */
package com.android.travelorange.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** The table of QuestionAnswerInfo. */
public class QuestionAnswerInfoDao extends AbstractDao<QuestionAnswerInfo, Long> {

    public static final String TABLENAME = "QUESTION_ANSWER_INFO";

    public static class Properties {
        /**
         * Each index is the column's position in the row, so a cursor read uses offset plus the
         * index, and a bind uses the index plus one (Results, index 4, binds at 5).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property QuestionId = new Property(1, Long.class, "questionId", false, "QUESTION_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property AnswerResult = new Property(3, Boolean.class, "answerResult", false, "ANSWER_RESULT");
        public final static Property Results = new Property(4, String.class, "results", false, "RESULTS");
        public final static Property IsUpdate = new Property(5, boolean.class, "isUpdate", false, "IS_UPDATE");
    }

    public QuestionAnswerInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does not fail.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"QUESTION_ID\" INTEGER, \"TYPE\" INTEGER, "
                + "\"ANSWER_RESULT\" INTEGER, \"RESULTS\" TEXT, \"IS_UPDATE\" INTEGER NOT NULL);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, QuestionAnswerInfo entity) {
        // The statement is reused from one entity to the next, so values left from the previous
        // bind are cleared first.
        stmt.clearBindings();
        DbBinder.bind(stmt, 1, entity.getId());
        DbBinder.bind(stmt, 2, entity.getQuestionId());
        DbBinder.bind(stmt, 3, entity.getType());
        DbBinder.bind(stmt, 4, entity.getAnswerResult());
        DbBinder.bind(stmt, 5, entity.getResults());
        DbBinder.bind(stmt, 6, entity.getIsUpdate());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionAnswerInfo entity) {
        // The wrapper lets both statement kinds share one column mapping.
        bindValues(new org.greenrobot.greendao.database.StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return DbBinder.readLong(cursor, offset);
    }

    @Override
    public QuestionAnswerInfo readEntity(Cursor cursor, int offset) {
        QuestionAnswerInfo entity = new QuestionAnswerInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QuestionAnswerInfo entity, int offset) {
        entity.setId(DbBinder.readLong(cursor, offset));
        entity.setQuestionId(DbBinder.readLong(cursor, offset + 1));
        entity.setType(DbBinder.readInt(cursor, offset + 2));
        entity.setAnswerResult(DbBinder.readBoolean(cursor, offset + 3));
        entity.setResults(DbBinder.readString(cursor, offset + 4));
        // Boolean.TRUE.equals turns anything but a true result, including null, into false,
        // because the field is a primitive.
        entity.setIsUpdate(Boolean.TRUE.equals(DbBinder.readBoolean(cursor, offset + 5)));
    }

    @Override
    protected Long updateKeyAfterInsert(QuestionAnswerInfo entity, long rowId) {
        // Keeps the entity's key equal to the row id the database assigned, so later updates and
        // deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(QuestionAnswerInfo entity) {
        // A null entity gives a null key instead of throwing.
        return entity == null ? null : entity.getId();
    }

    @Override
    public boolean hasKey(QuestionAnswerInfo entity) {
        // A null id marks an entity that has not yet been inserted.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
