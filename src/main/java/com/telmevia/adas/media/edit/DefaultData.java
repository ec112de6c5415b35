/*
 * Holds the app's built-in editing catalogs as static state: two FilterEffect lists, a map from
 * music title to raw audio resource, and item-number lookups for music, scene music and edit
 * pictures. A static block fills the lists and the map when the class loads, so callers read them
 * with no setup call. The get*SmallPic methods build ordered preview lists of DefaultDataEntity.
 * Their positions line up with the item numbers the lookup methods accept, and position 0 of the
 * music and scene lists is a no-selection entry. getFilePath copies a drawable to external storage
 * under the root from getSDPath.
 */
package com.telmevia.adas.media.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.telmevia.adas.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class DefaultData {

	
	/**
	 * Preview filters in display order; getfilterSmallPic renders one thumbnail per entry, so list
	 * order is thumbnail order.
	 */
	public static List<FilterEffect> filters = new ArrayList<FilterEffect>();
	/**
	 * Scene filters addressed by position, rebuilt from empty by initSceneFilters.
	 */
	public static List<FilterEffect> sceneFilters = new ArrayList<FilterEffect>();
	
	static {
		// Runs once at class load, in textual order with the static field declarations.
		// mSoundBgMap is declared further down without an initializer, so the map assigned here
		// survives; giving that field an initializer would replace this map, because static
		// initializers run top to bottom.
		initFilters();
		initSceneFilters();
		initSoundBgMap();
	}
	
	private static void initSceneFilters() {
		sceneFilters.clear();
		sceneFilters.add(new FilterEffect("无", GPUImageFilterTools.FilterType.NORMAL, 0));
		sceneFilters.add(new FilterEffect("老电影", GPUImageFilterTools.FilterType.GRAYSCALE, 0));
		sceneFilters.add(new FilterEffect("铬黄", GPUImageFilterTools.FilterType.HIGHLIGHT_SHADOW, 0));
		sceneFilters.add(new FilterEffect("怀旧", GPUImageFilterTools.FilterType.MONOCHROME, 0));
		sceneFilters.add(new FilterEffect("岁月", GPUImageFilterTools.FilterType.SEPIA, 0));	
		sceneFilters.add(new FilterEffect("冲印", GPUImageFilterTools.FilterType.GAMMA, 0));
		sceneFilters.add(new FilterEffect("岁月", GPUImageFilterTools.FilterType.SEPIA, 0));	
		
	}

	/**
	 * Public so the list can be reset; clearing first means each call leaves the same twelve
	 * entries, with NORMAL at index 0 as the unfiltered preview.
	 */
	public static void initFilters() {
		filters.clear();
		filters.add(new FilterEffect("默认", GPUImageFilterTools.FilterType.NORMAL, 0));
		filters.add(new FilterEffect("对比", GPUImageFilterTools.FilterType.CONTRAST, 0));
		filters.add(new FilterEffect("伽马", GPUImageFilterTools.FilterType.GAMMA, 0));
		filters.add(new FilterEffect("反色", GPUImageFilterTools.FilterType.INVERT, 0));
		filters.add(new FilterEffect("灰度", GPUImageFilterTools.FilterType.GRAYSCALE, 0));	
		filters.add(new FilterEffect("怀旧", GPUImageFilterTools.FilterType.SEPIA, 0));
		filters.add(new FilterEffect("边缘", GPUImageFilterTools.FilterType.SOBEL_EDGE_DETECTION, 0));
		filters.add(new FilterEffect("晕影", GPUImageFilterTools.FilterType.VIGNETTE, 0));
		filters.add(new FilterEffect("素描", GPUImageFilterTools.FilterType.SKETCH, 0));
		filters.add(new FilterEffect("凸起", GPUImageFilterTools.FilterType.BULGE_DISTORTION, 0));	
		filters.add(new FilterEffect("球形", GPUImageFilterTools.FilterType.GLASS_SPHERE, 0));
		filters.add(new FilterEffect("色彩",GPUImageFilterTools.FilterType.FALSE_COLOR,0));
	}
	
	/**
	 * Filled by initSoundBgMap from the static block; it is public and mutable, so any caller can
	 * add or remove keys that getMusicName reads.
	 */
	public static Map<String,Integer> mSoundBgMap;

	public static void initSoundBgMap() {
		// Assigns a fresh map on every call, discarding any keys callers had added.
		mSoundBgMap = new HashMap<String,Integer>();
		mSoundBgMap.put("动感", R.raw.music_donggan);
		mSoundBgMap.put("搞笑", R.raw.music_funny);
		mSoundBgMap.put("摇滚", R.raw.music_rock);
		mSoundBgMap.put("轻快", R.raw.music_light);
		mSoundBgMap.put("浪漫", R.raw.music_romantic);
	}
    /**
     * Maps a 1-based music item to a raw resource id through mSoundBgMap, or -1 for anything else.
     * Items 1 to 5 use keys initSoundBgMap always puts, so get returns a value unless a caller
     * removed them. Items 6 and 7 use getOrDefault and give -1 unless a caller added those keys.
     * Example: item 3 gives R.raw.music_rock; item 0 gives -1.
     */
    public static int getMusicName(int item) {
    	int name = -1;
       	if(1 == item)
    	{
    		name =mSoundBgMap.get("动感");
    	}
    	else if(2 == item)
    	{
    		name =mSoundBgMap.get("搞笑");
    	}
    	else if(3 == item)
    	{
    		name =mSoundBgMap.get("摇滚");
    	}
    	else if(4 == item)
    	{
    		name = mSoundBgMap.get("轻快");
    	}
    	else if(5 == item)
    	{
    		name = mSoundBgMap.get("浪漫");
    	}
    	else if(6 == item)
    	{
    		name = mSoundBgMap.getOrDefault("欢乐海洋", -1);
    	}
    	else if(7 == item)
    	{
    		name = mSoundBgMap.getOrDefault("童真无忧", -1);
    	}
    	return name;
    } 
    
    
    /**
     * Items 1 to 6 follow positions 1 to 6 of getSceneSmallPic, so position 0 (no scene) and any
     * other value fall through to -1.
     */
    public static int getSceneMusicName(int item) {
    	int name = -1;
       	if(1 == item)
    	{
    		name =R.raw.dream;
    	}
    	else if(2 == item)
    	{
    		name =R.raw.hiphop;
    	}
    	else if(3 == item)
    	{
    		name =R.raw.atangerinesky;
    	}
    	else if(4 == item)
    	{
    		name = R.raw.soulbreeze;
    	}
    	else if(5 == item)
    	{
    		name = R.raw.bubbles;
    	}
    	else if(6 == item)
    	{
    		name = R.raw.parisian;
    	}
    	return name;
    } 
    /**
     * Item i returns edit_pic_(i+1), the drawable at position i of getEditSmallPic; for example,
     * item 2 gives edit_pic_3. Item 0 (the text entry) and items outside 1 to 4 give -1.
     */
    public static int getEditName(int item) {
    	int name = -1;
       	if(1 == item)
    	{
    		name =R.drawable.edit_pic_2;
    	}
    	else if(2 == item)
    	{
    		name =R.drawable.edit_pic_3;
    	}
    	else if(3 == item)
    	{
    		name =R.drawable.edit_pic_4;
    	}
    	else if(4 == item)
    	{
    		name = R.drawable.edit_pic_5;
    	}
    	return name;
    } 
	

	/**获得处理后的滤镜图片*/
	public static List<DefaultDataEntity> getfilterSmallPic(Context context,Bitmap bitmap) {
		// Returns one preview per filters entry in the same order, each named by that filter's
		// title.
		List<DefaultDataEntity> filterBitmap = new ArrayList<DefaultDataEntity>();
		// A single GPUImage is reused across the loop: each pass clears the previous image, sets
		// the next filter, then loads the same source bitmap again before reading the result.
		GPUImage mGPUImage = new GPUImage(context);
		for (int i = 0; i < DefaultData.filters.size(); i++) {
	        	FilterEffect effect = DefaultData.filters.get(i);
	        	mGPUImage.deleteImage();
	    		GPUImageFilter filter = GPUImageFilterTools.createFilterForType(context, effect.getType());
	    		mGPUImage.setFilter(filter);      		
	    		mGPUImage.setImage(bitmap);    
	    		
	    	
	    		DefaultDataEntity dataEntity =new DefaultDataEntity();
	    		// Rendering happens here, after both the filter and the image are set, so the list
	    		// ends up with filters.size() results.
	    		Bitmap bitmapWithFilterApplied = mGPUImage.getBitmapWithFilterApplied();
	    		dataEntity.setBitmap(bitmapWithFilterApplied);
	    		dataEntity.setName(effect.getTitle());
	    		filterBitmap.add(dataEntity);	        	
				}		

		return filterBitmap;
	}	
	
	/**获得音乐的小图片*/
	public static List<DefaultDataEntity> getMusicSmallPic(Context context) {
		// Position i pairs with getMusicName(i) for i from 1 to 5. For example, position 3 is the
		// rock entry, whose audio is R.raw.music_rock, and position 0 is the no-music entry. The
		// returned list has six entries.
		List<DefaultDataEntity> musicBitmap = new ArrayList<DefaultDataEntity>();
		Resources res = context.getResources();
		
		// Every call decodes the bitmaps again; nothing is cached between calls.
		Bitmap emptyPic = BitmapFactory.decodeResource(res, R.drawable.empty_small_pic);
		Bitmap musicPic1 = BitmapFactory.decodeResource(res, R.drawable.music_donggan);
		Bitmap musicPic2 = BitmapFactory.decodeResource(res, R.drawable.music_funny);
		Bitmap musicPic3 = BitmapFactory.decodeResource(res, R.drawable.music_rock);
		Bitmap musicPic4 = BitmapFactory.decodeResource(res, R.drawable.music_light);
		Bitmap musicPic5 = BitmapFactory.decodeResource(res, R.drawable.music_romantic);
		Bitmap musicPic6 = BitmapFactory.decodeResource(res, R.drawable.music_pic_6);
		Bitmap musicPic7 = BitmapFactory.decodeResource(res, R.drawable.music_pic_7);
		
		DefaultDataEntity dataEntity0 =new DefaultDataEntity();
		dataEntity0.setName("无");
		dataEntity0.setBitmap(emptyPic);
		
		DefaultDataEntity dataEntity1 =new DefaultDataEntity();
		dataEntity1.setName("动感");
		dataEntity1.setBitmap(musicPic1);
		
		DefaultDataEntity dataEntity2 =new DefaultDataEntity();
		dataEntity2.setName("搞笑");
		dataEntity2.setBitmap(musicPic2);
		
		DefaultDataEntity dataEntity3 =new DefaultDataEntity();
		dataEntity3.setName("摇滚");
		dataEntity3.setBitmap(musicPic3);
		
		DefaultDataEntity dataEntity4 =new DefaultDataEntity();
		dataEntity4.setName("轻快");
		dataEntity4.setBitmap(musicPic4);
		
		DefaultDataEntity dataEntity5 =new DefaultDataEntity();
		dataEntity5.setName("浪漫");
		dataEntity5.setBitmap(musicPic5);
		
		DefaultDataEntity dataEntity6 =new DefaultDataEntity();
		dataEntity6.setName("欢乐海洋");
		dataEntity6.setBitmap(musicPic6);
		
		DefaultDataEntity dataEntity7 =new DefaultDataEntity();
		dataEntity7.setName("童真无忧");
		dataEntity7.setBitmap(musicPic7);		

		 
		musicBitmap.add(dataEntity0);
		musicBitmap.add(dataEntity1);
		musicBitmap.add(dataEntity2);
		musicBitmap.add(dataEntity3);
		musicBitmap.add(dataEntity4);
		musicBitmap.add(dataEntity5);
		
		return musicBitmap;
	}	
	
	/**获得编辑模块的小图片*/
	public static List<DefaultDataEntity> getEditSmallPic(Context context) {
		// Position 0 is the text entry; positions 1 to 4 hold the pictures getEditName resolves
		// for items 1 to 4.
		List<DefaultDataEntity> editBitmap = new ArrayList<DefaultDataEntity>();
		Resources res = context.getResources();
		
		Bitmap editPic1 = BitmapFactory.decodeResource(res, R.drawable.edit_pic_1);
		Bitmap editPic2 = BitmapFactory.decodeResource(res, R.drawable.edit_pic_2);
		Bitmap editPic3 = BitmapFactory.decodeResource(res, R.drawable.edit_pic_3);
		Bitmap editPic4 = BitmapFactory.decodeResource(res, R.drawable.edit_pic_4);
		Bitmap editPic5 = BitmapFactory.decodeResource(res, R.drawable.edit_pic_5);
		
		DefaultDataEntity dataEntity1 =new DefaultDataEntity();
		dataEntity1.setName("文本");
		dataEntity1.setBitmap(editPic1);
		
		DefaultDataEntity dataEntity2 =new DefaultDataEntity();
		dataEntity2.setName("秋名山");
		dataEntity2.setBitmap(editPic2);
		
		DefaultDataEntity dataEntity3 =new DefaultDataEntity();
		dataEntity3.setName("暗中观察");
		dataEntity3.setBitmap(editPic3);
		
		DefaultDataEntity dataEntity4 =new DefaultDataEntity();
		dataEntity4.setName("斜眼笑");
		dataEntity4.setBitmap(editPic4);
		
		DefaultDataEntity dataEntity5 =new DefaultDataEntity();
		dataEntity5.setName("吐口水");
		dataEntity5.setBitmap(editPic5);
		
	
		
		editBitmap.add(dataEntity1);
		editBitmap.add(dataEntity2);
		editBitmap.add(dataEntity3);
		editBitmap.add(dataEntity4);
		editBitmap.add(dataEntity5);
		
		return editBitmap;
	}
	
	/**获得场景模块的小图片*/
	public static List<DefaultDataEntity> getSceneSmallPic(Context context) {
		// Seven entries: position 0 is the no-scene entry, and positions 1 to 6 line up with
		// getSceneMusicName items, so position 2 pairs with R.raw.hiphop.
		List<DefaultDataEntity> sceneBitmap = new ArrayList<DefaultDataEntity>();
		Resources res = context.getResources();
		
		Bitmap emptyPic = BitmapFactory.decodeResource(res, R.drawable.empty_small_pic);
		Bitmap scenePic1 = BitmapFactory.decodeResource(res, R.drawable.oldfilm);
		Bitmap scenePic2 = BitmapFactory.decodeResource(res, R.drawable.clash);
		Bitmap scenePic3 = BitmapFactory.decodeResource(res, R.drawable.sunny);
		Bitmap scenePic4 = BitmapFactory.decodeResource(res, R.drawable.video_pic);
		Bitmap scenePic5 = BitmapFactory.decodeResource(res, R.drawable.snow);
		Bitmap scenePic6 = BitmapFactory.decodeResource(res, R.drawable.night);
		
		DefaultDataEntity dataEntity0 =new DefaultDataEntity();
		dataEntity0.setName("无");
		dataEntity0.setBitmap(emptyPic);
		
		DefaultDataEntity dataEntity1 =new DefaultDataEntity();
		dataEntity1.setName("老电影");
		dataEntity1.setBitmap(scenePic1);
		
		DefaultDataEntity dataEntity2 =new DefaultDataEntity();
		dataEntity2.setName("冲击");
		dataEntity2.setBitmap(scenePic2);
		
		DefaultDataEntity dataEntity3 =new DefaultDataEntity();
		dataEntity3.setName("午后");
		dataEntity3.setBitmap(scenePic3);
		
		DefaultDataEntity dataEntity4 =new DefaultDataEntity();
		dataEntity4.setName("录像");
		dataEntity4.setBitmap(scenePic4);
		
		DefaultDataEntity dataEntity5 =new DefaultDataEntity();
		dataEntity5.setName("纷雪");
		dataEntity5.setBitmap(scenePic5);
		
		DefaultDataEntity dataEntity6 =new DefaultDataEntity();
		dataEntity6.setName("星空");
		dataEntity6.setBitmap(scenePic6);
		
		

		 
		sceneBitmap.add(dataEntity0);
		sceneBitmap.add(dataEntity1);
		sceneBitmap.add(dataEntity2);
		sceneBitmap.add(dataEntity3);
		sceneBitmap.add(dataEntity4);
		sceneBitmap.add(dataEntity5);
		sceneBitmap.add(dataEntity6);
		
		return sceneBitmap;
	}	
	
	
	
	/**将图片资源保存到SD卡并返回其路径*/
	public static String getFilePath(Context context, int id,String fileName) throws IOException {
		Resources res = context.getResources();
		Bitmap bm = BitmapFactory.decodeResource(res, id);	
		// getSDPath returns no trailing slash, so the folder string supplies both separators: root
		// + /jimu_filter_base_pic/ + a.png.
		String path = DefaultData.getSDPath()+"/jimu_filter_base_pic/";
		File destDir = new File(path);
		if(!destDir.exists()){
		// mkdir creates only one level, which is enough here because the parent is the storage
		// root itself.
		destDir.mkdir();
		}
  		File myCaptureFile = new File(path+fileName);
  		
		// The stream is opened before the try, so if opening fails there is nothing to close; once
		// it is open, finally closes it even when compress or flush throws.
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// PNG is lossless, so the quality value 80 has no effect on the written file.
		try {
		/** 采用压缩转档方法 */
		bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
		/** 调用flush()方法，更新BufferStream */
		bos.flush();
		} finally {
		/** 结束OutputStream */
		bos.close();	
		}
		return "file://"+path+fileName;	
	}
	/** 获取SD卡根目录的路径 */
	public static String getSDPath() {
		// Requires external storage to be mounted; otherwise sdDir is still null when toString is
		// called.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString();
	}	
	
}
