/*
 * Opens an xUtils database named after the current login id and reads and writes FeedbackVo rows
 * in it. Each DbException is printed and turned into a null list, a 0 id or a skipped save.
 */
package com.seltanor.happysignature.dao;

import com.seltanor.happysignature.bean.FeedbackVo;
import com.seltanor.happysignature.utils.LoginUtil;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.List;

/**
 * Local feedback store (xUtils DbManager), one database per logged-in consumer.
 */
public class FeedbackDAO {

    private DbManager db;

    /**
     * The name is fixed at construction: consumer 42 gives feedback_42.db, so a DAO built before a
     * login change keeps using the earlier consumer's file.
     */
    public FeedbackDAO() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("feedback_" + LoginUtil.getCidForLong(x.app()) + ".db").setDbVersion(1));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //按 id 升序；表不存在或出错时返回 null
    public <T> List<T> getList(Class<T> clazz) {
        try {
            return db.selector(clazz).orderBy("id").findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    //没有记录时返回 0
    public long getMaxId() {
        try {
            // Sorting by id in descending order and taking the first row gives the largest id.
            FeedbackVo feedback = db.selector(FeedbackVo.class).orderBy("id", true).findFirst();
            if (feedback != null) {
                return feedback.getId();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //按 id 新增或更新
    public void save(FeedbackVo feedback) {
        try {
            db.saveOrUpdate(feedback);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
