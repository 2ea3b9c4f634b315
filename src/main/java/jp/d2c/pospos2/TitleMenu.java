/*
 * Shows the title screen buttons and turns touches into a TitleChoice. A touch-down marks the
 * button under the finger as pressed, a move unpresses any button the finger has left, and lifting
 * the finger returns the first still-pressed button's choice and clears it. The campaign button
 * exists only once the campaign is won. The recommend button can be hidden, and then it is neither
 * drawn nor pressable.
 */
package jp.d2c.pospos2;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class TitleMenu {

    private SpriteRenderer renderer;
    private TexturedButton[] buttons = new TexturedButton[6];

    /**
     * Each rect is x, y, width, height, with x and y used as the centre in hit tests; the
     * constructor converts them in place.
     */
    private float[][] buttonRects = {
            {29, 26, 139, 40},	// campaign
            {20, 63, 127, 53},	// pospos
            {20, 141, 127, 53},	// time attack
            {20, 219, 127, 53},	// ranking
            {20, 297, 127, 53},	// setting
            {1, 382, 320, 25}	// recommend
    };

    /**
     * The second entry is the pressed image; the constructor passes it before the normal one.
     */
    private String[][] buttonImages = {
            {"title_campaign.png", "title_campaign_prs.png"},	// campaign
            {"title_posuposu.png", "title_posuposu_prs.png"},	// posupos
            {"title_timeattack.png", "title_timeattack_prs.png"},	// time attack
            {"title_kiroku.png", "title_kiroku_prs.png"},	// kiroku
            {"title_settei.png", "title_settei_prs.png"},	// settei
            {"title_recommend.png", "title_recommend_prs.png"}		// recommend
    };

    private float[] poweredByRect = {0, 0, 119, 22};
    private float[] copyrightRect = {1, 415, 320, 16};

    private boolean hideRecommend;

    public TitleMenu(SpriteRenderer buttonRenderer, SpriteRenderer renderer, boolean hide, boolean wonCampaign) {
        hideRecommend = hide;
        for (int i = 0; i < 6; ++i) {
            // Converted before the skip below, so every rect is in screen units even for a missing
            // button.
            buttonRects[i] = GlUtil.toScreenCoords(buttonRects[i]);

            // Slot 0 then stays null, and every loop checks for that.
            if (wonCampaign == false && i == 0)
                continue;

            buttons[i] = new TexturedButton(buttonRenderer, buttonImages[i][1], buttonImages[i][0], buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3]);
        }

        this.renderer = renderer;
        poweredByRect = GlUtil.toScreenCoords(poweredByRect);
        copyrightRect = GlUtil.toScreenCoords(copyrightRect);
    }

    /**
     * The coordinates are not read; the result depends only on pressed flags left by earlier
     * events, mapped from slot index to the TitleChoice of the same index.
     */
    public TitleChoice takePressedChoice(float x, float y) {
        for (int i = 0; i < 6; ++i) {
            if (buttons[i] == null) {
                continue;
            }
            if (buttons[i].pressed) {
                // Clearing the flag makes one release yield one choice.
                buttons[i].pressed = false;
                switch (i) {
                    case 0:
                        return TitleChoice.TITLE_TO_CAPAIGN;
                    case 1:
                        return TitleChoice.TITLE_TO_POSPOS;
                    case 2:
                        return TitleChoice.TITLE_TO_TIMEATTACK;
                    case 3:
                        return TitleChoice.TITLE_TO_RANKING;
                    case 4:
                        return TitleChoice.TITLE_TO_SETTING;
                    case 5:
                        return TitleChoice.TITLE_TO_RECOMMEND;
                }
            }
        }
        return TitleChoice.TITLE_NONE;
    }

    // get touch event and choice if need
    public TitleChoice onTouch(MotionEvent e) {
        float x = GlUtil.toNormalizedX(e.getX());
        float y = GlUtil.toNormalizedY(e.getY());

        // Masking strips pointer-index bits so multi-touch forms of these actions match.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                press(x, y);
                break;
            case MotionEvent.ACTION_UP:
                return takePressedChoice(x, y);
            case MotionEvent.ACTION_MOVE:
                cancelOutside(x, y);
                break;
        }
        return TitleChoice.TITLE_NONE;
    }

    public void draw(GL10 gl) {
        for (int i = 0; i < 6; ++i) {
            if (hideRecommend && i == TitleChoice.TITLE_TO_RECOMMEND.index) {
                continue;
            }
            if (buttons[i] != null) {
                buttons[i].draw(gl);
            }
        }
        renderer.draw(gl, "copyrights.png", copyrightRect);
        renderer.draw(gl, "poweredby.png", poweredByRect);
    }

    public void press(float x, float y) {
        // use touch position to select button; a hidden recommend button takes no touch
        for (int i = 0; i < 6; ++i) {
            // A hidden recommend button is skipped, so it never becomes pressed.
            if (buttons[i] == null || (hideRecommend && i == TitleChoice.TITLE_TO_RECOMMEND.index)) {
                continue;
            }
            float left = buttonRects[i][0] - buttonRects[i][2] / 2;
            float right = left + buttonRects[i][2];
            float top = buttonRects[i][1] - buttonRects[i][3] / 2;
            float bottom = top + buttonRects[i][3];

            // Edges are exclusive; any button not under the point is unpressed.
            if (left < x && x < right && top < y && y < bottom) {
                buttons[i].pressed = true;
            } else {
                buttons[i].pressed = false;
            }
        }
    }

    public void cancelOutside(float x, float y) {
        for (int i = 0; i < 6; ++i) {
            if (buttons[i] == null) {
                continue;
            }

            float left = buttonRects[i][0] - buttonRects[i][2] / 2;
            float right = left + buttonRects[i][2];
            float top = buttonRects[i][1] - buttonRects[i][3] / 2;
            float bottom = top + buttonRects[i][3];

            // Only clears flags; sliding onto a button never presses it.
            if (buttons[i].pressed) {
                if (!(left < x && x < right && top < y && y < bottom)) {
                    buttons[i].pressed = false;
                }
            }
        }
    }
}
