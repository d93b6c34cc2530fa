/*
 * Wraps one shared FinalDb handle that stores and queries NewEntity records keyed by user,
 * timestamp and a cmd code. Codes 1–5 are measurements, 6 is steps and 7–9 are sleep stages.
 * Callers get the helper through getInstance, which creates the database on first use. Each query
 * then builds its WHERE clause or raw SQL by joining numeric arguments into a string. Measurement
 * lookups and deletes match an exact timestamp, while step and sleep lookups use time windows
 * relative to a day start. Deletes of step and sleep rows target the same time three days earlier.
 */
package com.braveto.w22.utils;

import android.content.Context;

import com.braveto.w22.constant.NewEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

public class NewDBHelper {
    /**
     * Values stored in the cmd column. getTaskData and the timed delete treat 1–5 as one group,
     * while 6–9 go to the step and sleep queries.
     */
    public static final int CMD_BLOOD = 1;
    public static final int CMD_HR = 2;
    public static final int CMD_BR = 3;
    public static final int CMD_MOOD = 4;
    public static final int CMD_FATIGUE = 5;
    public static final int CMD_STEP = 6;
    public static final int CMD_SLEEP_DEEP = 7;
    public static final int CMD_SLEEP_LIGHT = 8;
    public static final int CMD_SLEEP_WAKE = 9;
    /**
     * Named directly in the raw SQL of getMaxTime and getNewStep, whereas the other queries let
     * FinalDb pick the table from NewEntity.
     */
    private static final String DB_TABLE = "table_user";
    private static NewDBHelper dbHelper;
    /**
     * Static, so every helper instance shares a single database handle.
     */
    private static FinalDb db;

    /**
     * Creates the handle only if none exists yet, so later constructions reuse it whatever context
     * is passed.
     */
    public NewDBHelper(Context mContext) {
        if (db == null) {
            db = FinalDb.create(mContext);
        }
    }

    /**
     * Builds a new helper when either static is null. The constructor reuses an existing handle,
     * so this never opens a second database.
     */
    public static NewDBHelper getInstance(Context mContext) {
        if (dbHelper == null || db == null) {
            dbHelper = new NewDBHelper(mContext);
        }
        return dbHelper;
    }

    public void insert(final NewEntity mEntity) {
        db.save(mEntity);
    }

    /**
     * The argument goes through unchanged as the WHERE clause for NewEntity rows.
     */
    public void delete(final String strWhere) {
        db.deleteByWhere(NewEntity.class, strWhere);
    }

    public List<NewEntity> getALL() {
        List<NewEntity> result = db.findAll(NewEntity.class);
        return result;
    }

    /**
     * Returns the newest time stored for this user and cmd, or 0 when nothing matches or any step
     * fails, since every exception is swallowed. FinalDb returns the aggregate as a string under
     * the literal key max(time), which is then parsed to a long.
     */
    public long getMaxTime(long userId, int CMD) {
        long l = 0;
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("select max(time) from ").append(DB_TABLE)
                    .append(" where ").append("cmd=").append(CMD)
                    .append(" and ").append("userId =").append(userId);
            DbModel dm = db.findDbModelBySQL(sBuffer.toString());
            if ((dm.getDataMap() != null)
                    && (dm.getDataMap().get("max(time)") != null)) {
                l = Long.valueOf((String) dm.getDataMap().get("max(time)"));
            }
        } catch (Exception e) {

        }

        return l;

    }

    /**
     * Joins entries as key=value pairs separated by '&', in the HashMap's iteration order. Entries
     * a=1 and b=2 give a=1&b=2, and an empty map gives an empty string.
     */
    private String get(HashMap<String, Object> params) {
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        Map.Entry<String, Object> param;
        while (iterator.hasNext()) {
            param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        return body;
    }

    /**
     * Reads the value of the latest step row (cmd 6) in the 24 hours from zeroTime; for zeroTime 0
     * the window is [0, 86400000). SQLite fills the bare columns of select * from the row that
     * holds max(time), so value belongs to that newest row.
     */
    public long getNewStep(long userId, long zeroTime) {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("select *,max(time) from ").append(DB_TABLE)
                .append(" where ").append("time >=").append(zeroTime)
                .append(" and ").append("time <")
                .append((zeroTime + 24 * 60 * 60 * 1000L)).append(" and ")
                .append(" cmd=").append(CMD_STEP).append(" and ")
                .append("userId =").append(userId);
        DbModel dm = db.findDbModelBySQL(sBuffer.toString());
        // When no row falls in the window, the aggregate row carries a null value and 0 is
        // returned.
        return ((dm.getDataMap() != null && null != dm
                .getDataMap().get("value")) ? Long.valueOf((String) dm.getDataMap().get(
                "value")) : 0);
    }

    public List<NewEntity> getTaskData(long userId, long time) {
        // Returns every measurement row (cmd 1 to 5) stored for the user at exactly this
        // timestamp.
        StringBuffer Where = new StringBuffer();
        Where.append("time = ").append(time).append(" and ").append("userId =")
                .append(userId).append(" and ").append("cmd in ").append("(")
                .append(CMD_BLOOD + ",").append(CMD_HR + ",")
                .append(CMD_BR + ",")
                .append(CMD_MOOD + ",")
                .append(CMD_FATIGUE).append(")");
        return db.findAllByWhere(NewEntity.class, Where.toString());
    }

    /** 获取zeroTime前4小时到后9小时的睡眠数据 */
    public List<NewEntity> getSleepList(long userId, long zeroTime) {
        StringBuffer sBuffer = new StringBuffer();
        // The window runs from 4 hours before zeroTime (minus 14,400,000 ms) to 9 hours after it
        // (plus 32,400,000 ms). It takes deep, light and wake rows in ascending time, and the
        // order by clause rides along at the end of the WHERE string.
        sBuffer.append("time >=").append(zeroTime - 4 * 60 * 60 * 1000)
                .append(" and ").append("time <")
                .append(zeroTime + 9 * 60 * 60 * 1000).append(" and ")
                .append("userId =").append(userId).append(" and ")
                .append("cmd in ").append("(").append(CMD_SLEEP_DEEP + ",")
                .append(CMD_SLEEP_LIGHT + ",").append(CMD_SLEEP_WAKE)
                .append(")").append(" order by time");
        return db.findAllByWhere(NewEntity.class, sBuffer.toString());
    }

    /**
     * 删除对应时间的测量记录，以及三天前对应时间的睡眠和步数记录
     */
    public void delete(long userId, long time) {
        StringBuffer strWhere = new StringBuffer();
        // The first delete removes the measurement rows (cmd 1–5) at exactly this time.
        strWhere.append("time = ").append(time).append(" and ").append("userId =")
                .append(userId).append(" and ").append("cmd in ").append("(")
                .append(CMD_BLOOD + ",").append(CMD_HR + ",")
                .append(CMD_BR + ",")
                .append(CMD_MOOD + ",").append(CMD_FATIGUE).append(")");
        db.deleteByWhere(NewEntity.class, strWhere.toString());

        // The buffer is cleared and reused for a second delete. That delete removes sleep and step
        // rows whose time is exactly 259,200,000 ms, three days, before the given time.
        strWhere.delete(0, strWhere.length());
        strWhere.append("time =").append(time - 3 * 24 * 60 * 60 * 1000)
                .append(" and ").append("userId =")
                .append(userId).append(" and ").append("cmd in ").append("(")
                .append(CMD_SLEEP_DEEP + ",").append(CMD_SLEEP_LIGHT + ",")
                .append(CMD_SLEEP_WAKE + ",")
                .append(CMD_STEP).append(")");
        db.deleteByWhere(NewEntity.class, strWhere.toString());
    }

    /**
     * 移除userId下所有数据
     */
    public void deleteDB(long userId) {
        StringBuffer strWhere = new StringBuffer();
        strWhere.append("userId =").append(userId);
        db.deleteByWhere(NewEntity.class, strWhere.toString());
    }

    /**
     * Removes every NewEntity row, for all users.
     */
    public void deleteDB() {
        db.deleteAll(NewEntity.class);
    }

}
