/*
 * Checks GraphLayerGrid's heading for both graph types: GraphState's static fields are set
 * directly, the layer paints onto a Robolectric canvas, and the last text drawn is read back.
 */
package jp.d2c.db;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The graph's heading: GraphState's best/today texts with their figures. */
@RunWith(RobolectricTestRunner.class)
public class GraphHeadingTest {

	private static String heading(boolean daily, float min, float max, float[] values, String[] labels) {
		GraphState.values = values;
		GraphState.labels = labels;
		GraphState.pointCount = values.length;
		GraphState.minValue = min;
		GraphState.maxValue = max;
		Canvas canvas = new Canvas(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
		// 463 is the fixed layer's height, 512 * 1.4375 / 1.5875 rounded down. The heading is
		// drawn after every scale figure, so it is the last text event.
		new GraphLayerGrid(daily).paint(canvas, 512, 463, 0);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
	}

	@Test
	public void bestIsTheSmallestTimeOrLargestDayAndTodayIsTodaysOwn() {
		String today = GraphLayer.todayLabel();
		assertEquals("【最高記録】9.500 【本日】11.250", heading(false, 9.5f, 12f,
				new float[] { 9.5f, 12f, 11.25f }, new String[] { "00/00", today, today }));
		assertEquals("【最高記録】9.500 【本日】--", heading(false, 9.5f, 9.5f,
				new float[] { 9.5f }, new String[] { "00/00" }));
		assertEquals("【1日最高】40 【本日】7", heading(true, 7f, 40f,
				new float[] { 40f, 7f }, new String[] { "00/00", today }));
	}
}
