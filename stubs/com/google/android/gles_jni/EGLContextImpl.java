/*
 * Stand-in for the device's EGL context (com.google.android.gles_jni.EGLContextImpl). EGL10's
 * constants build one; the real one loads the native GL implementation. This one hands out the
 * stand-in GL10 of standin.GpuStandIn.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	final long handle;

	public EGLContextImpl(long handle) {
		this.handle = handle;
	}

	@Override
	public GL getGL() {
		return standin.GpuStandIn.gl();
	}
}
