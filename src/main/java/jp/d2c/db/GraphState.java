/*
 * Holds the graph's data and scroll state in static fields, one copy per process. GraphDrawer
 * fills the data from the database and moves the scroll fields on touch and on each frame.
 */
package jp.d2c.db;

import android.graphics.Color;

public class GraphState {

	public static float[] values;
	
	public static String[] labels;
	
	public static float maxValue;
	
	public static float minValue;
	
	public static float minScroll = -0.025f;
	
	public static float scrollScale = 0.88f;
	
	public static float scrollOffset = 0.0f;

	public static float scrollBase = 0.0f;
	
	public static float scrollVelocity = 0.0f;
	
	public static boolean isDragging = false;

	public static final int highlightColor = Color.parseColor("#ff69b4");
	
	public static final int gridColor = Color.parseColor("#555555");
	
	//グラフ内に表示した文字列
	public static String bestRecordText = "【最高記録】xx 【本日】yy";
	public static String dailyBestText = "【1日最高】xx 【本日】yy";
	
	public static int pointCount = -1;
}
