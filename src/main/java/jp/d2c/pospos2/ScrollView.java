/*
 * Shows the ranking list as one texture built from HistoryController's ranking strings. Dragging
 * scrolls it, and on release it keeps moving with a decaying velocity. When locked, a tap instead
 * finds the tapped row and opens a delete dialog. createTexture must run before draw shows
 * anything. Touch points are converted to GL coordinates. ACTION_DOWN starts a drag only inside
 * the view rectangle. ACTION_MOVE shifts scrollPos, clamped to 0 to 0.88. ACTION_UP sets the fling
 * or opens the dialog. lines, context and changed are shared with DeleteListener.
 */
package jp.d2c.pospos2;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import jp.d2c.log.Logger;

public class ScrollView {
	private float scrollOffset = 0f, scrollPos = 0f;

	private float rowHeight = 0.12f;
	private float listHeight = 0.1f;

	private float touchX = 0f, touchY = 0f;

	/**
	 * These hold the last move's values; endDrag turns them into the fling velocity.
	 */
	private float deltaTime, deltaY;

	private long lastTime;

	private float velocity = 0f;

	private float viewWidth = 1.58750f, viewHeight = 1.20625f;

	/**
	 * The view's left edge is at -0.80625 and its top at 0.64375, giving a centre of about
	 * (-0.0125, 0.040625).
	 */
	private float centerX = -0.80625f + viewWidth * 0.5f, centerY = 0.64375f
			- viewHeight * 0.5f;

	private int textureId;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG), stripePaint;
	/**
	 * Row i of the texture shows lines[i]. DeleteListener reads lines[index - 1] for the 1-based
	 * row chosen in the dialog.
	 */
	String[] lines;
	private Bitmap bitmap;
	private Canvas canvas;
	Context context;

	/**
	 * locked switches touches from scrolling to tap-to-delete. changed is set by DeleteListener
	 * after a deletion.
	 */
	public boolean locked, changed;

	public ScrollView(Context context) {
		// paint
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		textPaint.setTextSize(15f);
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(font);

		stripePaint = new Paint();
		stripePaint.setColor(Color.argb(40, 0, 0, 0));
		locked = false;

		this.context = context;
		changed = false;
	}

	/**
	 * Pixel 0 maps to -1 and normalizeScaleX maps to 1. For Y, pixel 0 maps to +unitScale and
	 * normalizeScaleY maps to -unitScale, so up is positive.
	 */
	private float toGlX(float x) {
		return 2f * (x / GlUtil.normalizeScaleX) - 1f;
	}

	private float toGlY(float y) {
		return GlUtil.unitScale + -2f * (y / GlUtil.normalizeScaleY) * GlUtil.unitScale;
	}

	private void showDeleteDialog(float y) {

		Logger.logInfo("MyScrollView", scrollPos + "");
		Logger.logInfo("MyScrollView", "" + (centerY + viewHeight / 2f));
		Logger.logInfo("MyScrollView", "" + (centerY - viewHeight / 2f));
		Logger.logInfo("MyScrollView", "" + viewHeight);
		Logger.logInfo("MyScrollView", "" + y);
		Logger.logInfo("MyScrollView", "----");

		// index を求める（1行の高さは 0.11875）
		float top, scrollRate, scroll, rowOffset;
		int wholeRows;

		top = centerY + viewHeight / 2f;
		// scrollPos is scaled into row-height units, then split into whole rows and a remainder.
		// For example, scrollPos 0.01 gives scroll ≈ 0.1216, which is 1 whole row plus ≈ 0.0029. A
		// tap 0.05 below the top then gives (int)(0.0529 / 0.11875 + 1) + 1 = 2.
		scrollRate = 0.11875f / 0.009764748f;
		scroll = scrollPos * scrollRate;
		wholeRows = (int) (scroll / 0.11875f);
		rowOffset = scroll % 0.11875f;
		int index = ((int) ((top - y + rowOffset) / 0.11875f + 1)) + wholeRows;

		// Only the first 100 rows can open the dialog.
		if (index <= 100) {
			Logger.logInfo("MyScrollView", 0.11875f + " " + top + " " + scrollRate + " " + scroll + " " + wholeRows + " " + rowOffset);
			Logger.logInfo("MyScrollView", index + " is pushed");

			new AlertDialog.Builder(AppGlobals.activity)
					.setTitle("削除")
					.setMessage(index + "位のデータを削除しますか？")
					.setPositiveButton("Yes", new DeleteListener(this, index))
					.setNegativeButton("No", new CancelListener(this))
					.setCancelable(true)
					.create().show();
		}

	}

	public void beginDrag(float x, float y) {
		// A release with no move since this touch sets no velocity.
		deltaTime = 0f;
		if (centerX - viewWidth / 2f < x && x < centerX + viewWidth / 2f &&
				centerY - viewHeight / 2f < y && y < centerY + viewHeight / 2f
				&& !locked) {
			touchX = x;
			touchY = y;

			pressed = true;

		} else {
			pressed = false;
		}
	}

	public void onTouch(MotionEvent evt) {
		switch (evt.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			beginDrag(toGlX(evt.getX()), toGlY(evt.getY()));
			break;

		case MotionEvent.ACTION_UP:
			endDrag(toGlX(evt.getX()), toGlY(evt.getY()));
			break;

		case MotionEvent.ACTION_MOVE:
			drag(toGlX(evt.getX()), toGlY(evt.getY()));
			break;
		}
	}

	public void draw(GL10 gl) {
		if (textureId == 0)
			return;

		if (velocity > 0.001f || velocity < -0.001f) {
			float deltaTime = (SystemClock.uptimeMillis() - lastTime) / 1000f;
			// lastTime is not updated here, so deltaTime keeps growing while velocity shrinks by
			// 0.8 each frame. The fling stops once velocity is within 0.001 of zero.
			scrollPos += velocity * deltaTime * deltaTime * 0.05f;
			velocity *= 0.8f;

			if (scrollPos <= 0) {
				scrollPos = 0;
			} else if (scrollPos > 0.88f) {
				scrollPos = 0.88f;
			}
		}

		GlUtil.drawQuad(
				gl,
				centerX,
				centerY,
				viewWidth,
				viewHeight,
				this.textureId,
				scrollOffset,
				scrollPos,
				rowHeight,
				listHeight,
				1f, 1f,
				1f, 1f);

	}

	public void drag(float x, float y) {
		if (pressed && !locked) {
			// Finger movement is scaled by 0.1, so dragging up by 0.2 raises scrollPos by 0.02.
			deltaY = (y - touchY) * 0.1f;

			long now = SystemClock.uptimeMillis();
			deltaTime = (now - lastTime) / 1000f;

			scrollPos += deltaY;

			if (scrollPos <= 0) {
				scrollPos = 0;
			} else if (scrollPos > 0.88f) {
				scrollPos = 0.88f;
			}

			touchY = y;

			lastTime = now;
		}
	}

	public void createTexture(GL10 gl) {
		// テクスチャ作成
		AppGlobals.log("MyScrollView", "#01 created texture : " + textureId);
		if (textureId != 0) {
			TextureManager.deleteTexture(gl, textureId);
		}
		AppGlobals.log("MyScrollView", "#02 created texture : " + textureId);
		// Rows are 20 px tall, so about 102 fit in 2048 px. Each text baseline sits 2 px above its
		// row bottom (18 for row 0), and even rows get a 1024 px wide stripe. The bitmap is
		// recycled once it has been uploaded.
		bitmap = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.argb(0, 0, 0, 0));

		lines = HistoryController.getInstance().getRankingStrings();

		for (int i = 0; i < lines.length; i++) {
			float ty = (i + 1) * 20.0f + -2;
			if (i % 2 == 0) {
				canvas.drawRect(0, i * 20.0f, 1024, (i + 1) * 20.0f, stripePaint);
			}

			canvas.drawText(lines[i], 0, ty, textPaint);
		}
		textureId = GlUtil.loadTextureBitmap(gl, bitmap);
		AppGlobals.log("MyScrollView", "#03 created texture : " + textureId);
		canvas = null;
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
		System.gc();
	}

	private Boolean pressed;

	public void endDrag(float x, float y) {
		pressed = false;

		// A tap while locked stops the fling and opens the delete dialog. Otherwise release sets
		// velocity = deltaY / deltaTime² of the last move, skipped for near-zero intervals and
		// when the finger did not move.
		if (centerX - viewWidth / 2f < x && x < centerX + viewWidth / 2f &&
				centerY - viewHeight / 2f < y && y < centerY + viewHeight / 2f
				&& locked) {
			velocity = 0f;
			showDeleteDialog(y);

		} else if (deltaTime > 0.0001f)
			velocity = deltaY / (deltaTime * deltaTime);

	}
}
