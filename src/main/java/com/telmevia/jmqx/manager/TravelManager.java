/*
 * Builds trip summaries from the GPS fixes and alarm events stored in SQLite, works out each
 * trip's distance, average speed and score, looks up start and end addresses through AMap reverse
 * geocoding, and posts pending trips to a server. checkDb runs on one background thread and does
 * five steps in order: close the latest trip, fill in missing distances, reload the trip list,
 * request missing addresses, then queue and post an upload. endTravel runs only the first two
 * steps, on the caller's thread. Addresses are cached in geoMap under a numeric key built from
 * truncated coordinates. The map is filled from the geo table and by geocode callbacks, which also
 * write new entries back to the table. One lazily created instance is shared, and each getInstance
 * call replaces the stored context.
 */
package com.telmevia.jmqx.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.FileEntity;
import com.telmevia.adas.bean.Geo;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.bean.Upload;
import com.telmevia.adas.bean.UploadEvent;
import com.telmevia.adas.bean.UploadGps;
import com.telmevia.adas.bean.UploadInfo;
import com.telmevia.adas.bean.UploadTrack;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.net.client.DefaultResponseHandle;
import com.telmevia.adas.net.client.ResponseEntity;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.net.utils.HttpNetUtil;
import com.telmevia.adas.utils.NetworkUtil;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.ScoreUtil_New;
import com.telmevia.adas.utils.UUIDUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the GeocodeSearch listener, so every asynchronous reverse-geocode request
 * made in dealGeo comes back through onRegeocodeSearched.
 */
public class TravelManager implements GeocodeSearch.OnGeocodeSearchListener {

    private static TravelManager travelManager;
    /**
     * Replaced on every getInstance call. It is used for the network check, preferences and the
     * HTTP post, so those follow the most recent caller's context.
     */
    private static Context mContext;
    private static final String TAG = "TravelManager";

    /**
     * Filled on the checkDb worker thread and handed out live by getTravelList. Copy-on-write lets
     * callers iterate it while the worker clears and refills it.
     */
    private List<Travel> travelList = new CopyOnWriteArrayList<>();
    private List<Travel> noDistanceTravelList = new ArrayList<>();

    /**
     * Read and written both by dealGeo and by geocode callbacks. onRegeocodeSearched also locks
     * the map itself so that its check-then-put pair stays atomic.
     */
    private Map<Long, String> geoMap = Collections.synchronizedMap(new HashMap<>());

    private GeocodeSearch search;

    private TravelManager(Context context) {
        search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(this);
    }

    /**
     * The GeocodeSearch is built only on the first call, so it stays bound to the first context
     * passed in, while mContext tracks the latest one.
     */
    public static TravelManager getInstance(Context context) {
        mContext = context;
        if (travelManager == null) {
            travelManager = new TravelManager(context);
        }
        return travelManager;
    }

    public void checkDb() {
        // The list is cleared on the caller's thread before the worker starts, so getTravelList
        // returns an empty list until the worker's first load.
        travelList.clear();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The first load is replaced at the next reload, after checkLastTravel has
                    // inserted the newest trip and dealNoDistanceTravels has stored distances.
                    // dealGeo and dealUpload then work from the refreshed rows.
                    travelList.addAll(SQLiteFactory.getInstance().getTravelDao().findAll());
                    checkLastTravel();
                    dealNoDistanceTravels();
                    travelList.clear();
                    travelList.addAll(SQLiteFactory.getInstance().getTravelDao().findAll());
                    dealGeo();
                    dealUpload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs synchronously and leaves travelList, addresses and uploads untouched. They change only
     * on the next checkDb.
     */
    public void endTravel() {
        checkLastTravel();
        dealNoDistanceTravels();
    }

    /**
     * Needs a network connection. First it offers every loaded trip to the upload table, keyed by
     * the trip's start time. Then it posts only the first uncompleted row, so each checkDb run
     * sends at most one trip.
     */
    private void dealUpload() {
        if (NetworkUtil.isNetworkConnected(mContext)) {
            Log.e("travel", "travelList=" + travelList.size());
            String userName = (String) SPUtils.get(mContext, "user_name", "");
            if (userName.equals("test")) return;
            if (travelList != null && travelList.size() > 0) {
                // 遍历所有的记录，没有记录就插入
                String deivceId = SystemAPI.instance().getImei();
                for (Travel travel : travelList) {
                    long travelTime = travel.getStartTime();
                    // A fresh UUID is generated for every trip on every run. Whether an existing
                    // row keeps its old id is decided inside insertUpload.
                    String travelId = UUIDUtils.getUUID();
                    SQLiteFactory.getInstance().getUploadDao().insertUpload(travelTime, userName, deivceId, travelId);
                }
            }
            // 再上传
            List<Upload> uploadList = SQLiteFactory.getInstance().getUploadDao().findAllUncompleted();
            Log.e("travel", "uploadList=" + uploadList.size());
            if (uploadList != null && uploadList.size() > 0) {
                Upload upload = uploadList.get(0);
                if (upload == null) return;
                // 上传 通过timestamp 获取travel
                Travel travel = SQLiteFactory.getInstance().getTravelDao().findTravel(upload.getTravel_start_timestamp());
                // upload info
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.setUserId("");
                uploadInfo.setUserName(upload.getUser_name());
                uploadInfo.setTravelId(upload.getTravel_id());
                uploadInfo.setDeviceId(upload.getDevice_id());
                if (travel != null) {
                    uploadInfo.setDistance(travel.getTotalDistance());// m
                    // totalTime is stored in seconds and the server field takes milliseconds, so
                    // 95 s becomes 95000.
                    uploadInfo.setDuration(travel.getTotalTime().intValue() * 1000);// ms
                    uploadInfo.setMaxSpeed(travel.getMaxSpeed());
                    uploadInfo.setAverageSpeed(travel.getAverageSpeed().intValue());
                    uploadInfo.setScore(travel.getTravelScore());
                    uploadInfo.setLdw(travel.getLdw());
                    uploadInfo.setHmw(travel.getHmw());
                    uploadInfo.setTtc(travel.getTtc());
                    uploadInfo.setAccSidle(travel.getAccSidle());
                    uploadInfo.setAccFront(travel.getAccFront());
                    uploadInfo.setAccTurn(travel.getAccTurn());
                    uploadInfo.setOverSpeed(travel.getOverSpeed());
                    // start gps
                    UploadGps start = new UploadGps();
                    start.setTimestamp(travel.getStartTime());
                    start.setLat(travel.getStartLat());
                    start.setLon(travel.getStartLon());
                    uploadInfo.setStart(start);
                    // end gps
                    UploadGps end = new UploadGps();
                    end.setTimestamp(travel.getEndTime());
                    end.setLat(travel.getEndLat());
                    end.setLon(travel.getEndLon());
                    uploadInfo.setEnd(end);
                    // gps list
                    List<UploadTrack> tracks = new ArrayList<>();
                    List<Gps> gpsList = getTravelGpsList(travel.getStartTime());
                    // tracks is attached only when the trip has fixes. With none, the field is
                    // left unset rather than sent as an empty list.
                    if (gpsList != null && gpsList.size() > 0) {
                        for (Gps gps : gpsList) {
                            UploadTrack uploadTrack = new UploadTrack();
                            uploadTrack.setTimestamp(gps.getTimestamp());
                            uploadTrack.setSpeed(gps.getSpeed());
                            uploadTrack.setLat(gps.getLatitude());
                            uploadTrack.setLon(gps.getLongitude());
                            tracks.add(uploadTrack);
                        }
                        uploadInfo.setTracks(tracks);
                    }
                    // events list
                    List<Event> eventList = getTravelEventList(travel.getStartTime());
                    List<UploadEvent> events = new ArrayList<>();
                    if (eventList != null && eventList.size() > 0) {
                        for (Event event : eventList) {
                            UploadEvent uploadEvent = new UploadEvent();
                            uploadEvent.setLon(event.getLongitude());
                            uploadEvent.setLat(event.getLatitude());
                            uploadEvent.setSpeed(event.getSpeed());
                            uploadEvent.setTimestamp(event.getTimestamp());
                            uploadEvent.setEvent(event.getType());
                            events.add(uploadEvent);
                        }
                        uploadInfo.setEvents(events);
                    }
                }
                // The post is asynchronous, so this method returns before either callback runs.
                // Each callback updates the upload row found by the trip's start timestamp:
                // success passes 1 and 0, failure passes -1 and -1.
                HttpNetUtil.postUploadTravel(mContext, new DefaultResponseHandle<ResponseEntity>() {
                    @Override
                    public void doOK(ResponseEntity responseEntity) {
                        super.doOK(responseEntity);
                        Log.e("travel", "postUploadTravel= doOK");

                        SQLiteFactory.getInstance().getUploadDao().updateUpload(upload.getTravel_start_timestamp(), 1, 0);
                    }

                    @Override
                    public void doError(ResponseError error) {
                        super.doError(error);
                        Log.e("travel", "postUploadTravel= doError");
                        SQLiteFactory.getInstance().getUploadDao().updateUpload(upload.getTravel_start_timestamp(), -1, -1);
                    }
                }, JSON.toJSONString(uploadInfo));
            }
        }
    }

    /**
     * Loads cached addresses first, so only coordinates with no stored key trigger a request.
     * Results arrive later in onRegeocodeSearched. Because the map only changes there, several
     * trips sharing an uncached point each send their own request in this loop.
     */
    private void dealGeo() {
        List<Geo> list = SQLiteFactory.getInstance().getGeoDao().findAll();
        if (list != null && list.size() > 0) {
            for (Geo geo : list) {
                geoMap.put(geo.getKey(), geo.getAddress());
            }
        }
        List<Travel> travels = SQLiteFactory.getInstance().getTravelDao().findAll();
        if (travels != null && travels.size() > 0) {
            for (Travel travel : travels) {
                long startKey = getKey(travel.getStartLat(), travel.getStartLon());
                long endKey = getKey(travel.getEndLat(), travel.getEndLon());
                if (!geoMap.containsKey(startKey)) {
                    LatLonPoint latLonPoint = new LatLonPoint(travel.getStartLat(), travel.getStartLon());
                    // Asks for an address within 200 m of the point, with the coordinates given in
                    // AMap's own "autonavi" system.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                    search.getFromLocationAsyn(query);
                }
                if (!geoMap.containsKey(endKey)) {
                    LatLonPoint latLonPoint = new LatLonPoint(travel.getEndLat(), travel.getEndLon());
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                    search.getFromLocationAsyn(query);
                }
            }
        }
    }

    /**
     * Truncates both values toward zero at four decimals and joins their decimal digits into one
     * number. For example, lat 31.23456 and lon 121.47371 give 312345 and 1214737, which become
     * "3123451214737". A negative longitude puts a minus sign mid-string, parseLong throws, and
     * the key falls back to 0.
     */
    private long getKey(double lat, double log) {
        long latL = (long) (lat * 10000);
        long logL = (long) (log * 10000);
        long parseLong = 0;
        try {
            parseLong = Long.parseLong("" + latL + logL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parseLong;
    }

    private void checkLastTravel() {
        // The value from selectLastTravel is passed to the GPS queries to find the first and last
        // fix times and the top speed of the trip that has not yet been closed.
        long last = SQLiteFactory.getInstance().getTravelDao().selectLastTravel();
        long travelStartTime = SQLiteFactory.getInstance().getGpsDao().selectMinTime(last);
        long travelEndTime = SQLiteFactory.getInstance().getGpsDao().selectMaxTime(last);
        int travelMaxSpeed = SQLiteFactory.getInstance().getGpsDao().selectMaxSpeed(last);
        // If the GPS queries return no fixes, both times come back 0 and no trip is inserted.
        if (travelStartTime > 0 && travelEndTime > 0) {
            Gps start = SQLiteFactory.getInstance().getGpsDao().findByTime(travelStartTime);
            Gps end = SQLiteFactory.getInstance().getGpsDao().findByTime(travelEndTime);
            Travel travel = new Travel();
            travel.setStartTime(travelStartTime);
            travel.setEndTime(travelEndTime);
            travel.setMaxSpeed(travelMaxSpeed);
            travel.setStartLat(start.getLatitude());
            travel.setStartLon(start.getLongitude());
            travel.setEndLat(end.getLatitude());
            travel.setEndLon(end.getLongitude());
            // GPS rows and events inside the time range are updated before the counts below. The
            // counts look events up by travelStartTime, the same start time given to updateEvent.
            SQLiteFactory.getInstance().getGpsDao().updateGps(travelStartTime, travelEndTime);
            SQLiteFactory.getInstance().getEventDao().updateEvent(travelStartTime, travelEndTime);

            int ldwL = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, 1);
            int ldwR = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, 2);
            int hmw = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, 3);
            int ttc = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, 5);
            int suddenDown = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, AlarmEventListener.MSG_EVENT_SUDDEN_DOWN);
            int suddenUp = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, AlarmEventListener.MSG_EVENT_SUDDEN_UP);
            int suddenTurn = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, AlarmEventListener.MSG_EVENT_SUDDEN_TURN);
            int overSpeed = SQLiteFactory.getInstance().getEventDao().selectTypecount(travelStartTime, AlarmEventListener.MSG_EVENT_OVER_SPEED);
            // Event types 1 and 2 are added together into one ldw count, and types 3 and 5 become
            // hmw and ttc.
            travel.setLdw(ldwL + ldwR);
            travel.setTtc(ttc);
            travel.setHmw(hmw);
            travel.setAccSidle(suddenDown);
            travel.setAccFront(suddenUp);
            travel.setAccTurn(suddenTurn);
            travel.setOverSpeed(overSpeed);
            SQLiteFactory.getInstance().getTravelDao().insertTravel(travel);
        }
    }

    /**
     * Works on every trip the DAO reports as having no distance. It adds up the straight-line
     * metres between consecutive fixes, then stores distance, duration, average speed and score
     * with insertTravel. A trip whose total stays 0, such as one with a single fix, is skipped and
     * picked up again on the next call.
     */
    private void dealNoDistanceTravels() {
        noDistanceTravelList = SQLiteFactory.getInstance().getTravelDao().findAllNoDistance();
        if (noDistanceTravelList != null && noDistanceTravelList.size() > 0) {
            for (int i = 0; i < noDistanceTravelList.size(); i++) {
                float distanceTotal = 0;
                Travel t = noDistanceTravelList.get(i);
                List<Gps> gpsList = getTravelGpsList(t.getStartTime());
                if (gpsList != null && gpsList.size() > 0) {
                    // The loop stops one short of the end so that each fix is paired with the
                    // next. n fixes give n-1 segments.
                    for (int j = 0; j < gpsList.size() - 1; j++) {
                        Gps g = gpsList.get(j);
                        Gps gNext = gpsList.get(j + 1);
                        LatLng latLng = new LatLng(g.getLatitude(), g.getLongitude());
                        LatLng nextLatLng = new LatLng(gNext.getLatitude(), gNext.getLongitude());
                        float distance = AMapUtils.calculateLineDistance(latLng, nextLatLng);
                        distanceTotal += distance;
                    }
                }
                if (distanceTotal > 0) {
                    long start = t.getStartTime();
                    // Uses integer division, so whole seconds only: 1800999 ms becomes 1800 s.
                    long totalTime = (t.getEndTime() - start) / 1000;
                    float avgSpeed = distanceTotal / totalTime;
                    t.setTotalDistance((int) distanceTotal);
                    // Converts metres per second to km/h and rounds to nearest. For example, 9000
                    // m over 1800 s is 5 m/s, then 18.0 + 0.5, which casts to 18.
                    t.setAverageSpeed((int) (avgSpeed * 3.6f + 0.5f));
                    t.setTotalTime((int) totalTime);
                    t.setTravelScore(ScoreUtil_New.obtianScore((long) distanceTotal, getTravelEventList(start)));
                    SQLiteFactory.getInstance().getTravelDao().insertTravel(t);
                }
            }
        }
    }

    /**
     * Returns the live shared list. Its contents change whenever checkDb runs.
     */
    public List<Travel> getTravelList() {
        return travelList;
    }

    /**
     * Uses the same truncated key as dealGeo, so only points that agree to four decimals match.
     * Returns an empty string, never null, while an address is still unresolved.
     */
    public String getAddress(double lat, double lon) {
        String address = geoMap.get(getKey(lat, lon));
        if (address == null) address = "";
        return address;
    }

    /**
     * Fetches the fixes stored under a trip's start time. dealUpload and dealNoDistanceTravels use
     * this to rebuild the track.
     */
    public List<Gps> getTravelGpsList(long startTime) {
        return SQLiteFactory.getInstance().getGpsDao().findAllByTravelStartTime(startTime);
    }

    public List<Event> getTravelEventList(long startTime) {
        return SQLiteFactory.getInstance().getEventDao().findAllByTravelStartTime(startTime);
    }

    /**
     * Fetches the video file rows recorded between the two given times.
     */
    public List<FileEntity> getTravelVideoFileList(long startTime, long end) {
        return SQLiteFactory.getInstance().getFileDao().selectVideo(startTime, end);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        //地址转经纬度
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is AMap's success code. Any other code, or a result without a formatted address, is
        // dropped, and the point will be requested again on the next dealGeo.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();

                // The key is built from the query's own point, not from the returned address, so
                // it matches the key dealGeo checked before sending the request.
                long key = getKey(result.getRegeocodeQuery().getPoint().getLatitude(),
                        result.getRegeocodeQuery().getPoint().getLongitude());
                // Locking the map makes the check and the put one step. Duplicate answers for the
                // same key keep the first address and insert only one geo row.
                synchronized (geoMap) {
                    if (!geoMap.containsKey(key)) {
                        geoMap.put(key, addressName);
                        SQLiteFactory.getInstance().getGeoDao().insertGeo(key, addressName);
                    }
                }
            }
        }
    }
}
