/*
 * Keeps one row per recorded file with its start and end times, type, duration and size. It can
 * list files by type, find type-3 rows that overlap a time range, and find the earliest such row.
 * Rows can be deleted by id, by a file time or all at once.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;

import com.telmevia.adas.bean.FileEntity;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class FileDao extends BaseDbDao<FileEntity> {

    public FileDao(Context ctx) {
        super(ctx);
    }

    public void insertFileEntity(long startTime, long endTime, int type, int duration, int size) {
        FileEntity fe = new FileEntity();
        fe.setStart_timestamp(startTime);
        fe.setEnd_timestamp(endTime);
        fe.setType(type);
        fe.setDuration(duration);
        fe.setSize(size);
        insert(fe);
    }

    /**
     * Results come back in ascending start time, oldest first.
     */
    public List<FileEntity> selectByType(int type) {
        String sql = "SELECT * FROM fileentity WHERE TYPE = ? ORDER BY START_TIMESTAMP";
        List<FileEntity> list = findList(sql, new String[] {type + ""});
        return list;
    }

    /**
     * Overlap test: a file matches when it starts before ts_end and ends after ts_start, both
     * strict. For example, a file spanning 100 to 200 matches a query for 150 to 300, because 100
     * < 300 and 200 > 150. The arguments are listed end first to match the order of the
     * placeholders.
     */
    public List<FileEntity> selectVideo(long ts_start, long ts_end) {
        String sql = "SELECT * FROM fileentity WHERE TYPE = 3 AND START_TIMESTAMP < ? AND END_TIMESTAMP > ? ORDER BY START_TIMESTAMP";
        List<FileEntity> list = findList(sql, new String[] {ts_end + "", ts_start + ""});
        return list;
    }

    /**
     * Returns a list holding at most one row, which is empty when no type-3 row exists.
     */
    public List<FileEntity> selectEarliestVideo() {
        String sql = "SELECT * FROM fileentity WHERE TYPE = 3 ORDER BY START_TIMESTAMP LIMIT 1";
        List<FileEntity> list = findList(sql, null);
        return list;
    }

    public void deleteById(int id) {
        String sql = "DELETE FROM fileentity WHERE ID = ?";
        getDbHelper().execSQL(sql, new String[] {id + ""});
    }

    public void deleteByFileTime(long filetime) {
        // look from five minutes and half a second before the file time
        long guessTime = filetime - 300000L - 500;
        // For example, filetime 1,000,000 gives guessTime 699,500. The clause does not filter on
        // type and has no ORDER BY, so it deletes whichever row SQLite returns first from those at
        // or after that time.
        FileEntity fe = findInfo("START_TIMESTAMP >= ? LIMIT 1", new String[] {guessTime + ""});
        if(fe != null) {
            String sql = "DELETE FROM fileentity WHERE ID = ?";
            getDbHelper().execSQL(sql, new String[] {fe.getId() + ""});
        }
    }

    public void clear() {
        execSQL("DELETE FROM fileentity");
    }
}
