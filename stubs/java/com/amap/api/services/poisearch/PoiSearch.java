/*
 * Stand-in for AMap's PoiSearch (com.amap.api.services.poisearch), which no registry here serves.
 * It searches the place list in com.amap.api.services.core.Places for the keyword in a place's
 * name or address; a keyword may start with a city name ("上海外滩"), which then limits the
 * search to that city. The query's city is preferred, as in the real service: when nothing
 * matches there but places elsewhere do, the answer has no POIs and suggests those cities, unless
 * the keyword named one of them. An empty keyword answers code 1901 (invalid parameter); any other
 * search code 1000. Results come on the main looper.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1; 0 is taken as the first page too. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMS = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final String keyword = query.keyword == null ? "" : query.keyword.trim();
        final List<PoiItem> pois = new ArrayList<>();
        final List<SuggestionCity> suggestions = new ArrayList<>();
        if (!keyword.isEmpty()) {
            search(keyword, pois, suggestions);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (keyword.isEmpty()) {
                    listener.onPoiSearched(null, CODE_INVALID_PARAMS);
                } else {
                    listener.onPoiSearched(new PoiResult(query, pois, suggestions), CODE_SUCCESS);
                }
            }
        });
    }

    private void search(String keyword, List<PoiItem> pois, List<SuggestionCity> suggestions) {
        List<Places.Place> found = new ArrayList<>();
        boolean cityNamed = false;
        for (Places.Place place : Places.ALL) {
            String rest = keyword;
            for (String prefix : new String[]{place.city, Places.bareCity(place)}) {
                if (keyword.startsWith(prefix)) {
                    rest = keyword.substring(prefix.length());
                    break;
                }
            }
            // A keyword that is just a city name finds every place of that city.
            boolean named = rest.length() < keyword.length();
            if ((named && (place.name.contains(rest) || place.address.contains(rest)))
                    || place.name.contains(keyword) || place.address.contains(keyword)) {
                found.add(place);
                cityNamed |= named;
            }
        }
        List<Places.Place> chosen = found;
        String city = query.city == null ? "" : query.city.trim();
        if (!city.isEmpty() && !cityNamed) {
            chosen = new ArrayList<>();
            Set<String> others = new LinkedHashSet<>();
            for (Places.Place place : found) {
                if (Places.inCity(place, city)) {
                    chosen.add(place);
                } else {
                    others.add(place.city);
                }
            }
            if (chosen.isEmpty()) {
                for (String other : others) {
                    suggestions.add(new SuggestionCity(other));
                }
            }
        }
        int first = Math.max(query.pageNum - 1, 0) * query.pageSize;
        for (int i = first; i < chosen.size() && i < first + query.pageSize; i++) {
            Places.Place p = chosen.get(i);
            pois.add(new PoiItem(p.name, new LatLonPoint(p.latitude, p.longitude), p.address));
        }
    }
}
