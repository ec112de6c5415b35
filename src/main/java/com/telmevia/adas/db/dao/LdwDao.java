/*
 * Stores rows of four x/y point pairs and a state value, each stamped with the insert time. They
 * can be read back by nearest time or in a one-second window, and the table can be cleared.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;

import com.telmevia.adas.bean.Ldw;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class LdwDao extends BaseDbDao<Ldw> {

    public LdwDao(Context ctx) {
        super(ctx);
    }

    /**
     * The timestamp is taken when this call runs, not when the points were produced.
     */
    public void insertLdw(float x1, float y1, float x2, float y2,
                          float x3, float y3, float x4, float y4, int state) {

        Ldw ldw = new Ldw();
        long time = System.currentTimeMillis();
        ldw.setTimestamp(time);
        ldw.setX1(x1);
        ldw.setY1(y1);
        ldw.setX2(x2);
        ldw.setY2(y2);
        ldw.setX3(x3);
        ldw.setY3(y3);
        ldw.setX4(x4);
        ldw.setY4(y4);
        ldw.setLane_state(state);

        insert(ldw);
    }

    public Ldw findNeareastByTime(long time) {
        // Returns the first row the database yields at or after time; the clause has no ORDER BY.
        Ldw ldw = findInfo("TIMESTAMP >= ? LIMIT 1", new String[] {time + ""});
        return ldw;
    }


    /**
     * Both bounds are exclusive: tsMin 5000 covers rows stamped 5001 to 5999.
     */
    public List<Ldw> selectLdw(long tsMin){

        String sql = "SELECT * FROM ldw WHERE TIMESTAMP > ? AND TIMESTAMP < ? ";
        List<Ldw> list = findList(sql, new String[]{tsMin + "", (tsMin + 1000) + ""});
        return  list;
    }

    public void clear() {
        execSQL("DELETE FROM ldw");
    }

}
