/*
 * Base of the graph's layers: a subclass paints into a Canvas, create turns that bitmap into a GL
 * texture, and draw maps the texture onto the fixed plot rectangle every frame. A scrolling layer
 * paints every point onto a wide texture, and draw shows the WINDOW-wide part at
 * GraphState.scrollOffset; a fixed layer maps its whole width. The static helpers turn
 * GraphState's values into pixel heights with padding above and below, so all layers agree on
 * where a value sits. Calling create again replaces the texture.
 */
package jp.d2c.db;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

import jp.d2c.pospos2.GlUtil;
import jp.d2c.pospos2.TextureManager;

/**
 * One layer of the graph. create paints GraphState into a Bitmap and uploads it as a texture,
 * draw puts that texture on the plot rectangle of GraphDrawer.onTouchDown.
 * A fixed layer fills the whole rectangle; a scrolling layer holds one slot per point and shows
 * the part that starts at GraphState.scrollOffset, like ScrollView.
 */
public abstract class GraphLayer {
	// 描画枠 (GL座標、GraphDrawer.onTouchDown と同じ)
	static final float LEFT = -0.80625f, RIGHT = 0.78125f, BOTTOM = -0.79375f, TOP = 0.64375f;
	/**
	 * WIDTH is 1.5875 and HEIGHT is 1.4375 in GL units; their ratio sets the pixel height of the
	 * painted rectangle.
	 */
	static final float WIDTH = RIGHT - LEFT, HEIGHT = TOP - BOTTOM;

	// 枠内の縦の割り付け (上端からの割合): 見出し / グラフ / 日付
	static final float PLOT_TOP = 0.16f, PLOT_BOTTOM = 0.84f;
	// 枠の左端から目盛りの数字の右端まで
	static final float SCALE_RIGHT = 0.17f;

	/**
	 * Texture width of one point and of the visible part, from GraphDrawer.maxScroll: with n
	 * points the last slot ends at n * SLOT, which is maxScroll + WINDOW.
	 */
	static final float SLOT = 0.0098369f, WINDOW = 0.1036956f;

	// テクスチャの大きさ (px)
	private static final int FIXED_SIZE = 512, SCROLL_WIDTH = 2048, SCROLL_HEIGHT = 256;

	private final boolean scrolls;
	/**
	 * 0 means there is no texture yet; create sets it, and draw skips the layer while it is 0.
	 */
	private int textureId;
	// 使う高さ (テクスチャに対する割合)、ピクセルが正方形になるように
	private float usedHeight;

	GraphLayer(boolean scrolls) {
		this.scrolls = scrolls;
	}

	/**
	 * Paints the layer. w and h are the pixels of the rectangle; a scrolling layer has one slot
	 * of slotWidth pixels per point starting at x 0, a fixed layer has slotWidth 0.
	 */
	abstract void paint(Canvas canvas, float w, float h, float slotWidth);

	public void create(GL10 gl) {
		// 前のテクスチャを消す
		if (textureId != 0) {
			TextureManager.deleteTexture(gl, textureId);
			textureId = 0;
		}
		int tw = scrolls ? SCROLL_WIDTH : FIXED_SIZE;
		int th = scrolls ? SCROLL_HEIGHT : FIXED_SIZE;
		// A fixed layer paints 512 px wide and 512 * 1.4375 / 1.5875 ≈ 463.6 px high, about 0.906
		// of the texture height. A scrolling layer's visible part is 0.1036956 * 2048 ≈ 212.4 px
		// wide and ≈ 192.3 px high, about 0.751 of 256.
		float rectWidth = scrolls ? WINDOW * tw : tw;
		float h = rectWidth * HEIGHT / WIDTH;
		usedHeight = h / th;

		Bitmap bitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (scrolls) {
			// Column 0 stays clear: at a negative scrollOffset the edge column is stretched.
			canvas.clipRect(1, 0, tw, th);
		}
		// Slots are 0.0098369 * 2048 ≈ 20.1 px wide, so 100 points end near 2014.6 px, inside the
		// 2048 px texture, and about 10.5 slots fit in the window.
		paint(canvas, rectWidth, h, scrolls ? SLOT * tw : 0f);
		// loadTextureBitmap recycles the bitmap
		textureId = GlUtil.loadTextureBitmap(gl, bitmap);

		if (scrolls) {
			// minScroll is negative, so do not repeat the far end of the texture
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		}
	}

	public void draw(GL10 gl) {
		if (textureId == 0)
			return;

		// Covers the whole rectangle, sampling the texture from scrollOffset across WINDOW (or the
		// full width for a fixed layer) and from 0 to usedHeight, so unpainted texture rows are
		// never shown.
		GlUtil.drawQuad(gl, (LEFT + RIGHT) * 0.5f, (BOTTOM + TOP) * 0.5f, WIDTH, HEIGHT, textureId,
				scrolls ? GraphState.scrollOffset : 0f, 0f, scrolls ? WINDOW : 1f, usedHeight,
				1f, 1f, 1f, 1f);
	}

	/**
	 * Lower end of the value scale. Leaves some room under the smallest value so its bar shows,
	 * but does not go below 0 for values that are not negative.
	 */
	static float scaleLow() {
		// With no points the scale runs from 0 to 1, so toY still has a non-zero range.
		if (GraphState.pointCount <= 0)
			return 0f;
		float low = GraphState.minValue - padding();
		// Values 9.5 to 12 give padding 0.5 and a scale of 9.0 to 12.5. Values 1 to 3 give padding
		// 0.4 and a low of 0.6. Values 0 to 0 would give -1, which is raised to 0.
		return (GraphState.minValue >= 0f && low < 0f) ? 0f : low;
	}

	static float scaleHigh() {
		if (GraphState.pointCount <= 0)
			return 1f;
		return GraphState.maxValue + padding();
	}

	private static float padding() {
		float span = GraphState.maxValue - GraphState.minValue;
		// 20% of the span; for a single repeated value, 10% of its size but at least 1. So 9.5
		// alone gives padding 1 and a scale of 8.5 to 10.5.
		return span > 0f ? span * 0.2f : Math.max(Math.abs(GraphState.maxValue) * 0.1f, 1f);
	}

	/**
	 * Pixel y of a value inside the graph band of a rectangle h pixels high.
	 */
	static float toY(float value, float h) {
		float low = scaleLow();
		float rate = (value - low) / (scaleHigh() - low);
		// low maps to PLOT_BOTTOM and high to PLOT_TOP. On the 9.0 to 12.5 scale with h 463, 9.0
		// sits at y 388.9 and 12.5 at y 74.1.
		return h * (PLOT_BOTTOM - rate * (PLOT_BOTTOM - PLOT_TOP));
	}

	/**
	 * Today's label as queryRecords writes it ("MM/dd").
	 */
	static String todayLabel() {
		// Characters 5 to 9 of "yyyy/MM/dd HH:mm:ss" are "MM/dd", the same text that queryRecords
		// builds with substr(day, 6).
		return GraphDatabase.formatDate(new Date()).substring(5, 10);
	}
}
