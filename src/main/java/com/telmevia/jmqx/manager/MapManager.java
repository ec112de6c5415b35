/*
 * Draws a recorded trip on an AMap: the GPS track as polylines colored by speed band, markers for
 * events, start and end markers, and a camera move that frames the trip. initIcon must run first
 * so that the marker images exist. showGpsRoute clears the map and walks the points once. It emits
 * a polyline each time the speed band changes and one for the final run, then adds markers for
 * known event types and calls zoomToSpan. A current Travel can also be stored in the singleton and
 * read back.
 */
package com.telmevia.jmqx.manager;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;
import com.telmevia.jmqx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图管理
 */

public class MapManager {
    private static MapManager instance=null;
    /**
     * Marker images, null until initIcon loads them.
     */
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    /**
     * Track colors by speed band: jamColor for band 1, lowSpeedColor for band 2 and highSpeedColor
     * for band 3.
     */
    private int highSpeedColor= Color.rgb(36,153,84);
    private int jamColor=Color.rgb(230,60,34);
    private int lowSpeedColor=Color.rgb(255,224,50);
    private BitmapDescriptor fcwIcon;
    private BitmapDescriptor ldwIcon;
    private BitmapDescriptor rangeIcon;
    private BitmapDescriptor slowIcon;
    private BitmapDescriptor addIcon;
    private BitmapDescriptor turnIcon;
    private BitmapDescriptor overIcon;
    /**
     * A trip set and read through the accessors. The drawing methods take their Travel as a
     * parameter instead.
     */
    private Travel currentTravel=null;

    /**
     * Event type codes compared with Event.getType. showGpsRoute draws markers only for left and
     * right lane, head car, range car and the four speed types, so other codes get no marker.
     */
    public static final int MAP_ROAD_LEFT=1;
    public static final int MAP_ROAD_RIGHT=2;
    public static final int MAP_ROAD_RANGE_CAR=3;
    public static final int MAP_ROAD_SLIDE_CAR=4;
    public static final int MAP_ROAD_HEAD_CAR=5;
    public static final int MAP_ROAD_FOLLOW_CAR=6;
    public static final int BLE_CAPTURE_PIC = 10;
    public static final int MANUAL_CAPTURE_PIC = 11;

    public static final int MAP_SPEED_SLOW=111;
    public static final int MAP_SPEED_ADD=112;
    public static final int MAP_SPEED_TURN=113;
    public static final int MAP_SPEED_OVER=114;

    public void setCurrentTravel(Travel currentTravel) {
        this.currentTravel = currentTravel;
    }

    public Travel getCurrentTravel() {
        return currentTravel;
    }

    public static MapManager getInstance(){
        if(instance==null){
            instance=new MapManager();
        }
        return instance;
    }
    private MapManager(){

    }

    /**
     * Loads the marker bitmaps that showGpsRoute and zoomToSpan attach, so call it before drawing
     * a route.
     */
    public void initIcon(){
        startIcon = BitmapDescriptorFactory.fromResource(R.drawable.drive_start_icon);
        endIcon = BitmapDescriptorFactory.fromResource(R.drawable.drive_end_icon);
        ldwIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_speed_road);
        fcwIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_speed_car);
        turnIcon=BitmapDescriptorFactory.fromResource(R.drawable.map_speed_turn);
        overIcon=BitmapDescriptorFactory.fromResource(R.drawable.map_speed_over);
        slowIcon=BitmapDescriptorFactory.fromResource(R.drawable.map_speed_slow);
        addIcon=BitmapDescriptorFactory.fromResource(R.drawable.map_speed_add);
        rangeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_speed_range);
    }

    public void showGpsRoute(AMap aMap, List<Gps> gpsList, List<Event> eventList, Travel detailTravel){
        if(aMap==null){
            return;
        }

        // Clearing first removes the previous route, so each call shows one trip only.
        aMap.clear();
        int speedLev = -1;
        List<LatLng> mStatusPolylines =new ArrayList<>();
        // An empty or null gpsList throws here, and the catch then skips all drawing, including
        // the event markers and the zoom.
        try{
            // Speed is truncated to int before banding, so 20.9 falls in band 1. The first point
            // seeds the current band and the current run.
            speedLev=getSpeedLev(gpsList.get(0).getSpeed().intValue());//存入第一个状态
            LatLng statLat=new LatLng(gpsList.get(0).getLatitude(),gpsList.get(0).getLongitude());
            mStatusPolylines.add(statLat);
            // Each run of points in the same speed band becomes one polyline. statLat holds the
            // point before the current one, so the next run starts one point back and joins the
            // previous line.
            for(int i=1;i<gpsList.size();i++){
                int tmpSpeedLev= getSpeedLev(gpsList.get(i).getSpeed().intValue());
                LatLng tmpLat=new LatLng(gpsList.get(i).getLatitude(),gpsList.get(i).getLongitude());
                // Same band: the run is extended, and it is drawn here only when this is the final
                // point.
                if(tmpSpeedLev==speedLev){
                    mStatusPolylines.add(tmpLat);
                    statLat=tmpLat;
                    if(gpsList.size()-1==i){//最后一个点
                        aMap.addPolyline(new PolylineOptions()//多段路
                                .addAll(mStatusPolylines)
                                .width(14)
                                .color(getSpeedColor(tmpSpeedLev))
                                .zIndex(i + 1)
                                .geodesic(true));
                    }
                }else{
                    // Band change: the old run is closed with the new point and drawn in the old
                    // band's color, then a new run starts from statLat and the new point. For
                    // speeds 10, 15, 30, 35, the bands are 1, 1, 2, 2. At i=2, [p0,p1,p2] is drawn
                    // in jamColor and the run restarts as [p1,p2]. At i=3, [p1,p2,p3] is drawn in
                    // lowSpeedColor at zIndex 4, above the first line's zIndex 3.
                    mStatusPolylines.add(tmpLat);//当前状态
                    aMap.addPolyline(new PolylineOptions()//多段路
                            .addAll(mStatusPolylines)
                            .width(14)
                            .color(getSpeedColor(speedLev))
                            .zIndex(i + 1)
                            .geodesic(true));
                    speedLev=tmpSpeedLev;
                    mStatusPolylines.clear();
                    mStatusPolylines.add(statLat);
                    mStatusPolylines.add(tmpLat);
                }
            }


            // Each marker carries its Event as the attached object, so the Event can be read back
            // from the marker.
            if(eventList!=null&&eventList.size()>0){
                for(int j=0;j<eventList.size();j++){
                    LatLng tmpLonLat=new LatLng(eventList.get(j).getLatitude(),eventList.get(j).getLongitude());
                    if(eventList.get(j).getType()==MAP_ROAD_LEFT||eventList.get(j).getType()==MAP_ROAD_RIGHT){
                        aMap.addMarker(new MarkerOptions().position(tmpLonLat).icon(ldwIcon)).setObject(eventList.get(j));
                    }else if(eventList.get(j).getType()==MAP_ROAD_HEAD_CAR){
                        aMap.addMarker(new MarkerOptions().position(tmpLonLat).icon(fcwIcon)).setObject(eventList.get(j));
                    }else if(eventList.get(j).getType()==MAP_SPEED_SLOW){
                        aMap.addMarker(new MarkerOptions().position(tmpLonLat).icon(slowIcon)).setObject(eventList.get(j));
                    }else if(eventList.get(j).getType()==MAP_SPEED_ADD){
                        aMap.addMarker(new MarkerOptions().position(tmpLonLat).icon(addIcon)).setObject(eventList.get(j));
                    }else if(eventList.get(j).getType()==MAP_SPEED_TURN){
                        aMap.addMarker(new MarkerOptions().position(tmpLonLat).icon(turnIcon)).setObject(eventList.get(j));
                    }else if(eventList.get(j).getType()== MAP_SPEED_OVER){
                        aMap.addMarker(new MarkerOptions().position(tmpLonLat).icon(overIcon)).setObject(eventList.get(j));
                    }else if(eventList.get(j).getType()== MAP_ROAD_RANGE_CAR){
                        aMap.addMarker(new MarkerOptions().position(tmpLonLat).icon(rangeIcon)).setObject(eventList.get(j));
                    }
                }
            }
            // Framing uses the Travel's start and end coordinates, not the GPS points.
            zoomToSpan(aMap,detailTravel);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Up to 20 gives band 1, above 20 up to 40 gives band 2, and above 40 gives band 3. For
     * example, 40 is band 2 and 41 is band 3.
     */
    private int getSpeedLev(double speed){
        if(speed<=20){
            return 1;
        }else if(speed > 20 && speed<=40){
            return 2;
        }else if(speed>40){
            return 3;
        }
        return -1;
    }

    /**
     * Maps a band to its color. Any other band returns -1 as the color value.
     */
    private int getSpeedColor(int speedLev){
        if(speedLev==1){
            return jamColor;
        }else if(speedLev==2){
            return lowSpeedColor;
        }else if(speedLev==3){
            return highSpeedColor;
        }
        return -1;
    }

    /**
     * Adds the start and end markers and animates the camera to the box holding both, with 300 px
     * padding. A null travel throws and is caught, which leaves the route without these markers or
     * the zoom.
     */
    private void zoomToSpan(AMap aMap, Travel travel) {
        try {
            if (aMap != null) {
                LatLng startLatLng = new LatLng(travel.getStartLat(), travel.getStartLon());
                LatLng endLatLng = new LatLng(travel.getEndLat(), travel.getEndLon());
                LatLngBounds.Builder b = LatLngBounds.builder();
                b.include(startLatLng);
                b.include(endLatLng);
                aMap.addMarker(new MarkerOptions().position(startLatLng).icon(startIcon));
                aMap.addMarker(new MarkerOptions().position(endLatLng).icon(endIcon));
                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 300));
            }
        }catch(Throwable e){
            e.printStackTrace();
        }

    }

}
