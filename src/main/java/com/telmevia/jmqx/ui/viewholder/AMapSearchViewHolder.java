/*
 * Drives an address search panel: text typed in the address field starts an asynchronous AMap POI
 * search whose results fill one list, while a second list shows up to ten earlier picks kept in
 * shared preferences as a JSON array. Choosing a result or a history entry hands its title and
 * coordinates to the OnSearchListener and closes the keyboard. The constructor needs the
 * activity's layout to already hold the panel views, and it resets the data before wiring
 * listeners so the handlers find non-null collections. Search replies are applied through
 * runOnUiThread, and only the reply to the most recent query is shown.
 */
package com.telmevia.jmqx.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.StringUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.adapter.AddressListAdapter;
import com.telmevia.jmqx.ui.adapter.SearchAddressAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AMapSearchViewHolder{


    private View baseView;
    private Context mContext;
    private OnSearchListener listener;

    private boolean isShow = false;

    private EditText et_address;
    private ImageView iv_input_clear;
    private TextView tv_clear_address;
    private ListView lv_address_list_item;
    private ListView lv_address_history_item;
    private AddressListAdapter addressAdapter;
    private ImageView backBtn;
    /**
     * @remark  : 保存历史记录的数据
     */
    private List<PoiItem> poiItems;
    /**
     * History entries as "lat,lon,title,snippet" strings in a TreeSet, so entries are unique and
     * kept in sorted string order, not in the order they were chosen.
     */
    private Set<String> addressList;
    /**
     * List copy of addressList, built in loadHistory, that backs the history adapter; it stays
     * null until history is first loaded from storage.
     */
    private List<String> list;
    private SearchAddressAdapter searchAdapter;
    private com.amap.api.maps.model.LatLng startPoint;

    /**
     * Result code of the latest POI search reply, returned by getCode; it stays 0 until a reply
     * arrives.
     */
    private int code = 0;
    //搜索地址所用的城市code
    private String cityCode = "";
    /**
     * Set when the fallback loop finds the current city among the suggestions, so the
     * first-suggestion retry below is skipped.
     */
    private boolean isKey = false;
    //最近一次发起的搜索
    private PoiSearch.Query lastQuery;

    public AMapSearchViewHolder(Activity activity, OnSearchListener listener){
        baseView = activity.findViewById(R.id.rl_edit_search_input);
        this.mContext = activity;
        this.listener = listener;

        // Runs before initAction so the handlers it installs always see non-null poiItems and
        // addressList.
        this.clearData();
        this.initView(activity);
        this.initAction();
    }

    private void initView(Activity activity){
        et_address = (EditText)activity.findViewById(R.id.et_address);
        et_address.setCursorVisible(true);
        iv_input_clear = (ImageView)activity.findViewById(R.id.iv_input_clear);
        tv_clear_address = (TextView)activity.findViewById(R.id.tv_clear_address);
        lv_address_list_item = (ListView)activity.findViewById(R.id.lv_address_list_item);
        lv_address_history_item = (ListView)activity.findViewById(R.id.lv_address_history_item);
        backBtn = (ImageView)activity.findViewById(R.id.iv_input_search_back);
    }

    private void initAction(){

        // A tap on the panel itself closes it, the same as the back button.
        baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_input_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the TextWatcher, which swaps the result list for
                // the history list; if history was showing, the list is then rebuilt from storage.
                et_address.setText("");
                if(list != null && list.size() > 0){
                    list.clear();
                    loadHistory();
                }
            }
        });

        tv_clear_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes the stored history as well as both in-memory copies, then hides the
                // history list and this button.
                SPUtils.clear(mContext, "user_address_json");
                addressList.clear();
                list.clear();
                searchAdapter.notifyDataSetChanged();
                lv_address_history_item.setVisibility(View.GONE);
                tv_clear_address.setVisibility(View.GONE);
            }
        });

        lv_address_list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click before any search result has been stored.
                if (poiItems == null || poiItems.size() == 0) {
                    return;
                }
                PoiItem tip = poiItems.get(position);
                if(tip.getLatLonPoint() != null) {
                    hideSoftInputFromWindow();
                    // Builds the history key, for example "31.2,121.5,Station,Main Rd"; the
                    // history click handler later splits it on commas and reads fields 0 to 2.
                    String item = tip.getLatLonPoint().getLatitude() + "," +
                            tip.getLatLonPoint().getLongitude() + "," +
                            poiItems.get(position).getTitle() + "," +
                            poiItems.get(position).getSnippet();
                    if(!addressList.contains(item)){
                        // Keeps at most 10 entries. At 10, toArray on the TreeSet lists entries in
                        // sorted order, so the entry dropped is the one that sorts last, and the
                        // new one takes its place.
                        if(addressList.size() < 10){
                            addressList.add(item);
                        }else{
                            //删除最后一个元素
                            addressList.remove(addressList.toArray()[addressList.size() - 1]);
                            addressList.add(item);
                        }
                        // The whole set is rewritten to storage, and only when a new entry was
                        // added.
                        String strJson = JSON.toJSONString(addressList);
                        SPUtils.put(mContext,"user_address_json",strJson);
                    }

                    // Setting the title fires the TextWatcher and so starts a fresh search for
                    // that title.
                    et_address.setText(tip.getTitle());
                    NaviLatLng mEndLatlng = new NaviLatLng(tip.getLatLonPoint().getLatitude(), tip.getLatLonPoint().getLongitude());
                    if(listener != null){
                        listener.onSearchSuccess(tip.getTitle(),mEndLatlng);
                    }
                }
            }
        });

        lv_address_history_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entry "31.2,121.5,Station,Main Rd" gives coordinates (31.2, 121.5) and the title
                // "Station"; the snippet in field 3 is not used.
                String address = list.get(position);
                String[] addresses = address.trim().split(",");
                NaviLatLng mEndLatlng = new NaviLatLng(Double.parseDouble(addresses[0]), Double.parseDouble(addresses[1]));

                et_address.setText(addresses[2]);
                listener.onSearchSuccess(addresses[2],mEndLatlng);
                hideSoftInputFromWindow();
            }
        });

        et_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch itself.
                getEditFocus();
                return false;
            }
        });

        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit, so this hides both buttons when typing starts in
                // an empty field.
                if(s.length() <= 0) {
                    tv_clear_address.setVisibility(View.GONE);
                    iv_input_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() <= 0) {
                    lv_address_list_item.setVisibility(View.GONE);
                    iv_input_clear.setVisibility(View.GONE);
                }
            }

            // Runs on every edit: empty text shows the history list and hides results, while any
            // other text hides the history, puts a spinning loading icon in the clear button slot
            // and starts a new POI search.
            @Override
            public void afterTextChanged(Editable s) {
                getEditFocus();
                if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
                    lv_address_list_item.setVisibility(View.GONE);
                    lv_address_history_item.setVisibility(View.VISIBLE);
                    if(list != null && list.size() > 0){
                        tv_clear_address.setVisibility(View.VISIBLE);
                    }else {
                        tv_clear_address.setVisibility(View.GONE);
                    }
                    iv_input_clear.setVisibility(View.GONE);
                    Toolkits.hideLoadingView(iv_input_clear);
                }else{
                    lv_address_history_item.setVisibility(View.GONE);
                    tv_clear_address.setVisibility(View.GONE);
                    showLoadingIcon();
                }

                if (!StringUtils.isEmpty(et_address.getText())) {
                    searchTipResult(et_address.getText().toString());
                }else {
                    if (!StringUtils.isEmpty(et_address.getText())) {
                        lv_address_list_item.setVisibility(View.GONE);
                        lv_address_history_item.setVisibility(View.VISIBLE);
                        showEditDeleteIcon();
                        Toolkits.showToast(mContext,mContext.getResources().getString(R.string.route_search_fail));
                    }
                }
            }
        });

        et_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The whole panel follows the field's focus: it appears with the keyboard when
                // focused and is hidden when focus leaves.
                if(hasFocus){
                    baseView.setVisibility(View.VISIBLE);
                    Toolkits.openKeyboard(mContext,et_address);
                }else{
                    baseView.setVisibility(View.GONE);
                }
            }
        });
    }

    /*联想搜索地址*/
    private void searchTipResult(String name) {
        try {
            // The result list stays disabled until a reply is shown, so clicks cannot act on
            // poiItems from an older search.
            lv_address_list_item.setEnabled(false);
            // An empty category leaves the POI type open; cityCode is passed as the query's city.
            PoiSearch.Query query = new PoiSearch.Query(name, "", cityCode);
            //设置每页最多返回多少条poiitem
            query.setPageSize(20);
            //设置查询页码
            query.setPageNum(0);
            // Remembered so that replies to older queries can be told apart and dropped in
            // onPoiSearched.
            lastQuery = query;

            PoiSearch poiSearch = new PoiSearch(mContext, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(final PoiResult result, int rCode) {
                    // Stored for every reply, including stale or failed ones.
                    code = rCode;
                    // 1000 is the code treated as success here; a success reply is used only while
                    // the field still has text and only if it answers the most recent query.
                    if (rCode == 1000 && !TextUtils.isEmpty(et_address.getText())) {
                        if (result.getQuery().equals(lastQuery)) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    poiItems = result.getPois();
                                    // When the typed text finds no POIs, the search is retried
                                    // once with a city name put in front of the text. The current
                                    // city is tried first if it is among the suggestions; otherwise
                                    // the first suggested city is used.
                                    if(poiItems.size() == 0 && name.equals(et_address.getText().toString())){
                                        // The name check above allows the fallback only for a
                                        // search of exactly the typed text, so a city-prefixed
                                        // retry that also finds nothing does not start another
                                        // one.
                                        List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
                                        //推荐了其他的城市
                                        for (SuggestionCity suggestionCity:suggestionCities){
                                            // A suggestion counts as the current city when its
                                            // name equals cityCode.
                                            if(!TextUtils.isEmpty(cityCode) && suggestionCity.getCityName().equals(cityCode)){
                                                isKey = true;
                                                String key = cityCode + et_address.getText();
                                                // The retry replaces lastQuery, so only its reply
                                                // will be shown from now on.
                                                searchTipResult(key);
                                                break;
                                            }
                                        }
                                        if(!isKey && !suggestionCities.isEmpty()){
                                            String key = suggestionCities.get(0).getCityName() + et_address.getText();
                                            searchTipResult(key);
                                        }
                                        // Reset so that the next empty result starts the fallback
                                        // again. With no city to retry, the empty result ends the
                                        // search below.
                                        isKey = false;
                                        if(!suggestionCities.isEmpty()) return;
                                    }
                                    // Shows the results, which is an empty list when no city was
                                    // suggested.
                                    try {
                                        lv_address_list_item.requestLayout();
                                        lv_address_list_item.setEnabled(true);

                                        showEditDeleteIcon();
                                        // A new adapter for each reply, bound to this reply's
                                        // poiItems list.
                                        addressAdapter = new AddressListAdapter(mContext, poiItems);
                                        lv_address_list_item.setAdapter(addressAdapter);
                                        lv_address_list_item.setVisibility(View.VISIBLE);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }else {
                        // Reached when the code is not 1000 or the field is empty; only a failure
                        // while text remains brings back the history list and shows a failure
                        // toast.
                        if (!StringUtils.isEmpty(et_address.getText())) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showEditDeleteIcon();

                                        lv_address_list_item.setVisibility(View.GONE);
                                        lv_address_history_item.setVisibility(View.VISIBLE);
                                        Toolkits.showToast(mContext,mContext.getResources().getString(R.string.route_search_fail));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The clear button doubles as the loading indicator and is made unclickable while it spins, so
     * a tap cannot clear the field mid-search.
     */
    private void showLoadingIcon() {
        iv_input_clear.setVisibility(View.VISIBLE);
        iv_input_clear.setImageResource(R.drawable.image_loading_grey);
        iv_input_clear.setClickable(false);
        Toolkits.showLoadingView(mContext, iv_input_clear);
    }

    /**
     * Restores the clear icon after a reply; does nothing when the field is empty, where the
     * TextWatcher has already hidden the button.
     */
    private void showEditDeleteIcon() {
        if (!TextUtils.isEmpty(et_address.getText())) {
            Toolkits.hideLoadingView(iv_input_clear);
            iv_input_clear.setImageResource(R.drawable.edit_clear);
            iv_input_clear.setVisibility(View.VISIBLE);
            iv_input_clear.setClickable(true);
        }
    }

    /**
     * Fresh empty collections; list is not created here, only in loadHistory.
     */
    private void clearData(){
        poiItems = new ArrayList<>();
        addressList = new TreeSet<>();
    }

    /**
     * Loads history from storage before making the panel visible, and shows the clear-history
     * button only when entries exist.
     */
    public void show(String address){
        loadHistory();
        baseView.setVisibility(View.VISIBLE);

        if(list != null && list.size() > 0){
            tv_clear_address.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing the text first lets the TextWatcher reset the lists before the panel is hidden and
     * the keyboard closed.
     */
    public void dismiss(){
        this.et_address.setText("");
        baseView.setVisibility(View.GONE);
        hideSoftInputFromWindow();
    }

    public void hideSoftInputFromWindow(){
        Toolkits.closeKeyboard(mContext,et_address);
    }

    public void pushStartPoint(LatLng latLng){
        this.startPoint = latLng;
    }

    public int getCode() {
        return code;
    }

    /**
     * Replaces addressList with the stored set; when nothing is stored, the in-memory set is left
     * as it is. The history list is shown only while the field is empty, and the list copy and a
     * new adapter are built through runOnUiThread.
     */
    private void loadHistory(){
        getEditFocus();
        String strJson = (String) SPUtils.get(mContext,"user_address_json","");
        if(!StringUtils.isEmpty(strJson)){
            addressList = JSONObject.parseObject(strJson,new TypeReference<TreeSet<String>>(){}.getType());
            if (addressList != null && addressList.size() > 0) {
                if(!TextUtils.isEmpty(et_address.getText().toString().trim())){
                    lv_address_history_item.setVisibility(View.GONE);
                    tv_clear_address.setVisibility(View.GONE);
                }else{
                    lv_address_history_item.setVisibility(View.VISIBLE);
                    tv_clear_address.setVisibility(View.VISIBLE);
                }

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The adapter reads list, so list is rebuilt as a fresh copy of
                            // addressList before the new adapter is bound.
                            list = new ArrayList<>(addressList);
                            if(searchAdapter != null) {
                                searchAdapter.notifyDataSetChanged();
                            }
                            lv_address_history_item.requestLayout();
                            searchAdapter = new SearchAddressAdapter(mContext,list);
                            lv_address_history_item.setAdapter(searchAdapter);
                            searchAdapter.notifyDataSetChanged();
                        }catch(Exception e ){
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Parsing gave null or an empty set, so an empty set is used and the history views
                // are hidden.
                addressList = new TreeSet<>();
                lv_address_history_item.setVisibility(View.GONE);
                tv_clear_address.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on touch, on text change and on history load so the field can take focus and shows
     * its cursor.
     */
    private void getEditFocus(){
        et_address.setFocusable(true);
        et_address.setFocusableInTouchMode(true);
        et_address.setCursorVisible(true);
    }

    /**
     * Empty codes are ignored, so a city set earlier stays in use.
     */
    public void setCityCode(String cityCode) {
        if(!TextUtils.isEmpty(cityCode)) {
            this.cityCode = cityCode;
        }
    }

    /**
     * Receives the chosen place's title and its coordinates, from either a search result or a
     * history entry.
     */
    public interface OnSearchListener {
        void onSearchSuccess(String title,NaviLatLng latLng);
    }

}
