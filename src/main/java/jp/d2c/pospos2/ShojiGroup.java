/*
 * Runs the twelve-cell board: lays out cells, hit effects and marks on a fixed grid, judges taps,
 * and animates the old board sliding out and a new one sliding in. judgeTap counts GOOD cells;
 * once every lit mark is found it sets sliding and returns SHOJI_NEXT_TO. The caller then feeds a
 * growing slide value to drawSliding or drawMain each frame. Up to slideWidth the old board moves
 * left, up to twice slideWidth the new board enters from the right, and after that state resets
 * and timers restart.
 */
package jp.d2c.pospos2;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class ShojiGroup {
	/**
	 * Cell centres in the 512 by 715 pixel frame image, three columns by four rows.
	 */
	private static final float[][] cellPositions = {
			{100, 107}, {256, 107}, {410, 107},
			{100, 274}, {256, 274}, {410, 274},
			{100, 441}, {256, 441}, {410, 441},
			{100, 608}, {256, 608}, {410, 608}
	};
	
	private float frameW;
	private float frameH;
	private float frameX;
	private float frameY;
	
	private Shoji[] shojis = new Shoji[12];
	private HitEffect[] effects = new HitEffect[12];
	private SpriteRenderer renderer;
	private MarkSet marks;
	/**
	 * Set when a board is cleared and while a slide is drawn; cleared once the slide value passes
	 * both windows.
	 */
	private boolean sliding;
	
	private int goodCount;
	private int slideCount;
	
	private float waitTime;
	private float slideTime;
	private float slideSpeed;
	private float slideWidth;
	private float slideScale;
	
	private boolean comeInDrawn;
	private boolean inTransition;
	private boolean resultShown;

	private SceneType mode;
	/**
	 * Uptime in seconds when the current board settled; time attack measures its clear time from
	 * it.
	 */
	private float startTime;
	
	public ShojiGroup(SpriteRenderer markRenderer, SpriteRenderer rendererKami, float x0, float y0, float w, float h) {
		renderer = markRenderer;
		frameX = x0;
		frameY = y0;
		frameW = 1.6f;
		frameH = 2.2375f;
		// Mark size equals the cell size computed in init, 0.45 by about 0.482.
		marks = new MarkSet(markRenderer, 1.6f * 144/512, frameH * 154/715);
		
		slideWidth = 0.5f;
		slideTime = 0.5f;
		// With slideWidth 0.5 this is 4, so slide 0.5 translates the board by -2.
		slideScale = 2.0f / slideWidth;
		startTime = SystemClock.uptimeMillis() / 1000.0f;
		
		init(markRenderer, rendererKami);
	}

	public ShojiResult judgeTap(float px, float py, float t) {
		int goodNum = 0;
		int missNum = 0;
		HitState result;
		for (int i = 0; i < 12; ++i) {
			result = shojis[i].judgeHit(px, py, t);
			
			// Cells do not overlap (156-pixel steps against 144-pixel width, 167 against 154), so
			// at most one cell reacts to a tap.
			if (result == HitState.MISS) {
				if (mode == SceneType.GAME_ENDLESS) {
					// In endless mode a wrong cell stops the check at once.
					return ShojiResult.SHOJI_MISS;
				} else {
					effects[i].hold(t);
				}
			} else if (result == HitState.GOOD) {
				++goodCount;
				startSlide(0);
				if (mode == SceneType.GAME_ENDLESS) {
					AchievementController.getInstance().updateParticles(t, goodCount);
				}

                AppGlobals.log("Kami", "Good !! " + t + " i " + i);
				effects[i].hold(t);
			}
			
			if (shojis[i].getState() == HitState.GOOD)
				++goodNum;
			if (shojis[i].getState() == HitState.MISS)
				++missNum;
		}
		
		// all matched
		if (goodNum > marks.getLitCount() - 1) {
			sliding = true;
			if (mode == SceneType.GAME_TIMEATTACK) {
				if (missNum != 0) {
					// Each miss adds 0.1 seconds to the measured clear time that shapes the next
					// slide.
					updateSlide(SystemClock.uptimeMillis() / 1000.0f - startTime + 0.10f * missNum);
				} else
					updateSlide(SystemClock.uptimeMillis() / 1000.0f - startTime);
			}
			// Incremented after updateSlide, so updateSlide sees only the boards cleared before
			// this one.
			++slideCount;

			SoundManager.getInstance().playMove(slideTime);
			return ShojiResult.SHOJI_NEXT_TO;
		}
		
		// nothing happen
		return ShojiResult.SHOJI_NONE;
	}
	
	public void reset() {
		for (int i = 0; i < 12; ++i) {
			shojis[i].resetState();
			shojis[i].setGuideOff(false);
		}
	}
	
	public void setSlideWidth(float w) {
		slideWidth = w;
		slideScale = 2.0f / slideWidth;
	}
	
	public void drawSliding(GL10 gl, float slide) {
        gl.glPushMatrix();

		// First window: the old board, drawn idle, moves left by up to 2 units.
		if (slide < slideWidth) { // draw shojis
			sliding = true;
			
			float offsetX = -slideScale * slide;
			gl.glTranslatef(offsetX, 0, 0);
			
			for (int i = 0; i < 12; ++i) {
				shojis[i].drawIdle(gl);
			}
			renderer.draw(gl, "sj_waku.png", frameX, frameY, frameW, frameH);
		} else {
			if (sliding) {
				// Once AppGlobals.chipCount boards have been cleared, the renderer start time is
				// reset as the slide finishes.
				if (slideCount >= AppGlobals.chipCount) {
                    PosPosRenderer.resetStartTime();
				}
			}
			sliding = false;
			comeInDrawn = false;
		}

        gl.glPopMatrix();
	}
	
	public void drawMain(GL10 gl, float slide, float stime) {

        gl.glPushMatrix();

        // Marks are drawn before the translation, so they stay fixed while the boards move.
        if (sliding && slide != 0) {
			marks.drawMarks(gl);
		}
		
		float offsetX;
		// Second window: the offset goes from +2 at slideWidth to 0 at twice slideWidth, bringing
		// the new board in from the right.
		if (slideWidth < slide && slide <= slideWidth * 2) { // new shojis come in
			// comeInDrawn makes the image tags refresh once per slide rather than every frame.
			if (comeInDrawn == false) {
				comeInDrawn = true;

				for (int i = 0; i < 12; ++i) {
					shojis[i].setImageTag(AchievementController.getInstance().getShojiKami());
				}
			}
			sliding = true;
			inTransition = true;
			
			// Runs every frame of this window, so incoming cells are always drawn untouched.
			reset();
			
			offsetX = -slideScale * slide + 4.0f;
			gl.glTranslatef(offsetX, 0, 0);
		} else if (slide <= slideWidth) { // old shojis go out
			sliding = true;
			inTransition = false;

			offsetX = -slideScale * slide;
			gl.glTranslatef(offsetX, 0, 0);
		} else {
			// Covers a slide value that skipped the second window; tags and cell state are still
			// refreshed once.
			if (inTransition == false) {
				if (comeInDrawn == false) {
					comeInDrawn = true;

					for (int i = 0; i < 12; ++i) {
						shojis[i].setImageTag(AchievementController.getInstance().getShojiKami());
					}
				}
				AppGlobals.log("MyShoji", "isComeInDraw == false -- ");
				inTransition = true;
				
				reset();
			}

			// sliding is true only on the first frame past the windows, so these restarts happen
			// once per slide.
			if (sliding) {
				SoundManager.getInstance().playMoveClose();
				startTime = SystemClock.uptimeMillis() / 1000.0f;
				// slideCount 0 here means the game was reset, so a new game starts instead of
				// restarting the guide clocks.
				if (slideCount == 0) {
                    PosPosRenderer.restartGame();
					resultShown = false;
				} else {
					setShojiTime(stime);
				}
			}
			
			sliding = false;
			comeInDrawn = false;
		}
		
		for (int i = 0; i < 12; ++i) {
			shojis[i].drawState(gl, slideCount, stime);
			
			// On the first settled frame resultShown is set only at the last cell, so guides start
			// on the next frame.
			if (sliding == false && resultShown == false && i == 11) {
				resultShown = true;
			} else if (sliding == false && resultShown == true) {
				if (mode == SceneType.GAME_ENDLESS) {
					shojis[i].drawGuideFade(gl, slideCount, stime);
				} else {
					// Outside endless mode, guides appear only on the first board.
					if (slideCount == 0) {
						shojis[i].drawGuideEarly(gl, slideCount, stime);
					}
				}
			}
		}
		renderer.draw(gl, "sj_waku.png", frameX, frameY, frameW, frameH);
		
		if (mode == SceneType.GAME_TIMEATTACK) {
			for (int i = 0; i < 12; ++i) {
				if (shojis[i].state == HitState.GOOD) {
					effects[i].drawHit(gl, stime);
				} else if (shojis[i].state == HitState.MISS) {
					effects[i].drawFail(gl, stime);
				}
			}
		}

        gl.glPopMatrix();
	}

	public void drawShifted(GL10 gl, float slide, float ox, float oy) {
		gl.glPushMatrix();
		gl.glTranslatef(ox, oy, 0);
		// Scaling z by 0 flattens the board; 0.995 shrinks it slightly around the translated
		// origin.
		gl.glScalef(0.995f, 0.995f, 0f);

        if (slideWidth < slide  && slide < slideWidth * 2) {
            for (int i = 0; i < 12; ++i) {
                shojis[i].setImageTag(AchievementController.getInstance().getShojiKami());
            }
        }

        for (int i = 0; i < 12; ++i) {
			shojis[i].drawIdle(gl);
		}
		renderer.draw(gl, "sj_waku.png", frameX, frameY, frameW, frameH);

		gl.glPopMatrix();
	}
	
	public void init(SpriteRenderer rendererChip, SpriteRenderer rendererKami) {

		for (int i = 0; i < 12; ++i) {
			// Maps pixels to frame units around the frame centre; cell 0 gets x frameX-0.4875 and
			// y about frameY-0.784.
			float x = (float)(frameX + frameW * (cellPositions[i][0] - 256.0) / 512.0);
			float y = (float)(frameY + frameH * (cellPositions[i][1] - 357.5) / 715);
			float w = frameW * 144/512;
			float h = frameH * 154/715;
			shojis[i] = new Shoji(rendererChip, x, y, w, h);
			// rendererChip only reaches the cell's glow; cell images come from rendererKami set
			// here.
			shojis[i].setRenderer(rendererKami);
			marks.setMarkPosition(i, x, y);
			
			effects[i] = new HitEffect(rendererChip, x, y, w, h);
		}
	}
	
	public void setMode(SceneType m) {
		mode = m;
		for (int i = 0; i < 12; ++i) {
			shojis[i].mode = m;
		}
	}
	
	public void updateMarks() {
		// Endless takes its mark count from the achievement settings; other modes use three.
		if (mode == SceneType.GAME_ENDLESS)
			marks.rollMarks(true);
		else
			marks.rollMarks(false);
		
		for (int i =0; i < 12; ++i) {
			if (marks.isMarked(i))
				shojis[i].setMarked(true);
			else 
				shojis[i].setMarked(false);
		}
	}
	
	public void setShojiTime(float stime) {
		for (int i = 0; i < 12; ++i) {
			shojis[i].setStartTime(stime);
		}
	}
	
	public float getSlideWidth() {
		return slideWidth;
	}

	// for timeattack
	public void updateSlide(float tm) {
		if (tm < 1.0) {
			// A fast clear shortens the slide: slideTime 0.5 and tm 0.6 give 0.3, never below
			// 0.099.
			slideTime = (float) (slideTime - (0.5 - tm/2));
			if (slideTime < 0.099f) {
				slideTime = 0.099f;
			}
		} else {
			// Slower clears set it by board count, e.g. slideCount 10 gives 0.35.
			slideTime = (1.0f - slideCount * 0.03f) * 0.5f;
		}
		setSlideWidth(slideTime);
	}
	
	// for posupozu
	public void startSlide(float tm) {
		if (mode == SceneType.GAME_TIMEATTACK)
			return;

		waitTime = tm;

        // judgeTap passes 0, giving 1.5; larger waits lower it to a floor of 0.7.
        slideSpeed = 1.5f - waitTime / 40.0f;
		if (slideSpeed < 0.7f) {
			slideSpeed = 0.7f;
		}
        if (mode == SceneType.GAME_ENDLESS) {
            slideSpeed = 1.5f;
            slideSpeed = AchievementController.getInstance().getSlideTime();
        }

		// Maps speed 0.7..1.5 linearly to 0.05..0.5, e.g. 1.1 gives 0.275.
		slideTime = 0.05f + 0.45f * (slideSpeed - 0.7f) / 0.8f;
        AppGlobals.log("MyShoji", "slide time = " + slideTime);
		setSlideWidth(slideTime);
	}
	
	public boolean isSliding() {
		return sliding;
	}
	
	public int getGoodCount() {
		return goodCount;
	}

	public void restart() {
		resetGoodCount();
		reset();
	}
	
	public int getSlideCount() {
		return slideCount;
	}
	
	public void resetSlideCount() {
		slideCount = 0;
	}

	public void resetGoodCount() {
		goodCount = 0;
	}
	
	public void resetEffects() {
		for (int i = 0; i < 12; ++i) {
			effects[i].reset();
		}
	}
}
