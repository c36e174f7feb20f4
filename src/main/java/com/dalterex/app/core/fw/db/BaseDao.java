package com.dalterex.app.core.fw.db;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * Common calls of the *DaoPlus wrappers; each subclass sets dao from DalterexSDK.daoSession in its
 * constructor.
 */
public abstract class BaseDao<T> {

    protected AbstractDao<T, Long> dao;

    /**
     * 插入一条记录，返回新的行id
     */
    public long insert(T entity) {
        return dao.insert(entity);
    }

    /**
     * 有id则更新，否则插入
     */
    public void save(T entity) {
        dao.save(entity);
    }

    /**
     * 根据id删除
     */
    public void delete(Long id) {
        dao.deleteByKey(id);
    }

    public List<T> findAll() {
        return dao.loadAll();
    }

    public long count() {
        return dao.count();
    }
}
