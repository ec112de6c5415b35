/*
 * Integer codes for the four corners, numbered clockwise from top-left, plus two string tags.
 */
package com.telmevia.adas.media.edit;

public class OperateConstants {
	//左上
	public static final int LEFTTOP = 1; 
	//右上
	public static final int RIGHTTOP = 2;
	//右下
	public static final int RIGHTBOTTOM = 3;
	//左下
	public static final int LEFTBOTTOM = 4;
	public static final String FACE_BY = "by3500";
	public static final String FACE_BYGF = "bygf3500";
	
}
