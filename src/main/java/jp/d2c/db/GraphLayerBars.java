/*
 * Paints one bar per GraphState value, centred in its slot, with its top at toY of the value and
 * its bottom on the base line at PLOT_BOTTOM.
 */
package jp.d2c.db;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Scrolling layer: one bar per point, from the bottom of the graph band up to its value.
 */
public class GraphLayerBars extends GraphLayer {

	public GraphLayerBars() {
		super(true);
	}

	@Override
	void paint(Canvas canvas, float w, float h, float slotWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(GraphState.highlightColor);
		float bottom = h * PLOT_BOTTOM;
		// 60% of the slot, about 12 px of a 20.1 px slot, which leaves a gap between neighbouring
		// bars.
		float barWidth = slotWidth * 0.6f;

		for (int i = 0; i < GraphState.pointCount; i++) {
			float x = (i + 0.5f) * slotWidth;
			canvas.drawRect(x - barWidth * 0.5f, toY(GraphState.values[i], h),
					x + barWidth * 0.5f, bottom, paint);
		}
	}
}
