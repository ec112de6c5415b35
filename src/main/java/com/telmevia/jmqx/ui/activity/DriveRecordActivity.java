/*
 * Shows the driving history screen: a map, a seven-day score histogram with total distance and
 * time, and a list of trips. The row under the current scroll offset is highlighted, and its
 * route, endpoints and event counts are drawn on the map. onCreate sets up the map and calls
 * initView, which wires the buttons, fills the shared trip list through getData and attaches
 * DRAdapter. Scroll and click callbacks update selectPosition and post to the handler, which
 * redraws the list. The adapter's row binding then loads the selected trip onto the map, but only
 * once scrolling has stopped and the selection has changed. The MapView is forwarded each
 * lifecycle callback.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.DensityUtils;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.TimeDisUtil;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.view.HistogramView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.manager.MapManager;
import com.telmevia.jmqx.manager.TravelManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DriveRecordActivity extends CenterTitleActivity {
    private MapView mapView;
    private AMap aMap;
    private TextView emptyTv;
    private TextView totalDisTv, totalTimeTv;
    private HistogramView histogramView;
    private RelativeLayout chartRl;
    private ListView lv;
    private DRAdapter drAdapter;
    /**
     * Shared trip list: getData fills it once, the adapter reads it by position, and the detail
     * button checks it before opening the video screen.
     */
    private List<Travel> list = new ArrayList<>();
    /**
     * Index of the highlighted row, recomputed from the scroll offset in onScroll; it starts at 0
     * so the first row is highlighted before any scrolling.
     */
    private int selectPosition = 0;
    /**
     * Row whose trip was last drawn on the map; starting at -1 lets the first idle bind of row 0
     * load its trip.
     */
    private int selectLastPosition = -1;
    /**
     * True while the list is idle; row binding touches the map only when this is true.
     */
    private boolean listScrollStop = true;
    private TextView startTv, endTv, amapLdwTv, amapFcwTv, amapAddTv, amapSlowTv, amapTurnTv, amapOverTv, amapRangeTv;
    /**
     * Any message just refreshes the adapter, which re-runs getView for visible rows and with it
     * the highlight and map logic in loadDate.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            drAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_record;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCenterTitle(getString(R.string.drive_history_title));

        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs the saved state before getMap, and each later lifecycle callback below
        // forwards to it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Runs after aMap is set because binding the list rows can animate the map camera.
        initView();
        DirectSensorManager.getInstance().setCurrentAct(this);
        InAppMessageManager inAppMessageManager = InAppMessageManager.getInstance(this);
        // Requests the in-app card message tagged "history"; its close callback does nothing.
        inAppMessageManager.showCardMessage(this, "history", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onClose() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Fetches the map object again after resume so aMap refers to the current map.
        aMap = mapView.getMap();

        MapManager.getInstance().initIcon();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(mContext, "HistoryList");
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        TravelManager.getInstance(this).endTravel();
        mapView.onDestroy();
        aMap = null;
    }

    @Override
    public void onBackButtonClick(View view) {
        finish();
    }

    private void initView() {
        emptyTv = (TextView) loadView(R.id.drive_record_empty_tv);
        totalDisTv = (TextView) loadView(R.id.dr_total_dis_value_tv);
        totalTimeTv = (TextView) loadView(R.id.dr_total_time_value_tv);
        histogramView = (HistogramView) loadView(R.id.histogram_view);
        chartRl = (RelativeLayout) loadView(R.id.drive_record_chart_rl);
        ImageView toDetail = (ImageView) loadView(R.id.to_detail);
        int currentLevel = (int) SPUtils.get(this, "user_level", 0);
        int value = GloableConfig.getInstance().getUserLevel();
        toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the video screen only when at least one trip was loaded.
                if (list != null && list.size() > 0) {
                    startActivity(DriveRecordVideo2Activity.class);
                    Toolkits.MobclickAgentEvent(mContext, "HistoryList", "Video");
                }
            }
        });
        ImageView toChart = (ImageView) loadView(R.id.to_chart);
        toChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "HistoryList", "Statistics");
                MobclickAgent.onEvent(mContext, "Statistics");
                // Shows the chart panel over the list; the chart_to_list button hides it again.
                chartRl.setVisibility(View.VISIBLE);
            }
        });
        ImageView chart2List = (ImageView) loadView(R.id.chart_to_list);
        chart2List.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "HistoryList", "List");
                chartRl.setVisibility(View.GONE);
            }
        });
        // emptyTv, histogramView and the total views are already loaded here, and getData must run
        // first because it sets them. It also fills list before the adapter is created.
        getData();
        startTv = (TextView) loadView(R.id.drive_record_start_point_tv);
        endTv = (TextView) loadView(R.id.drive_record_end_point_tv);
        lv = (ListView) loadView(R.id.list_view);
        drAdapter = new DRAdapter();
        lv.setAdapter(drAdapter);
        // Footer rows get id -1 from the wrapping adapter, which the item click listener checks
        // for.
        lv.addFooterView(getLayoutInflater().inflate(R.layout.layout_gallery_footer, null));
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动停止
                if (scrollState == SCROLL_STATE_IDLE) {
                    // On becoming idle, this redraw is the one that lets loadDate load the
                    // selected trip onto the map.
                    listScrollStop = true;
                    handler.sendEmptyMessage(0);
                } else {
                    listScrollStop = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no trips there is no row to select.
                if (drAdapter == null || drAdapter.getCount() == 0) return;
                int scrollY = getScrollY(firstVisibleItem);
                // Rows are assumed to be spaced half of 80dp apart. At density 2 the step is 160/2
                // = 80px, so a scroll offset of 270px selects row 270/80 = 3.
                selectPosition = scrollY / (DensityUtils.dp2px(mContext, 80) / 2);
                // While moving, each scroll event redraws so the highlight follows, but loadDate
                // skips the map because listScrollStop is false.
                if (listScrollStop == false) {
                    handler.sendEmptyMessage(0);
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on the footer.
                if (id == -1) return;
                // Item ids equal positions, so this scrolls the tapped row to the top before the
                // redraw.
                lv.setSelection((int) id);
                handler.sendEmptyMessage(0);
            }
        });

        amapLdwTv = (TextView) loadView(R.id.amap_detail_road_tv);
        amapFcwTv = (TextView) loadView(R.id.amap_detail_car_tv);
        amapAddTv = (TextView) loadView(R.id.amap_detail_add_tv);
        amapSlowTv = (TextView) loadView(R.id.amap_detail_slow_tv);
        amapTurnTv = (TextView) loadView(R.id.amap_detail_turn_tv);
        amapOverTv = (TextView) loadView(R.id.amap_detail_over_tv);
        amapRangeTv = (TextView) loadView(R.id.amap_detail_range_tv);
    }

    /**
     * Estimates the pixels scrolled from the top as the first child's hidden height plus one row
     * step per row above it. It returns 0 when the list has no children.
     */
    private int getScrollY(int firstVisiblePosition) {
        int scrollY = 0;
        View c = lv.getChildAt(0);
        if (c != null) {
            int top = c.getTop();
            // Forces the offset to at least 10px. For example, a top of -5 or 0 becomes -10, so
            // with first visible row 3 and an 80px step the result is 10 + 240 = 250.
            if (-top < 10) {
                top = -10;
            }
            scrollY = -top + DensityUtils.dp2px(mContext, 80) / 2 * firstVisiblePosition;
        }
        return scrollY;
    }

    private void getData() {
        // Insertion order keeps the keys oldest to today, so key order matches the histogram bar
        // indices 0 to 6.
        LinkedHashMap<String, List<Travel>> tMap = new LinkedHashMap<>();
        int[] weightList = new int[7];
        String[] nameList = new String[7];
        // Bar 6 has a fixed label for today; bars 0 to 5 get the weekday labels for six days ago
        // down to one day ago.
        nameList[6] = "今天";
        weightList[6] = 0;
        for (int i = 0; i < 6; i++) {
            weightList[i] = 0;
            nameList[i] = DateUtils.getPastDateWeek(6 - i);
            String date = DateUtils.getPastDate(6 - i);
            tMap.put(date, new ArrayList<>());
        }
        // Today's key is added last, matching bar index 6.
        tMap.put(DateUtils.getPastDate(0), new ArrayList<>());
        int totalDis = 0;
        int totalTime = 0;
        // Appends the stored trips; getData runs once from initView, so each trip appears once.
        list.addAll(TravelManager.getInstance(mContext).getTravelList());
        if (list != null && list.size() > 0) {
            for (Travel travel : list) {
                totalTime += travel.getTotalTime();
                totalDis += travel.getTotalDistance();
                // Trips are bucketed by their start day. Only trips whose formatted date matches
                // one of the seven keys reach the histogram, but every trip counts toward the
                // totals.
                String date = DateUtils.millisecondToYMDDate(travel.getStartTime());
                if (tMap.containsKey(date)) {
                    // This local list shadows the field and holds one day's bucket.
                    List<Travel> list = tMap.get(date);
                    list.add(travel);
                }
            }
        } else {
            emptyTv.setVisibility(View.VISIBLE);
        }
        // Walks the keys in insertion order so bucket i fills bar i.
        int index = 0;
        for (String s : tMap.keySet()) {
            List<Travel> list = tMap.get(s);
            if (list != null && list.size() > 0) {
                int sum = 0;
                for (Travel travel : list) {
                    sum += travel.getTravelScore();
                }
                // Integer average, so scores 80 and 85 give 165 / 2 = 82; days without trips keep
                // 0.
                weightList[index] = sum / list.size();
            }
            index++;
        }

        histogramView.setBarWeight(nameList, weightList);
        // Time is divided by 3600 and shown with one decimal, so 5400 gives "1.5". Distance is
        // divided by 1000, so 12345 gives "12.3".
        totalTimeTv.setText("" + new DecimalFormat("0.0").format(totalTime / 3600.0));
        totalDisTv.setText("" + new DecimalFormat("0.0").format(totalDis / 1000.0));
    }

    /**
     * Adapter over the shared list that uses each row's position as its id.
     */
    class DRAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Travel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored on a recycled row so its child views are looked up only
            // once.
            ViewHolder vh;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_drive_record_list_item, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // loadDate does all the binding, including the map updates for the selected row.
            loadDate(vh, position);
            return convertView;
        }

        /**
         * Sets every field on each bind because rows are recycled: the default icons and visible
         * line are set first, so a row that was highlighted before loses its blue icons.
         */
        public void loadDate(ViewHolder vh, int position) {
            Travel travel = getItem(position);
            if (travel != null) {
                vh.start.setText(DateUtils.millisecondToMDDate(travel.getStartTime()));
                vh.startHm.setText(DateUtils.millisecondToHMDate(travel.getStartTime()));
                // Distance is shown in km with one decimal, using the same /1000 scale as the
                // total.
                vh.dis.setText(new DecimalFormat("0.0").format(travel.getTotalDistance() / 1000.0) + "km");
                vh.time.setText(TimeDisUtil.getRestTimeEN(travel.getTotalTime()));
                vh.score.setText(travel.getTravelScore() + "");
                vh.line.setVisibility(View.VISIBLE);
                vh.dis.setCompoundDrawables(ImageUtils.resToDrawable(mContext, R.drawable.drive_record_item_location_icon), null, null, null);
                vh.time.setCompoundDrawables(ImageUtils.resToDrawable(mContext, R.drawable.drive_record_item_time_icon), null, null, null);
                // The first row never shows its connector line.
                if (position == 0) {
                    vh.line.setVisibility(View.GONE);
                }
                //滑动到哪一个将其点亮
                if (selectPosition == position) {
                    // The selected row gets blue icons and no shade.
                    vh.dis.setCompoundDrawables(ImageUtils.resToDrawable(mContext, R.drawable.drive_record_item_location_icon_blue), null, null, null);
                    vh.time.setCompoundDrawables(ImageUtils.resToDrawable(mContext, R.drawable.drive_record_item_time_icon_blue), null, null, null);
                    vh.shade.setVisibility(View.GONE);
                    // Loads the trip only when idle and when the selection differs from the last
                    // loaded one. Redraws during scrolling, or repeat binds of the same row,
                    // therefore don't re-query or re-animate the map.
                    if (listScrollStop && selectLastPosition != selectPosition) {
                        selectLastPosition = selectPosition;
                        // GPS points and events are looked up by the trip's start time.
                        List<Gps> gpsList = TravelManager.getInstance(mContext).getTravelGpsList(travel.getStartTime());
                        List<Event> eventList = TravelManager.getInstance(mContext).getTravelEventList(travel.getStartTime());
                        // Centers the camera on the trip's start point at zoom 17.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(travel.getStartLat(), travel.getStartLon()), 17));
                        // The route is drawn only when the trip has GPS points.
                        if (gpsList.size() > 0) {
                            MapManager.getInstance().showGpsRoute(aMap, gpsList, eventList, travel);
                        }
                        MapManager.getInstance().setCurrentTravel(travel);
                        // Each end label shows the formatted time followed by the address looked
                        // up from that end's coordinates.
                        startTv.setText(DateUtils.millisecondToMDHmDate(travel.getStartTime()) + " " +
                                TravelManager.getInstance(mContext).getAddress(travel.getStartLat(), travel.getStartLon()));
                        endTv.setText(DateUtils.millisecondToMDHmDate(travel.getEndTime()) + " " +
                                TravelManager.getInstance(mContext).getAddress(travel.getEndLat(), travel.getEndLon()));
                        // Writes each event count with the "次" suffix into its matching label.
                        amapLdwTv.setText(travel.getLdw() + "次");
                        amapFcwTv.setText(travel.getTtc() + "次");
                        amapAddTv.setText(travel.getAccFront() + "次");
                        amapSlowTv.setText(travel.getAccSidle() + "次");
                        amapTurnTv.setText(travel.getAccTurn() + "次");
                        amapOverTv.setText(travel.getOverSpeed() + "次");
                        amapRangeTv.setText(travel.getHmw() + "次");
                    }
                } else {
                    // Rows that are not selected are covered by the shade.
                    vh.shade.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Caches one row's child views, created once per inflated row and stored as its tag.
         */
        private class ViewHolder {
            TextView start, startHm, dis, time, score;
            ImageView shade;
            View line;

            public ViewHolder(View view) {
                start = (TextView) view.findViewById(R.id.drive_record_list_item_start_time);
                startHm = (TextView) view.findViewById(R.id.drive_record_list_item_start_time_hm);
                dis = (TextView) view.findViewById(R.id.drive_record_list_item_total_distance);
                time = (TextView) view.findViewById(R.id.drive_record_list_item_total_time);
                score = (TextView) view.findViewById(R.id.drive_record_list_item_score);
                shade = (ImageView) view.findViewById(R.id.shade);
                line = view.findViewById(R.id.drive_history_item_line2);
            }
        }
    }
}
