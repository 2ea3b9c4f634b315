package jp.d2c.pospos2;

import javax.microedition.khronos.opengles.GL10;

public interface GLRenderer {

  /**
   * Returns the attribute list for eglChooseConfig, ending with EGL_NONE. It is called on the GL
   * thread before the context exists.
   */
  int[] chooseConfig();

  /**
   * Called when the GL thread finishes, before EGL is destroyed. Here the
   * GL interface is valid just like on onDrawFrame.
   */
  void release(GL10 gl);

  /**
   * Called once, after the first surface has been created. The GL interface
   * is valid during this call.
   */
  void onSurfaceCreated(GL10 gl);

  /**
   * Surface is resized. The GL interface is valid during this call.
   */
  void onSurfaceChanged(GL10 gl, int width, int height);

  /**
   * Draw a frame. GL interface is valid during this call.
   */
  void onDrawFrame(GL10 gl);
}
