/*
 * Game view on BaseGLView that keeps its renderer as a PosPosRenderer and, on every surface
 * change, writes the surface size and height-to-width ratio into GlUtil's static fields.
 */
package jp.d2c.pospos2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class GameSurfaceView extends BaseGLView {

    private PosPosRenderer posPosRenderer;

    private int surfaceWidth;

    private int surfaceHeight;

    private float aspectRatio;

    public GameSurfaceView(Context c) {
        super(c);

        setFocusable(true);
    }

    @Override
    public void onPause() {
        AppGlobals.log("MyGLSurfaceView", "onPause -- ");
        super.onPause();
    }

    @Override
    public void onResume() {
        AppGlobals.log("MyGLSurfaceView", "onResume -- ");
        super.onResume();
    }

    // ---------------------------------------------------------------------
    // タッチイベント
    // ---------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unhandled by this view.
        return false;
    }

    @Override
    public void setRenderer(GLRenderer renderer) {
        super.setRenderer(renderer);
        // A renderer that is not a PosPosRenderer throws ClassCastException here, after super has
        // already started the GL thread.
        posPosRenderer = (PosPosRenderer) renderer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        this.surfaceWidth = w;
        GlUtil.normalizeScaleX = w;
        this.surfaceHeight = h;
        GlUtil.normalizeScaleY = h;
        // The float cast avoids integer division: w 480 and h 800 give about 1.667.
        GlUtil.unitScale = aspectRatio = (float)h / w;
        AppGlobals.log("MyGLSurfaceView", String.format("surfaceChanged　w: %d, h: %d aspectRatio: %f", w, h, (float)h / w));
    }
}
