/*
 * Holds twelve marks, one per board cell, and decides which are lit each round. reset lights a
 * fixed three. rollMarks picks a count, lights that many from the front, then scatters them by
 * random swaps. Positions come from setMarkPosition, and drawMarks draws only lit marks.
 */
package jp.d2c.pospos2;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class MarkSet {  
	private Random random = new Random();
	public SpriteRenderer renderer;
	
	private Mark[] marks = new Mark[12];
	private float markW, markH;
	private int litCount;

	public MarkSet(SpriteRenderer renderer, float w, float h) {
		this.renderer = renderer; 
		markW = w;
		markH = h;

		for (int i = 0; i < 12; ++i) {
			marks[i] =  new Mark(this);
		}
		
		// Lights marks 0 to 2, so litCount and the lit flags agree from construction.
		reset();
	}
	
	public void reset() {
		litCount = 3;
		for (int i = 0; i < 12; ++i) {
			marks[i].lit = false;
		}
		for (int i = 0; i < 3; ++i) {
			marks[i].lit = true;
		}
	}
	
	public void setMarkPosition(int i, float x, float y) {
		marks[i].x = x;
		marks[i].y = y;
	}
	
	public void drawMarks(GL10 gl) {
		for (int i = 0; i < 12; ++i) {
			if (marks[i].lit) {
				renderer.draw(gl, "sj_mark.png", marks[i].x, marks[i].y, markW, markH);
			}
		}
	}

	public void rollMarks(boolean endless) {
		if (endless) {
            AchievementController controller = AchievementController.getInstance();
			// The count must be at most 12, or the lighting loop below runs past the array.
			if (controller.getMaxMarks() == controller.getMinMarks()) {
				litCount = controller.getMaxMarks();
			} else {
				// Uniform in [minMarks, maxMarks]; e.g. min 3 and max 5 give nextInt(3), so
				// 3..5 marks.
				int offset = random.nextInt(controller.getMaxMarks() - controller.getMinMarks()  + 1);
				litCount = offset + controller.getMinMarks();
			}
			for (int i = 0; i < 12; ++i) {
				marks[i].lit = false;
			}
			for (int i = 0; i < litCount; ++i) {
				marks[i].lit = true;
			}
		} else {
			reset();
		}
		// Each index swaps flags with a random one; swaps never change how many are lit, so
		// litCount stays accurate.
		for (int i = 0; i < 12; ++i) {
			int j = random.nextInt(12);
			if (i != j) {
				boolean temp = marks[i].lit;
				marks[i].lit = marks[j].lit;
				marks[j].lit = temp;
			}
		}
	}
	
	public boolean isMarked(int i) {
		return marks[i].lit;
	}

	public int getLitCount() {
		return litCount;
	}
}
