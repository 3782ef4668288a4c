/*
 * Built by CustomDaoMaster.newSession, it clones the master's EffectInfoDao config so each session
 * has its own identity scope, then creates an EffectInfoDao and registers it for EffectInfo
 * entities.
 */
package com.zenlanix.cameraplus.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig effectInfoDaoConfig;

    private final EffectInfoDao effectInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        effectInfoDaoConfig = daoConfigMap.get(EffectInfoDao.class).clone();
        effectInfoDaoConfig.initIdentityScope(type);

        effectInfoDao = new EffectInfoDao(effectInfoDaoConfig, this);

        registerDao(EffectInfo.class, effectInfoDao);
    }
    
    public void clear() {
        // Empties only this session's entity cache; the database rows are not touched.
        effectInfoDaoConfig.clearIdentityScope();
    }

    public EffectInfoDao getEffectInfoDao() {
        return effectInfoDao;
    }

}
