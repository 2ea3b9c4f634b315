/*
 * Paints the backdrop under the other layers: a white fill at alpha 160 of 255 and a 2 px frame in
 * GraphState.gridColor.
 */
package jp.d2c.db;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Fixed layer: a light panel with a frame over the whole plot rectangle.
 */
public class GraphLayerBackground extends GraphLayer {

	public GraphLayerBackground() {
		super(false);
	}

	@Override
	void paint(Canvas canvas, float w, float h, float slotWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 下地
		paint.setColor(Color.argb(160, 255, 255, 255));
		canvas.drawRect(0, 0, w, h, paint);
		// 枠
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2f);
		paint.setColor(GraphState.gridColor);
		// Inset by 1 px so the 2 px stroke, which is centred on the edge, is not half cut off at
		// the bitmap's border.
		canvas.drawRect(1, 1, w - 1, h - 1, paint);
	}
}
