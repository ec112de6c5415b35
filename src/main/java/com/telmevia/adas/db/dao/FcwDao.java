/*
 * Stores rows of x, y, w, h and a sec value, each stamped with the insert time. It reads them back
 * in one-second windows and can clear the whole table.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;

import com.telmevia.adas.bean.Fcw;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class FcwDao extends BaseDbDao<Fcw>{

    public FcwDao(Context ctx) {
        super(ctx);
    }

    public void insertFcw(float x ,float y , int w, int h, float sec){

        Fcw f = new Fcw();
        long time = System.currentTimeMillis();
        f.setTimestamp(time);
        f.setX(x);
        f.setY(y);
        f.setW(w);
        f.setH(h);
        f.setSec(sec);

        insert(f);
    }



    /**
     * Both bounds are exclusive: tsMin 5000 returns rows stamped 5001 to 5999, so a row at exactly
     * tsMin is never included.
     */
    public List<Fcw> selectFcw( long tsMin){

        String sql = "SELECT * FROM fcw WHERE TIMESTAMP > ? AND TIMESTAMP < ? ";
        List<Fcw> list = findList(sql, new String[]{tsMin + "", (tsMin + 1000) + ""});
        return  list;
    }

    public void clear() {
        execSQL("DELETE FROM fcw");
    }
}
