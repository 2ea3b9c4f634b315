package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL Thread. Takes care of initializing EGL and GL. Delegates
 * to a renderer instance to do the actual drawing.
 */
class GLThread extends Thread {
    /**
     * Flags below are written by UI-thread callbacks and read by this thread, all under this
     * object's monitor.
     */
    final BaseGLView view;

    GLThread(BaseGLView view, GLRenderer renderer) {
        super();

        this.view = view;
        this.renderer = renderer;
        this.setName("GLThread");
    }

    @Override
    public void run() {
        try {
            // The permit is acquired before any EGL call and released in finally when the thread
            // ends.
            BaseGLView.eglSemaphore.acquire();
            guardedRun();
        } catch (InterruptedException e) {
            // fall thru and exit normally
        } finally {
            BaseGLView.eglSemaphore.release();
        }
    }

    private void guardedRun() throws InterruptedException {
        eglHelper = new EglHelper(view);
        /*
         * Get the EGL config that will be used by all the contexts created
         */
        int[] configSpec = renderer.chooseConfig();
        eglHelper.start(configSpec);

        GL10 gl = null;

        boolean createSurface = true;
        boolean sizeChanged = true;
        {
            while (!exited) {
                boolean surfaceSizeChanged = false;
                int w = 0;
                int h = 0;

                synchronized (this) {
                    // The event is never cleared, so it runs on every pass. It runs while the
                    // monitor is held, so UI calls such as setSize wait for it.
                    if (eventQueue != null) {
                        Runnable event = eventQueue;
                        event.run();
                    }
                    if (paused) {
                        // 一時停止中もサーフェスは破棄しない
                    }
                    // Waits while paused, unfocused or without a surface. The exited flag
                    // overrides all of these.
                    if (shouldWait()) {
                        do {
                            this.wait();
                        } while (shouldWait());
                    }
                    if (exited) {
                        break;
                    }
                    // Size and the changed flag are copied under the lock, so the GL work below
                    // uses one consistent snapshot.
                    surfaceSizeChanged = view.sizeChanged;
                    w = this.width;
                    h = this.height;
                    view.sizeChanged = false;
                }

                if (surfaceSizeChanged) {
                    // A size change recreates the EGL surface and replaces gl. The first pass
                    // always takes this branch, because view.sizeChanged starts true.
                    gl = (GL10) eglHelper.createSurface(view.surfaceHolder);
                    sizeChanged = true;
                }

                // onSurfaceCreated runs once per thread, on the first pass, after gl has been
                // obtained.
                if (createSurface) {
                    renderer.onSurfaceCreated(gl);
                    createSurface = false;
                }

                // The local flag also starts true, so onSurfaceChanged runs on the first pass even
                // if the size is still 0.
                if (sizeChanged) {
                    renderer.onSurfaceChanged(gl, w, h);
                    sizeChanged = false;
                }

                // onDrawFrame
                if (w > 0 && h > 0) {
                    renderer.onDrawFrame(gl);
                    eglHelper.swap();
                }
            }

        }
        // release runs only if a GL interface was ever obtained; EGL is torn down afterwards in
        // either case.
        if (gl != null) {
            renderer.release(gl);
        }
        eglHelper.destroy();
    }

    private boolean shouldWait() {
        return (paused || (!hasFocus || !hasSurface || needsSurface)) && !exited;
    }

    /**
     * Called when the surface has been created.
     */
    public void onSurfaceCreated() {
        synchronized (this) {
            hasSurface = true;
            needsSurface = false;
            notify();
        }
    }

    /**
     * Called when the surface is about to be destroyed.
     */
    public void onSurfaceDestroyed() {
        synchronized (this) {
            hasSurface = false;
            notify();
        }
    }

    /**
     * Inform the thread that it's focus has changed.
     */
    public void setFocus(boolean focus) {
        // Losing focus does not notify; the loop sees it on its next check.
        synchronized (this) {
            this.hasFocus = focus;
            if (this.hasFocus) {
                notify();
            }
        }
    }

    public void onPause() {
        synchronized (this) {
            // No notify is needed; the running loop sees the flag on its next pass and waits.
            paused = true;
        }
    }

    /**
     * Called when the view is resumed.
     */
    public void onResume() {
        synchronized (this) {
            paused = false;
            this.notify();
        }
    }

    public void setSize(int w, int h) {
        synchronized (this) {
            this.width = w;
            this.height = h;
            // Marks the view's flag under this thread's monitor, which is where the loop reads it.
            view.sizeChanged = true;
        }
    }

    /**
     * Sets a runnable that is run on the GL thread on every loop iteration.
     */
    public void queueEvent(Runnable r) {
        synchronized (this) {
            // A single slot: a new runnable replaces the old one.
            this.eventQueue = r;
        }
    }

    /**
     * Asks the thread to exit and waits for it to finish.
     */
    public void requestExitAndWait() {
        // don't call this from GLThread thread or it is a guaranteed
        // deadlock!
        synchronized (this) {
            exited = true;
            notify();
        }
        try {
            this.join();
        } catch (InterruptedException ex) {
            // The interrupt status is restored so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private EglHelper eglHelper;

    // Once the thread is started, all accesses to the following member
    // variables are protected by this thread's monitor
    private boolean exited = false;

    private boolean paused;

    private boolean hasFocus;

    private boolean hasSurface;

    private boolean needsSurface;

    private int width = 0;

    private int height = 0;

    private Runnable eventQueue;

    private GLRenderer renderer;
}
