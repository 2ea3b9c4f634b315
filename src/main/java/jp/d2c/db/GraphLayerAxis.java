/*
 * Paints the background panel first, then over it the vertical value axis at SCALE_RIGHT across
 * the graph band and the horizontal base line at PLOT_BOTTOM, which is where GraphLayerBars starts
 * every bar.
 */
package jp.d2c.db;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Fixed layer: the background panel plus the value axis and the base line of the bars.
 */
public class GraphLayerAxis extends GraphLayerBackground {

	@Override
	void paint(Canvas canvas, float w, float h, float slotWidth) {
		super.paint(canvas, w, h, slotWidth);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(GraphState.gridColor);
		paint.setStrokeWidth(3f);
		float x = w * SCALE_RIGHT;
		float y = h * PLOT_BOTTOM;
		// 縦軸
		canvas.drawLine(x, h * PLOT_TOP, x, y, paint);
		// 横軸
		canvas.drawLine(x, y, w, y, paint);
	}
}
