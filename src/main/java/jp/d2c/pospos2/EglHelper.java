package jp.d2c.pospos2;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * An EGL helper class.
 */

class EglHelper {
    /**
     * Only GLThread uses this, from its own thread, and it owns the display,
     * context and surface.
     */
    public EglHelper(BaseGLView view) {
        host = view;
    }

    /**
     * Initialize EGL for a given configuration spec.
     */
    public void start(int[] configSpec){
        /*
         * Get an EGL instance
         */
        egl = (EGL10) EGLContext.getEGL();

        /*
         * Get to the default display.
         */
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        /*
         * We can now initialize EGL for that display
         */
        int[] version = new int[2];
        // version receives the EGL major and minor numbers.
        egl.eglInitialize(display, version);

        EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        // At most one config is requested. If none match, num_config[0] is 0 and configs[0] stays
        // null.
        egl.eglChooseConfig(display, configSpec, configs, 1, num_config);
        config = configs[0];

        /*
         * Create an EGL context.
         */
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);

        // Cleared so the first createSurface has nothing to destroy.
        surface = null;
    }

    /**
     * Create an egl surface for the current SurfaceHolder surface. If a surface
     * already exists, destroy it before creating the new surface.
     *
     * @return a gl interface, wrapped by the view's GLWrapper if one is set.
     */
    public GL createSurface(SurfaceHolder holder) {
        /*
         * The window size has changed, so we need to create a new surface.
         */
        if (surface != null) {

            /*
             * Unbind and destroy the old EGL surface, if
             * there is one.
             */
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(display, surface);
        }

        /*
         * Create an EGL surface we can render into.
         */
        surface = egl.eglCreateWindowSurface(display, config, holder, null);

        /*
         * Before we can issue GL commands, we need to make sure
         * the context is current and bound to a surface.
         */
        egl.eglMakeCurrent(display, surface, surface, context);

        /*
         * Get to the appropriate GL interface.
         */
        GL gl = context.getGL();
        // The wrapper is read each time a surface is created, so a wrapper set later takes effect
        // on the next resize.
        return host.glWrapper != null? host.glWrapper.wrap(gl):gl;
    }

    /**
     * Display the current render surface.
     * @return false if the EGL context was lost.
     */
    public boolean swap() {

        // eglGetError reports this thread's last EGL error. Only EGL_CONTEXT_LOST yields false.
        egl.eglSwapBuffers(display, surface);

        /*
         * Check for EGL_CONTEXT_LOST, which means the context
         * and all associated data were lost (For instance because
         * the device went to sleep).
         */
        return egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
    }

    /**
     * Surface, then context, then display, each nulled, so a second call does nothing.
     */
    public void destroy() {
        /*
         * clean-up everything...
         */
        if (surface != null) {

            /*
             * Unbind and destroy the current surface.
             */
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            egl.eglDestroySurface(display, surface);

            surface = null;
        }

        if (context != null) {

            /*
             * Destroy the EGL context.
             */

            egl.eglDestroyContext(display, context);

            context = null;
        }

        if (display != null) {

            /*
             * Terminate the display.
             */
            egl.eglTerminate(display);

            display = null;
        }
    }

    final BaseGLView host;

    EGL10 egl;

    EGLDisplay display;

    EGLSurface surface;

    EGLConfig config;

    EGLContext context;
}
