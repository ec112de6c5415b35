/*
 * Part of the AMap search stand-ins (com.amap.api.services), which no registry here serves; not an
 * AMap class. The small place list that POI search, geocoding, weather and the location client's
 * city answer from: real places in a dozen Chinese cities with their address, city, the city's
 * adcode, latitude, longitude, and a fixed live weather and temperature (°C) for the city.
 */
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    /** A point further than this from every place is in none of their cities. */
    public static final float CITY_RADIUS_METRES = 60000f;

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final String adCode;
        public final double latitude;
        public final double longitude;
        public final String weather;
        public final String temperature;

        Place(String line) {
            String[] f = line.split("\\|");
            name = f[0];
            address = f[1];
            city = f[2];
            adCode = f[3];
            latitude = Double.parseDouble(f[4]);
            longitude = Double.parseDouble(f[5]);
            weather = f[6];
            temperature = f[7];
        }

        public float distanceTo(double lat, double lon) {
            return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(lat, lon));
        }
    }

    private static final String[] TABLE = {
            "天安门广场|北京市东城区东长安街|北京市|110000|39.903740|116.397827|晴|3",
            "北京首都国际机场|北京市顺义区首都机场路|北京市|110000|40.079857|116.603112|晴|3",
            "外滩|上海市黄浦区中山东一路|上海市|310000|31.240000|121.490000|多云|9",
            "上海虹桥火车站|上海市闵行区申贵路1500号|上海市|310000|31.194300|121.320000|多云|9",
            "广州塔|广州市海珠区阅江西路222号|广州市|440100|23.106400|113.324500|多云|18",
            "深圳北站|深圳市龙华区致远中路28号|深圳市|440300|22.609700|114.029200|晴|20",
            "西湖|杭州市西湖区龙井路1号|杭州市|330100|30.242900|120.148800|小雨|8",
            "天府广场|成都市青羊区人民南路一段86号|成都市|510100|30.657400|104.065800|阴|10",
            "黄鹤楼|武汉市武昌区蛇山西山坡特1号|武汉市|420100|30.544700|114.302600|阴|7",
            "钟楼|西安市碑林区东西南北大街交汇处|西安市|610100|34.260300|108.942600|霾|4",
            "夫子庙|南京市秦淮区贡院街152号|南京市|320100|32.020900|118.788200|多云|6",
            "解放碑|重庆市渝中区民族路177号|重庆市|500000|29.557200|106.577000|雾|11",
            "中央大街|哈尔滨市道里区中央大街|哈尔滨市|230100|45.773200|126.617400|小雪|-15",
    };

    public static final List<Place> ALL;

    static {
        List<Place> all = new ArrayList<>();
        for (String line : TABLE) {
            all.add(new Place(line));
        }
        ALL = Collections.unmodifiableList(all);
    }

    private Places() {
    }

    /** The place nearest the point, or null if none lies within CITY_RADIUS_METRES. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        for (Place p : ALL) {
            if (p.distanceTo(latitude, longitude) <= CITY_RADIUS_METRES
                    && (best == null || p.distanceTo(latitude, longitude) < best.distanceTo(latitude, longitude))) {
                best = p;
            }
        }
        return best;
    }

    /** Whether the place is in the named city ("北京", "北京市" or the adcode "110000"). */
    public static boolean inCity(Place place, String city) {
        String c = city.trim();
        return place.adCode.equals(c) || bare(place.city).equals(bare(c));
    }

    private static String bare(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** The first place of the named city, or null. */
    public static Place firstInCity(String city) {
        for (Place p : ALL) {
            if (inCity(p, city)) {
                return p;
            }
        }
        return null;
    }

    /** The city's name without a trailing 市, as a keyword prefix may give it. */
    public static String bareCity(Place place) {
        return bare(place.city);
    }
}
