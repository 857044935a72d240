/*
 * Builds one DAO per table for a session, each from its own copy of the master's config with the
 * chosen identity scope. Each DAO is registered under its entity class, so the base session's
 * generic insert, load and query calls find the right one. The getters return these fixed
 * instances for the session's lifetime.
 */
package com.android.travelorange.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The DAOs of one database. */
public class DaoSession extends AbstractDaoSession {

    private final CommunityKindInfoDao communityKindInfoDao;
    private final CommunityInfoDao communityInfoDao;
    private final QuestionAnswerInfoDao questionAnswerInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs) {
        super(db);
        communityKindInfoDao = new CommunityKindInfoDao(config(configs, CommunityKindInfoDao.class, type), this);
        communityInfoDao = new CommunityInfoDao(config(configs, CommunityInfoDao.class, type), this);
        questionAnswerInfoDao = new QuestionAnswerInfoDao(config(configs, QuestionAnswerInfoDao.class, type), this);
        registerDao(CommunityKindInfo.class, communityKindInfoDao);
        // Registered under the API response class, because CommunityInfo in this package is only
        // an alias for it.
        registerDao(com.android.travelorange.api.resp.CommunityInfo.class, communityInfoDao);
        registerDao(QuestionAnswerInfo.class, questionAnswerInfoDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs, Class<? extends AbstractDao<?, ?>> dao, IdentityScopeType type) {
        // The config is cloned so each session gets its own identity scope instead of sharing the
        // master's cache. A DAO class absent from configs makes get return null, and clone then
        // throws.
        DaoConfig config = configs.get(dao).clone();
        config.initIdentityScope(type);
        return config;
    }

    public CommunityKindInfoDao getCommunityKindInfoDao() {
        return communityKindInfoDao;
    }

    public CommunityInfoDao getCommunityInfoDao() {
        return communityInfoDao;
    }

    public QuestionAnswerInfoDao getQuestionAnswerInfoDao() {
        return questionAnswerInfoDao;
    }
}
