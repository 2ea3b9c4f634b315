/*
 * Paints scale lines and figures from scaleLow to scaleHigh in steps of 1, 2 or 5, then the
 * heading, whose xx and yy are replaced by the best figure and today's figure found among
 * GraphState's points. With no points there are no scale lines, but the heading still shows 0 or
 * "--".
 */
package jp.d2c.db;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * Fixed layer: scale lines with their figures on the left, and the heading above the graph.
 * daily (type 1, ポスポス per day): whole-number steps and GraphState.dailyBestText with the best
 * day and today's total. Otherwise (type 0, タイムアタック per play): GraphState.bestRecordText
 * with the best (smallest) time and today's best time.
 */
public class GraphLayerGrid extends GraphLayer {
	private final boolean daily;

	public GraphLayerGrid(boolean daily) {
		super(false);
		this.daily = daily;
	}

	@Override
	void paint(Canvas canvas, float w, float h, float slotWidth) {
		Paint line = new Paint();
		line.setColor(GraphState.gridColor);
		line.setStrokeWidth(1f);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		text.setColor(GraphState.gridColor);

		if (GraphState.pointCount > 0) {
			float low = scaleLow(), high = scaleHigh();
			// Aims at about four steps over the scale. For daily values 7 to 40 the scale is 0.4
			// to 46.6, raw is 11.55 and the step is 10, so lines fall at 10, 20, 30 and 40.
			float step = step((high - low) / 4f);
			// 小数の桁数 (0.5 -> 1, 0.05 -> 2)
			int digits = step >= 1f ? 0 : (int) Math.ceil(-Math.log10(step) - 0.0001);
			text.setTextSize(h * 0.05f);
			text.setTextAlign(Paint.Align.RIGHT);
			// Starts at the first multiple of step at or above low, so every line lies inside the
			// scale.
			for (float v = (float) Math.ceil(low / step) * step; v <= high; v += step) {
				float y = toY(v, h);
				canvas.drawLine(w * SCALE_RIGHT, y, w, y, line);
				// Figures are right-aligned just left of the axis and moved down a little from
				// their line.
				canvas.drawText(String.format(Locale.US, "%." + digits + "f", v),
						w * (SCALE_RIGHT - 0.02f), y + h * 0.018f, text);
			}
		}

		// 見出し
		String heading;
		if (daily) {
			// Both figures are rounded to whole numbers; a best of 40 and a today of 7 give
			// "【1日最高】40 【本日】7" in the heading test.
			heading = GraphState.dailyBestText.replace("xx", String.valueOf(Math.round(best())))
					.replace("yy", String.valueOf(Math.round(today())));
		} else {
			heading = GraphState.bestRecordText.replace("xx", timeText(best()))
					.replace("yy", timeText(today()));
		}
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(h * 0.07f);
		// 枠に収まるように縮める
		float width = text.measureText(heading);
		if (width > w * 0.96f) {
			// Shrinks the size by the overflow: a heading 1.2 times as wide as 96% of w gets a
			// size of h * 0.07 / 1.2.
			text.setTextSize(h * 0.07f * w * 0.96f / width);
		}
		canvas.drawText(heading, w * 0.5f, h * 0.1f, text);
	}

	/**
	 * 1, 2 or 5 times a power of ten near raw; at least 1 for the daily graph.
	 */
	private float step(float raw) {
		float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
		float rate = raw / magnitude;
		// raw 0.875 has magnitude 0.1 and rate 8.75, which becomes 10 * 0.1 = 1. raw 11.55 has
		// rate 1.155, which gives 10.
		float step = (rate < 1.5f ? 1f : rate < 3.5f ? 2f : rate < 7.5f ? 5f : 10f) * magnitude;
		// Daily totals are whole numbers, so a fractional step is rounded and never goes below 1.
		return daily ? Math.max(1f, Math.round(step)) : step;
	}

	// 最高記録: the largest daily total, the smallest time; 0 / -1 when there is none
	private float best() {
		if (GraphState.pointCount <= 0)
			return daily ? 0f : -1f;
		return daily ? GraphState.maxValue : GraphState.minValue;
	}

	// 本日: today's total, or today's smallest time; 0 / -1 when there is none
	private float today() {
		String label = todayLabel();
		float value = daily ? 0f : -1f;
		for (int i = 0; i < GraphState.pointCount; i++) {
			// Points of other days are skipped. For time attack, several plays of today are
			// compared and the smallest is kept: 12 and 11.25 give 11.25.
			if (!label.equals(GraphState.labels[i]))
				continue;
			if (daily) {
				// The daily graph has one point per day, so the match is that day's total.
				value = GraphState.values[i];
			} else if (value < 0f || GraphState.values[i] < value) {
				value = GraphState.values[i];
			}
		}
		return value;
	}

	private static String timeText(float time) {
		return time < 0f ? "--" : String.format(Locale.US, "%.3f", time);
	}
}
