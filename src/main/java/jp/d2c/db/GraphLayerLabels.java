/*
 * Paints "MM/dd" labels below the graph band, each centred under the first point of a run of equal
 * labels. Rows alternate between 0.915 and 0.985 of h with each label written, not with each
 * point.
 */
package jp.d2c.db;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Scrolling layer: the day under the points. A label is written only where it changes, so
 * several plays of one day share one; written labels take turns on two rows so they do not
 * overlap.
 */
public class GraphLayerLabels extends GraphLayer {

	public GraphLayerLabels() {
		super(true);
	}

	@Override
	void paint(Canvas canvas, float w, float h, float slotWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint.setTextSize(h * 0.06f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(GraphState.gridColor);
		int written = 0;

		for (int i = 0; i < GraphState.pointCount; i++) {
			String label = GraphState.labels[i];
			// A null label is skipped and does not count toward the row alternation.
			if (label == null || (i > 0 && label.equals(GraphState.labels[i - 1])))
				continue;
			float y = h * (written % 2 == 0 ? 0.915f : 0.985f);
			// 左端で切れないように
			float x = Math.max((i + 0.5f) * slotWidth, paint.measureText(label) * 0.5f + 1f);
			canvas.drawText(label, x, y, paint);
			written++;
		}
	}
}
