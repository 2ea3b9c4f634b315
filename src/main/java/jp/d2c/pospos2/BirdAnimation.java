/*
 * Plays a one-shot bird animation run by a small state machine. start arms it, and draw, called
 * each frame with the current time, both renders the bird and advances the state. The bird flies
 * in along a line for one time unit, perches and flaps a random number of times, then flies off
 * along a parabola and vanishes. Each draw is wrapped in a matrix push and pop so its translation
 * does not leak into later drawing.
 */
package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public class BirdAnimation {
    /**
     * Nothing is drawn while DISAPPER; start is the only way out of it.
     */
    private AppearanceState state;
    private int frames;
    private int flapIndex;
    private float startTime;
    private String imageName;
    private SpriteRenderer renderer;

    public BirdAnimation (SpriteRenderer renderer) {
        this.renderer = renderer;
        state = AppearanceState.DISAPPER;
        flapIndex = 0;
    }

    public void start(float tm) {
        startTime = tm;
        // Math.random()*999 truncates to 0..998, so modulo 4 gives 0..3 and frames ends in 4..7
        // head switches.
        frames = (int)(Math.random() * 999) % 4;
        frames += 4;
        state = AppearanceState.APPERING;
    }

    public void draw(GL10 gl, float tm) {
        switch (state) {
            case APPERING:
                float t = tm - startTime;
                // A start time later than tm leaves the bird undrawn.
                if (t <= 0) {
                    break;
                }
                imageName = "BG_eff_toriC.png";

                gl.glPushMatrix();
                // Goes from (-1, 1) at t 0 to (-0.4, 0.35) at t 1, exactly the perch position used
                // by SWITCH_HEAD.
                float dx = 0.6f * t - 1.0f;
                float dy = 1 - (.65f * t);
                gl.glTranslatef(dx, dy, 0);
                renderer.drawTinted(gl, imageName, 0, 0, 0.284375f, 0.275f, 1, 1, 1, 1);
                gl.glPopMatrix();

                if (t > 1) {
                    state = AppearanceState.SWITCH_HEAD;
                    // Restarting the clock here makes each phase measure its own elapsed time.
                    startTime = tm;

                    SoundManager.getInstance().playBird();
                }
                break;

            case SWITCH_HEAD:
                // Every 0.8 time units the pose toggles between the two images and one switch is
                // used up.
                if (tm - startTime > .8f) {
                    startTime = tm;
                    flapIndex++;
                    flapIndex = flapIndex % 2;
                    frames--;
                    if (frames <= 0) {
                        state = AppearanceState.I_CAN_FLY;
                    }
                }

                if (flapIndex == 0) {
                    imageName = "BG_eff_toriA.png";
                } else if (flapIndex == 1) {
                    imageName = "BG_eff_toriB.png";
                }

                gl.glPushMatrix();
                gl.glTranslatef(-.4f, .35f, 0);
                renderer.draw(gl, imageName, 0, 0, 0.284375f, 0.275f);
                gl.glPopMatrix();
                break;

            case I_CAN_FLY:
                t = tm - startTime;
                imageName = "BG_eff_toriC.png";
                gl.glPushMatrix();
                dx = 1.4f * t - .4f;
                // At t 0 this gives (-0.4, 0.35), matching the perch; at t 1 it reaches (1.0,
                // 0.55).
                dy = .19f + (t - 0.4f)*(t-0.4f);
                gl.glTranslatef(dx, dy, 0);
                renderer.drawTinted(gl, imageName, 0, 0, 0.284375f, 0.275f, 1, 1, 1, 1);
                gl.glPopMatrix();

                if (t > 1) {
                    state = AppearanceState.DISAPPER;
                }
        }
    }
}
