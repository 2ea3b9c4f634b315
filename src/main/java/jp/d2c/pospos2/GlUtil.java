/*
 * Provides OpenGL ES 1.0 helpers: conversions between a pixel layout and GL space, texture
 * creation from resources or bitmaps, screen capture into a Bitmap, and drawing of one tinted,
 * textured quad. Each texture created here is recorded in TextureManager so it can be deleted
 * later. drawQuad refills the same static arrays and direct buffers on every call, so it must run
 * on the GL thread, and each call overwrites the previous quad's data.
 */
package jp.d2c.pospos2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GlUtil {
	public static float normalizeScaleX;
	public static float normalizeScaleY;
	public static float unitScale;
	static float[] quadPositions = new float[8];
	static float[] quadColors = new float[16];
	static float[] quadTexCoords = new float[8];
	static FloatBuffer positionBuffer = toFloatBuffer(quadPositions);
	static FloatBuffer colorBuffer = toFloatBuffer(quadColors);
	static FloatBuffer texCoordBuffer = toFloatBuffer(quadTexCoords);

	/**
	 * Maps pixel y to GL y with the axis flipped: 0 gives unitScale and normalizeScaleY gives
	 * -unitScale.
	 */
	public static float toNormalizedY(float y) {
		return y / normalizeScaleY * -2.0f * unitScale + unitScale;
	}

	/**
	 * Maps pixel x so that 0 gives -1 and normalizeScaleX gives 1.
	 */
	public static float toNormalizedX(float x) {
		return x / normalizeScaleX * 2.0f - 1.0f;
	}

	private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	private static int[] textureIds = new int[10];

	/**
	 * Converts a top-left-anchored {x, y, width, height} in a 320 x 480 layout to a centered GL
	 * rectangle with x in -1..1 and y in 1.5..-1.5. For example, {160, 240, 32, 48} gives width
	 * 0.2, height 0.3, x = -1 + 1.0 + 0.1 = 0.1 and y = 1.5 - (1.5 + 0.15) = -0.15.
	 */
	public static float[] toScreenCoords(float[] fArray) {
		float[] ret = new float[4];
		ret[2] = fArray[2] / 320f * 2f;
		ret[3] = fArray[3] / 480f * 3f;
		ret[0] = -1 + (fArray[0] / 320f * 2f + ret[2] * 0.5f);
		ret[1] = (3/2f) - (fArray[1] / 480f * 3f + ret[3] * 0.5f);
		return ret;
	}

	public static GL10 gl = null;
	static {
		// Decodes at the image's stored pixel size, with no density scaling, in 32-bit ARGB.
		decodeOptions.inScaled = false;
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * Returns 0 when the resource cannot be decoded. Otherwise it returns the new texture name,
	 * recorded in TextureManager under the resource id.
	 */
	public static final int loadTextureResource(GL10 gl, Resources res, int resId) {
		int[] textureIds = new int[1];
		Bitmap image = BitmapFactory.decodeResource(res, resId, decodeOptions);

		if (image != null) {
			gl.glGenTextures(1, textureIds, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			image.recycle();
			TextureManager.registerTexture(resId, textureIds[0]);
			return textureIds[0];
		} else {
			return 0;
		}
	}

	/**
	 * Recycles the caller's bitmap after upload, so the caller must not use it afterwards. The
	 * texture is keyed in TextureManager by its own name.
	 */
	public static final int loadTextureBitmap(GL10 gl, Bitmap bitmap) {
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bitmap.recycle();
		TextureManager.registerTexture(textureIds[0], textureIds[0]);
		return textureIds[0];
	}

	public static Bitmap captureScreen(int x, int y, int width, int height, GL10 gl) {
		int b[] = new int[width * height];
		int flipped[] = new int[width * height];
		IntBuffer ib = IntBuffer.wrap(b);
		((Buffer) ib).position(0);
		gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);  

		// Swap red and blue channels and flip the image vertically.
		for (int i = 0, k = 0; i < height; i++, k++)
			for (int j = 0; j < width; j++) {
				int pix = b[i * width + j];
				int pb = (pix >> 16) & 0xFF;
				int pr = (pix << 16) & 0x00FF0000;
				int alphaGreen = pix & 0xFF00FF00;

				// Byte 0 and byte 2 of each int trade places, e.g. 0xAA112233 becomes 0xAA332211.
				// Source row i lands at row height - 1 - i because glReadPixels fills rows
				// bottom-first.
				flipped[(height - k - 1) * width + j] = alphaGreen | pr | pb;
			}

		// RGB_565 keeps no alpha and stores fewer bits per channel.
		Bitmap createdBitmap = Bitmap.createBitmap(flipped, width, height, Bitmap.Config.RGB_565);
		return createdBitmap;  
	}  

	public static final FloatBuffer toFloatBuffer(float[] array) {
		// Allocates 4 bytes per float in native byte order, which GL client arrays read directly.
		// It rewinds so reads start at the first value.
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * Float.SIZE / Byte.SIZE);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(array);
		((Buffer) buffer).position(0);
		return buffer;
	}

	public static final void drawQuad(GL10 gl, float x, float y, float width, float height, int texture, float s, float t, float u, float v, float r, float g, float b, float a) {
		// Corners go bottom-left, bottom-right, top-left, top-right, the order a four-vertex
		// triangle strip needs to cover the rectangle with two triangles.
		quadPositions[0] = -0.5f * width + x;
		quadPositions[1] = -0.5f * height + y;
		quadPositions[2] = 0.5f * width + x;
		quadPositions[3] = -0.5f * height + y;
		quadPositions[4] = -0.5f * width + x;
		quadPositions[5] = 0.5f * height + y;
		quadPositions[6] = 0.5f * width + x;
		quadPositions[7] = 0.5f * height + y;
		quadColors[0] = r;
		quadColors[1] = g;
		quadColors[2] = b;
		quadColors[3] = a;
		quadColors[4] = r;
		quadColors[5] = g;
		quadColors[6] = b;
		quadColors[7] = a;
		quadColors[8] = r;
		quadColors[9] = g;
		quadColors[10] = b;
		quadColors[11] = a;
		quadColors[12] = r;
		quadColors[13] = g;
		quadColors[14] = b;
		quadColors[15] = a;
		// (s, t) is the texture origin and (u, v) its extent, e.g. 0, 0, 1, 1 for the whole image.
		// t goes on the top vertices, so the bitmap's first row appears at the top.
		quadTexCoords[0] = s;
		quadTexCoords[1] = t + v;
		quadTexCoords[2] = s + u;
		quadTexCoords[3] = t + v;
		quadTexCoords[4] = s;
		quadTexCoords[5] = t;
		quadTexCoords[6] = s + u;
		quadTexCoords[7] = t;
		// put advances each buffer's position, so it is reset to 0 before GL reads the buffer.
		positionBuffer.put(quadPositions);
		((Buffer) positionBuffer).position(0);
		colorBuffer.put(quadColors);
		((Buffer) colorBuffer).position(0);
		texCoordBuffer.put(quadTexCoords);
		((Buffer) texCoordBuffer).position(0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, positionBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Only the texture-coordinate array and texturing are switched off here; the vertex and
		// color arrays stay enabled for later draws.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
