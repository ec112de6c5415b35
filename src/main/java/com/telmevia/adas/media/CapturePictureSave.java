/*
 * Runs on its own thread to turn captured JPEG bytes into a saved picture with overlays. The bytes
 * are decoded to a bitmap; when uploadFlag is set, a speed, data and event-type overlay is drawn,
 * and otherwise only the logo and time. The result is re-encoded as JPEG at the given quality into
 * the target path.
 */
package com.telmevia.adas.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.IOUtils;
import com.telmevia.adas.utils.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.log4j.Logger;

public class CapturePictureSave extends Thread {
	private Logger log = Logger.getLogger(CapturePictureSave.class);
	private String filePath;
	private int quality = 90;
	private byte[] jpegData;
	private String eventType;	//事件类型
	private String data;
	private boolean uploadFlag = false;	//是否信息水印
	
	public CapturePictureSave(final String fullPath, final int quality, 
			final byte[] jpegData, boolean uploadFlag, String data, String eventType) {
		this.filePath = fullPath;
		this.quality = quality;
		this.jpegData = jpegData;
		this.uploadFlag = uploadFlag;
		this.data = data;
		this.eventType = eventType;
	}
	
	@Override
	public void run() {
		File file = new File(filePath);
		// mkdir() creates only the last directory level; a missing grandparent directory is not
		// created.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}
		BufferedOutputStream bos = null;
		try {
			Bitmap oldbmp = BitmapFactory.decodeByteArray(jpegData, 0,
					jpegData.length);
			Bitmap dstbmp = null;
			if(uploadFlag) {
				// The overlay text is the current speed followed by " km/h  " and the data string.
				// For example, speed 60 and data "A1" give "60 km/h  A1", and null data leaves
				// just "60 km/h  ".
				dstbmp = ImageUtils.drawLogoAndTimeAndOSD(oldbmp,
						SystemAPI.instance().getStateInfo().getSpeedKm()
								+ " km/h  " + (data == null ? "" : data), eventType);
			} else {
				dstbmp = ImageUtils.drawLogoAndTime(oldbmp);
			}
			// If drawing returns null, the undecorated decoded image is saved instead, so the file
			// is still written.
			if (dstbmp == null) {
				dstbmp = oldbmp;
				log.warn("DrawLogoAndTimeAndOSD error!");
			}
			 bos = new BufferedOutputStream(new FileOutputStream(
					file));
			dstbmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();

			// 释放位图内存
			oldbmp.recycle();
			if (dstbmp != null) {
				dstbmp.recycle();
				log.info("Capture Picture save file = " + filePath + " Ok!");
			} else {
				log.error("Capture Picture save file = " + filePath + " Error!");
			}
		}  catch (Exception e) {
			log.error("CapturePictureSave Error!", e);
		} finally {
			// Closed in finally, so the stream is released even when decoding or compression
			// throws.
			IOUtils.close(bos);
		}
		
	}
}
