/*
 * Generic base for table stores that forwards each call to a greenDAO DAO taken from the shared
 * BagDatabaseManager session. Subclasses pick the DAO in assignDao, and every other method
 * delegates unchanged. The InTx variants run their batch as one transaction.
 */
package com.ixletia.db;

import greendao.robot.DaoSession;

import java.util.List;

public abstract class BaseDao<T, K, E extends org.greenrobot.greendao.AbstractDao<T, K>> {
    protected E mDao;
    /**
     * Field initializers run before the constructor body, so the session exists when assignDao is
     * called; this line throws if BagDatabaseManager.install has not run.
     */
    private DaoSession mDaoSession = BagDatabaseManager.getInstance().getDaoSession();

    public BaseDao() {
        mDao = assignDao(mDaoSession);
    }

    public T load(K key) {
        return mDao.load(key);
    }

    public List<T> loadAll() {
        return mDao.loadAll();
    }

    public void insertInTx(Iterable<T> iterable) {
        mDao.insertInTx(iterable);
    }

    public void insertOrReplaceInTx(Iterable<T> iterable) {
        mDao.insertOrReplaceInTx(iterable);
    }

    public long insert(T entity) {
        return mDao.insert(entity);
    }

    public long insertOrReplace(T entity) {
        return mDao.insertOrReplace(entity);
    }

    public List<T> queryRaw(String where, String...selectedValues) {
        return mDao.queryRaw(where, selectedValues);
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    public void delete(T t) {
        mDao.delete(t);
    }

    public void deleteByKey(K key) {
        mDao.deleteByKey(key);
    }

    public void deleteInTx(Iterable<T> iterable) {
        mDao.deleteInTx(iterable);
    }

    public void deleteByKeyInTx(Iterable<K> iterable) {
        mDao.deleteByKeyInTx(iterable);
    }

    public void refresh(T t) {
        mDao.refresh(t);
    }

    public void update(T t) {
        mDao.update(t);
    }

    public void updateInTx(Iterable<T> iterable) {
        mDao.updateInTx(iterable);
    }

    public long count() {
        return mDao.count();
    }

    /**
     * Called from the base constructor, before the subclass's own fields are initialized, so
     * implementations should rely only on the session passed in.
     */
    protected abstract E assignDao(DaoSession daoSession);
}
