/*
 * Stand-in for the GPU and its EGL driver, a device that can't be had under Robolectric:
 * an EGL10 that always succeeds with one display, config, context and surface, and a GL10
 * that hands out texture names in glGenTextures and does nothing else.
 */
package standin;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class GpuStandIn {

	private static final AtomicInteger textureNames = new AtomicInteger();

	private static final AtomicInteger swaps = new AtomicInteger();

	private static final EGLDisplay display = new EGLDisplay() { };
	private static final EGLConfig config = new EGLConfig() { };
	private static final EGLSurface surface = new EGLSurface() { };

	private static final EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "eglGetDisplay":
					return display;
				case "eglChooseConfig":
					((EGLConfig[]) args[2])[0] = config;
					((int[]) args[4])[0] = 1;
					return true;
				case "eglCreateContext":
					return new EGLContextImpl(1);
				case "eglCreateWindowSurface":
					return surface;
				case "eglSwapBuffers":
					// A display shows a frame at its refresh; this one waits 5 ms.
					swaps.incrementAndGet();
					Thread.sleep(5);
					return true;
				case "eglGetError":
					return EGL10.EGL_SUCCESS;
				default:
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			});

	private static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						names[(Integer) args[2] + i] = textureNames.incrementAndGet();
					}
				}
				Class<?> type = method.getReturnType();
				return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
			});

	private GpuStandIn() {
	}

	public static EGL10 egl() {
		return egl;
	}

	public static GL10 gl() {
		return gl;
	}

	/** Frames shown so far (eglSwapBuffers calls). */
	public static int swaps() {
		return swaps.get();
	}
}
