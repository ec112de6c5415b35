/*
 * Stores key-to-address rows and writes them as upserts. It checks for an existing row first,
 * updates it if found and inserts it otherwise. It can list every row and clear the table.
 */
package com.telmevia.adas.db.dao;

import android.content.Context;

import com.telmevia.adas.bean.Geo;
import com.telmevia.adas.db.BaseDbDao;

import java.util.List;

public class GeoDao extends BaseDbDao<Geo> {
    public GeoDao(Context ctx) {
        super(ctx);
    }

    /**
     * The lookup passes the key as a string to findInfo; the whole object is written on a hit.
     */
    public void insertGeo(Geo geo) {
        Geo g = findInfo(geo.getKey() + "");
        if (g != null) {
            update(geo);
        } else {
            insert(geo);
        }
    }

    public void insertGeo(long key, String address) {
        Geo geo = new Geo(key, address);
        insertGeo(geo);
    }

    public List<Geo> findAll() {
        List<Geo> list = findList("SELECT * FROM geo ", null);
        return list;
    }

    public void clear() {
        execSQL("DELETE FROM geo");
    }
}
