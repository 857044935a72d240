/*
 * Creates the greenDAO tables and sessions over one database. createAllTables and the constructor
 * list the same three DAOs, so a new table must be added to both and to DaoSession.
 */
package com.android.travelorange.db;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** The schema (version 4) of the app's databases and the sessions on one of them. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to the base class together with the database as the version of this schema.
     */
    public static final int SCHEMA_VERSION = 4;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // CREATE TABLE statements run one after another in this order; with ifNotExists true,
        // tables that already exist are left alone.
        CommunityKindInfoDao.createTable(db, ifNotExists);
        CommunityInfoDao.createTable(db, ifNotExists);
        QuestionAnswerInfoDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CommunityKindInfoDao.class);
        registerDaoClass(CommunityInfoDao.class);
        registerDaoClass(QuestionAnswerInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses session identity scope, so loading the same key twice within
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
