/*
 * Tracks one upload row per trip start time. The row is created once and later updated with a
 * status, an error code and the time of the update. Rows whose status is not 1 can be listed.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;

import com.telmevia.adas.bean.Upload;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class UploadDao extends BaseDbDao<Upload> {

    public UploadDao(Context ctx) {
        super(ctx);
    }

    /**
     * If a row for travelStartTime already exists, nothing is written, so a second call leaves the
     * earlier user, device and trip ids in place. No status is set here.
     */
    public void insertUpload(long travelStartTime, String user_name, String device_id, String travel_id) {
        Upload upload = new Upload();
        long time = System.currentTimeMillis();

        upload.setTravel_start_timestamp(travelStartTime);
        upload.setUser_name(user_name);
        upload.setDevice_id(device_id);
        upload.setTravel_id(travel_id);
        upload.setUpload_time(time);
        Upload u = findInfo(upload.getTravel_start_timestamp() + "");
        if (u== null) {
            insert(upload);
        }
    }


    /**
     * Also overwrites UPLOAD_TIME with the current time, so that column holds the time of the last
     * status change.
     */
    public void updateUpload(long travelStartTime, int status, int errorCode) {
        long time = System.currentTimeMillis();
        String sql = "UPDATE upload SET UPLOAD_TIME = ? , STATUS = ?, ERROR_CODE = ? WHERE TRAVEL_START_TIMESTAMP = ? ";
        getDbHelper().execSQL(sql, new String[] {time + "", status + "", errorCode + "", travelStartTime + ""});
    }

    /**
     * Returns every row whose status is any value other than 1.
     */
    public List<Upload> findAllUncompleted() {
        String sql = "SELECT * FROM upload WHERE STATUS != 1";
        List<Upload> list = findList(sql, null);
        return list;
    }

    public void clear() {
        execSQL("DELETE FROM upload");
    }

}
