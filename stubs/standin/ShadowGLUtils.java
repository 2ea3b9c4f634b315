/*
 * Stand-in for the GPU upload of android.opengl.GLUtils (native), as a Robolectric shadow named in
 * robolectric.properties: texImage2D has no device to upload to and does nothing.
 */
package standin;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils {

	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
	}
}
