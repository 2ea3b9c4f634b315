package jp.d2c.pospos2;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;

/**
 * An implementation of SurfaceView that uses the dedicated surface for
 * displaying OpenGL rendering.
 */
public class BaseGLView extends SurfaceView implements SurfaceHolder.Callback {
    GLWrapper glWrapper;

    /**
     * Starts true so the GL thread's first pass creates the EGL surface. It is set and cleared
     * under the GLThread monitor.
     */
    boolean sizeChanged = true;

    private void init() {
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Set in the constructor, before any surface exists.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    public BaseGLView(Context context) {
        super(context);
        init();
    }

    public void setGLWrapper(GLWrapper glWrapper) {
        this.glWrapper = glWrapper;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        glThread.onSurfaceCreated();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return
        glThread.onSurfaceDestroyed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        glThread.setSize(w, h);
    }

    /**
     * Inform the view that the activity is paused.
     */
    public void onPause() {
        glThread.onPause();
    }

    /**
     * Inform the view that the activity is resumed.
     */
    public void onResume() {
        glThread.onResume();
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Blocks the UI thread until the GL thread has released EGL and ended.
        glThread.requestExitAndWait();
    }

    private GLThread glThread;

    /**
     * Must be called before the surface or focus callbacks and before onPause or onResume, which
     * all dereference glThread.
     */
    public void setRenderer(GLRenderer renderer) {
        glThread = new GLThread(this, renderer);
        glThread.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        glThread.setFocus(hasFocus);
    }

    SurfaceHolder surfaceHolder;

    /**
     * One permit, so only one GL thread across all views holds EGL at a time; a second thread
     * waits in run until the first ends.
     */
    static final Semaphore eglSemaphore = new Semaphore(1);

    /**
     * Replaces any previously set runnable. It runs on every loop pass, not once.
     */
    public void setEvent(Runnable runnable) {
        glThread.queueEvent(runnable);
    }
}
