/*
 * Stand-in for the device's EGL entry point (javax.microedition.khronos.egl.EGLContext), whose
 * real getEGL() is native and can't run under Robolectric. Compiled ahead of android-all, it
 * hands out the stand-in EGL10 of standin.GpuStandIn.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	public static EGL getEGL() {
		return standin.GpuStandIn.egl();
	}

	public abstract GL getGL();
}
