/*
 * Flattens date groups of image and video paths into ListView rows: each group gives one title row
 * followed by rows of at most five paths. loadByData builds the row list and its lookup maps from
 * videoList, and the overridden notifyDataSetChanged clears and rebuilds them before every redraw,
 * so any change to videoList or to a group's image list shows up after that call. In edit mode,
 * taps on tiles or on a title's select-all button change selectList, keyed by group index, update
 * the running count selectNum, post it as a PhotoSelectEvent and redraw. Outside edit mode, a tap
 * opens GalleryActivity on the tapped group's paths.
 */
package com.telmevia.jmqx.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.PhotoSelectEvent;
import com.telmevia.jmqx.gallery.ImageVideoDate;
import com.telmevia.jmqx.ui.activity.GalleryActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 查看 文件管理 的adapter 里面的图片和视频是筛选后的
 */

public class NewDateGalleryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Parses the 17-digit stamp, down to milliseconds, that getFrame cuts out of picture paths.
     */
    private DateFormat picFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * Parses the 14-digit stamp, down to seconds, that getFrame cuts out of video paths.
     */
    private DateFormat videoFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private int type;
    private String stringSelect; //选择字符串
    private String stringCancel;// 取消全选的字符串
    private int selectNum = 0;// 当前的选中数量
    private List<String> totalChoseList;// 全选的日期列表
    private boolean isEditModel = false;//  是否编辑的模式
    private boolean scrollState = false; // 表示滚动加载更多时候 是否正在滚动
    private List<ImageVideoDate> videoList; //  筛选后的列表为默认的adapter对象。
    private List<ImageVideoDate> sourceList; // the caller's list, GalleryManager's
    private List<String> titleList; // 记录相应分组的标题  日期列表 标题列表
    private Map<String, List<String>> groupPathMap; // 单个分组标题的列表 对应的标题和图片的关系
    /**
     * Every row gets an entry, title rows and image rows alike; a group with 7 images at rows 0..2
     * maps 0, 1 and 2 all to the same group index.
     */
    private Map<Integer, Integer> positionMap; // listview 的position 与 宫格首个图片的位置 position 相对于的title的position
    private Map<String, Integer> pathPositionMap; // 图片的地址   图片原来列表中的positon 当前过程它的列表已经发送了改变
    private List<Object> lineDataList; // 一行 可能为titlr 也可能是一行图片
    /**
     * Keys are indexes into videoList at the time of selection; a key with no selected paths is
     * removed rather than left holding an empty list.
     */
    private Map<Integer, List<String>> selectList;// string表示当前分组下标  后面的截图表示选择的截图
    /**
     * The entries are copied into a list owned by the adapter, but the ImageVideoDate objects are
     * shared, so image lists changed in updateAdapterByDelete belong to the caller's objects too;
     * the groups it empties leave the caller's list as well.
     */
    public NewDateGalleryAdapter(Activity mContext, List<ImageVideoDate> videoList, int tag) {
        this.type = tag;
        this.mContext = mContext;
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        }
        // The entries are copied, so the clear() in updateAdapter empties only this copy and never
        // the caller's list.
        this.videoList.addAll(videoList);
        // The caller's list is kept by reference so that updateAdapterByDelete can also remove
        // emptied groups from it.
        this.sourceList = videoList;
        titleList = new ArrayList<>();
        groupPathMap = new HashMap<>();
        positionMap = new HashMap<>();
        pathPositionMap = new HashMap<>();
        lineDataList = new ArrayList<>();
        selectList = new ConcurrentHashMap<>();
        totalChoseList = new ArrayList<>();
        // Rows are built right away, so getCount is correct before the first notifyDataSetChanged.
        loadByData();
    }

    public void setScrollState(boolean isScroll) {
        scrollState = isScroll;
    }

    @Override
    public int getCount() {
        return lineDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return lineDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 加载这些数据
    private synchronized void loadByData() {
        // Worked example: a group with 7 paths adds a title row, a row of 5 paths and a row of 2
        // paths. A group with no paths adds only its title row and an empty path list.
        for (ImageVideoDate gb : videoList) {
            titleList.add(gb.getText());
            lineDataList.add(gb.getText());
            positionMap.put(lineDataList.size() - 1, titleList.size() - 1);//相应的listview的位置映射为日期的位置
            List<String> pathList = new ArrayList<>(); // 单个日期的路径列表
            List<String> linePathList = new ArrayList<>(); //一行的截图列表
            for (int i = 0; i < gb.getImgList().size(); i++) {
                String filePath = gb.getImgList().get(i);
                // The size before the add is this path's index within its own group, and that
                // index is later passed to GalleryActivity as the start position.
                pathPositionMap.put(filePath, pathList.size());//对每一张图片记录下当前的标识,在列表中的位置
                pathList.add(filePath);
                linePathList.add(filePath);
                // 一行就5张图片
                if (linePathList.size() == 5
                        || i > gb.getImgList().size() - 2) {
                    // linePathList is cleared on the next line, so storing it directly would empty
                    // the row that was just added.
                    lineDataList.add(new ArrayList<>(linePathList)); // 此处必须是一个新的List<>否则界面有杂乱
                    linePathList.clear();
                    positionMap.put(lineDataList.size() - 1, titleList.size() - 1);//加一项
                }
            }
            // Groups are keyed by title text, so two groups with the same text share one entry and
            // the later group's paths replace the earlier ones.
            groupPathMap.put(gb.getText(), pathList);
        }
    }

    /**
     * 更新adapter 用新的列表替换当前数据
     *
     * @param list 新的列表
     */
    public synchronized void updateAdapter(List<ImageVideoDate> list) {
        // Only the adapter's copy changes; the rebuild of the rows comes from the overridden
        // notifyDataSetChanged.
        videoList.clear();
        videoList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 在删除之后 要删除相应的图片列表
     */
    public synchronized void updateAdapterByDelete() {
        // Selected paths are removed from each selected group's image list, and a group left with
        // no images is dropped.
        // Emptied groups are dropped after the loop, as the keys are indexes into videoList.
        List<ImageVideoDate> emptied = new ArrayList<>();
        for (Integer i : selectList.keySet()) {
            List<String> picList = videoList.get(i).getImgList();
            // The list is the shared ImageVideoDate's own list, so the caller's group loses the
            // same paths.
            picList.removeAll(selectList.get(i)); //  证明删除了选中的图片
            if (picList.size() == 0) {  // 就是分组下的图片 列表被删除了
                emptied.add(videoList.get(i));
            }
        }
        videoList.removeAll(emptied);
        sourceList.removeAll(emptied);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // All derived structures must be emptied first, because loadByData only appends and would
        // otherwise duplicate every row.
        titleList.clear();
        groupPathMap.clear();
        positionMap.clear();
        pathPositionMap.clear();
        lineDataList.clear();
        loadByData();
        // Observers are told only after the rows and maps are consistent again.
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyHolder myHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_date_gallery_item, null);
            myHolder = new MyHolder(convertView);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        // A recycled view may have shown the other kind of row, so each branch sets the visibility
        // of both the title part and the photo part.
        loadHolderData(position, myHolder); // 加载数据
        return convertView;
    }

    // 根据不同的类型加载数据
    private void loadHolderData(int position, MyHolder myHolder) {
        Object object = lineDataList.get(position);
        // Rows are either a title String or a List of paths, exactly as loadByData stores them.
        if (object instanceof String) { // 标题行
            showTitleLine(myHolder, (String) object, position);
        } else if (object instanceof List) {
            //  图片的列数    第几个title  position表示的是 相对于listview的位置
            showImageLine(myHolder, (List<String>) object, position);
        }
    }

    //  显示标题行 listviewpositon  当前的listview的位置
    private void showTitleLine(MyHolder myHolder, String text, final int position) {
        // positionMap turns the ListView position into the index of this title's group.
        final int groupId = positionMap.get(position); // 第几个日期分组
        myHolder.titleView.setVisibility(View.VISIBLE);
        myHolder.photoView.setVisibility(View.GONE);
        TextView tv_date = (TextView) myHolder.titleView.findViewById(R.id.tv_view_date);
        final TextView tv_choose = (TextView) myHolder.titleView.findViewById(R.id.tv_view_choose);
        tv_date.setText(text);
        // The strings are read again on every bind, and onClick compares the button text against
        // stringSelect.
        stringSelect = mContext.getString(R.string.total_select);
        stringCancel = mContext.getString(R.string.total_cancel);
        // 当前的全选列表 如果包含当前的 标题 就把文字置为取消
        if (totalChoseList.contains(titleList.get(groupId))) {
            tv_choose.setText(stringCancel);
        } else {
            tv_choose.setText(stringSelect);
        }
        // 点击item 事件   groupId 使用变量
        tv_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows the button's current text: select-all when it reads
                // stringSelect, otherwise the group's selection is cleared.
                if (tv_choose.getText() != null
                        && tv_choose.getText().equals(stringSelect)) { //选择所有
                    tv_choose.setText(stringCancel);
                    addGroup(groupId);
                } else {
                    tv_choose.setText(stringSelect);
                    clearGroup(groupId);
                }
            }
        });
        if (isEditModel) {
            tv_choose.setVisibility(View.VISIBLE);
        } else {
            tv_choose.setVisibility(View.GONE);
        }
    }

    // 显示图片item
    private void showImageLine(MyHolder myHolder, List<String> picList, int pst) {
        myHolder.titleView.setVisibility(View.GONE);
        myHolder.photoView.setVisibility(View.VISIBLE);
        // Recycled rows still hold the previous tiles, and a row with fewer than five paths leaves
        // its trailing frames empty.
        myHolder.frame1.removeAllViews();
        myHolder.frame2.removeAllViews();
        myHolder.frame3.removeAllViews();
        myHolder.frame4.removeAllViews();
        myHolder.frame5.removeAllViews();
        if (picList.size() > 0) {
            // All tiles in one row belong to the group that positionMap records for this row.
            myHolder.frame1.addView(getFrame(picList.get(0), positionMap.get(pst)));
        }
        if (picList.size() > 1) {
            myHolder.frame2.addView(getFrame(picList.get(1), positionMap.get(pst)));
        }
        if (picList.size() > 2) {
            myHolder.frame3.addView(getFrame(picList.get(2), positionMap.get(pst)));
        }
        if (picList.size() > 3) {
            myHolder.frame4.addView(getFrame(picList.get(3), positionMap.get(pst)));
        }
        if (picList.size() > 4) {
            myHolder.frame5.addView(getFrame(picList.get(4), positionMap.get(pst)));
        }
    }

    //  imgPath 中包含了时间
    private View getFrame(final String imgPath, final int groupId) {
        View baseView = LayoutInflater.from(mContext)
                .inflate(R.layout.layout_warning_pic_image, null);
        TextView timeView = (TextView) baseView.findViewById(R.id.tv_view_date);
        final ImageView picView = (ImageView) baseView.findViewById(R.id.image);
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP); // 此处为裁剪的模式 这样每个图片大小都一样方便观察
        ImageView videoView = (ImageView) baseView.findViewById(R.id.image_video);
        //  截图选中状态
        final ImageView imgSelect = (ImageView) baseView.findViewById(R.id.image_selected);
        // The tick overlay shows only in edit mode, and only for paths in this group's selection.
        if (isEditModel && selectList.get(groupId) != null
                && selectList.get(groupId).contains(imgPath)) {
            imgSelect.setVisibility(View.VISIBLE);
        } else {
            imgSelect.setVisibility(View.GONE);
        }
        //  加载 展示当前的时间
        try {
            Date picDate = null;
            String madePath = imgPath;
            // The split applies to the whole path, so the stamp must follow the first '-' for
            // pictures, or the first '_' up to the next '.' for mp4 files.
            if (!madePath.endsWith("mp4")) {
                String[] simpleDateFormats = madePath.split("-");
                picDate = picFormat.parse(simpleDateFormats[1]);
            } else {
                String[] simpleDateFormats = madePath.split("_");
                picDate = videoFormat.parse(simpleDateFormats[1].split("\\.")[0]);
            }
            if (picDate != null) {
                // The time is shown in 12-hour form with an AM/PM marker.
                timeView.setText(DateUtils.formatDateTime(picDate, "hh:mm a"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String madePath = imgPath;
        // A video uses its companion jpg as the thumbnail when that file exists, and otherwise its
        // own path.
        if (madePath.endsWith("mp4")) {
            String jpgPath = FileUtils.getRecordVideoJpgPath(madePath);
            if (FileUtils.isFileExist(jpgPath)) {
                madePath = jpgPath;
            }
        }
        madePath = "file://" + madePath;
        picView.setTag(madePath);
        ImageUtils.loadThumbnailBitmap(madePath, picView, ImageUtils.DEFAULT_SIZE, null);
        // 点击跳转详情
        baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 此处应当判断是否是选择模式
                if (isEditModel) { //正在编辑中
                    // The overlay's visibility reflects the selection at bind time, and every
                    // change redraws the list, so it stays in step with selectList.
                    if (imgSelect.getVisibility() != View.VISIBLE) {
                        // 选中
                        addSelectPath(groupId, imgPath);
                    } else {
                        //取消选中
                        removeSelectPath(groupId, imgPath);
                    }
                } else {
                    Intent intent = new Intent(mContext, GalleryActivity.class);
                    // The start index within the group comes from pathPositionMap, and the path
                    // list from groupPathMap. The cast holds because loadByData builds an
                    // ArrayList.
                    intent.putExtra("position", pathPositionMap.get(imgPath));
                    intent.putExtra("list",
                            (ArrayList<String>) groupPathMap.get(titleList.get(groupId)));
                    mContext.startActivity(intent);
                }
            }
        });
        return baseView;
    }

    // 更新当前选择的数量
    public void updateSelectNumber() {
        // Leaving edit mode discards every selection and resets the count to 0.
        if (!isEditModel) {
            clearSelectInfo();
        }
        // The count is posted before the redraw, and every selection change triggers a full
        // rebuild of the rows.
        EventUtils.post(new PhotoSelectEvent(selectNum));
        notifyDataSetChanged();
    }

    // 清空选择的列表
    private void clearSelectInfo() {
        if (selectList != null) {
            selectList.clear();
        }
        if (totalChoseList != null) {
            totalChoseList.clear();
        }
        selectNum = 0;
    }

    // 添加分组
    private void addGroup(int groupId) {
        if (videoList == null || videoList.size() == 0) {
            return;
        }
        // Any partial selection is subtracted first so it is not counted twice. Example: 6 images,
        // 2 already picked, count 2 becomes 2 - 2 + 6 = 6.
        if (selectList.get(groupId) != null && selectList.get(groupId).size() > 0) {
            selectNum -= selectList.get(groupId).size();
        }
        selectNum += videoList.get(groupId).getImgList().size();
        // A copy is stored, so removing paths from the selection never touches the group's own
        // image list.
        selectList.put(groupId, new ArrayList<>(videoList.get(groupId).getImgList()));
        totalChoseList.add(titleList.get(groupId));
        updateSelectNumber();
    }

    // 取消 某个Group的全选
    private void clearGroup(int groupId) {
        if (selectList != null) {
            if (selectList.containsKey(groupId)) {
                // The count drops by the whole group's selection, and the title's select-all flag
                // is removed along with it.
                selectNum -= selectList.get(groupId).size();
                selectList.remove(groupId);
                totalChoseList.remove(titleList.get(groupId));
            }
        }
        updateSelectNumber();
    }

    /**
     * 取消某条图片
     */
    private void removeSelectPath(int groupId, String filePath) {
        List<String> list = selectList.get(groupId);
        if (list != null) {
            if (list.contains(filePath)) {
                // The count drops only when the path really was selected.
                selectNum--;
                list.remove(filePath);
            }
            if (list.size() > 0) {
                selectList.put(groupId, list);
                // 是不是应该清楚 之前的全选直接放在此处判断
                if (list.size() < videoList.get(groupId).getImgList().size()) {
                    if (totalChoseList.contains(titleList.get(groupId))) {
                        totalChoseList.remove(titleList.get(groupId));
                    }
                }
            } else {
                // An emptied selection is removed, so key presence in selectList always means at
                // least one selected path.
                selectList.remove(groupId);
                if (totalChoseList.contains(titleList.get(groupId))) {
                    totalChoseList.remove(titleList.get(groupId));
                }
            }
            updateSelectNumber();
        }
    }

    /**
     * 添加某条图片
     */
    private void addSelectPath(int groupId, String filePath) {
        List<String> list = selectList.get(groupId);
        // A new list is stored only at the put below, after the path has been added.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!list.contains(filePath)) {
            selectNum++;
            list.add(filePath);
        }
        //此处也应该加上全选判断
        if (list.size() == videoList.get(groupId).getImgList().size()) {
            totalChoseList.add(titleList.get(groupId));
        }
        selectList.put(groupId, list);
        updateSelectNumber();
    }

    /**
     * 打开选择模式
     */
    public void openSelectModel() {
        isEditModel = true;
        updateSelectNumber();
    }

    /**
     * 关闭编辑模式
     */
    public void closeEditModel() {
        // Leaving edit mode also clears every selection through updateSelectNumber.
        isEditModel = false;
        updateSelectNumber();
    }


    /**
     * 获取当前选择的路径
     */
    public Map<Integer, List<String>> getSelectMap() {
        // The adapter's live map is returned, so any change the caller makes to it also changes
        // the adapter's selection.
        return selectList;
    }

    /**
     * 基础的视图
     */
    private class MyHolder {
        // 整体节点
        private View titleView;
        private View photoView;
        // 图片区域
        private FrameLayout frame1;
        private FrameLayout frame2;
        private FrameLayout frame3;
        private FrameLayout frame4;
        private FrameLayout frame5;

        public MyHolder(View convertView) {
            // Both parts live in one item layout, and only one of them is visible at a time.
            titleView = convertView.findViewById(R.id.rl_choose);
            photoView = convertView.findViewById(R.id.ll_photos);
            // The five frames match the five-path rows that loadByData builds.
            frame1 = (FrameLayout) convertView.findViewById(R.id.fram1);
            frame2 = (FrameLayout) convertView.findViewById(R.id.fram2);
            frame3 = (FrameLayout) convertView.findViewById(R.id.fram3);
            frame4 = (FrameLayout) convertView.findViewById(R.id.fram4);
            frame5 = (FrameLayout) convertView.findViewById(R.id.fram5);
        }
    }
}
