/*
 * Builds one PlayHistoryDao per session and registers it under the PlayHistory class, so the
 * session's generic entity methods route that type to this DAO.
 */
package com.dortevel.pianku.db;

import com.dortevel.pianku.bean.PlayHistory;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig playHistoryDaoConfig;

    private final PlayHistoryDao playHistoryDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so that the identity scope set next belongs to this session alone and the
        // master's shared config stays unchanged.
        playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        playHistoryDaoConfig.initIdentityScope(type);

        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);

        registerDao(PlayHistory.class, playHistoryDao);
    }
    
    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

}
