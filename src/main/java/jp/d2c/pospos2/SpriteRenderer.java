package jp.d2c.pospos2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Maps frame names from a plist to texture-relative UV rectangles for one texture id.
 */
public class SpriteRenderer {

	/**
	 * plist.
	 */
	public Map frames;

	/**
	 * Texture width read from the plist.
	 */
	private int textureWidth;

	/**
	 * Texture height read from the plist.
	 */
	private int textureHeight;

	/**
	 * Frame being built.
	 */
	private SpriteFrame frame;

	/**
	 * Texture ID.
	 */
	public int textureId;

	/**
	 * Constructor.
	 * 
	 * @param tId
	 *            Texture ID
	 */
	public SpriteRenderer(final int tId) {
		this.textureId = tId;
	}

	/**
	 * Load plist.
	 * 
	 * @param is
	 *            Inputstream
	 * @throws IOException
	 *             if any IO failures are occurred.
	 * @throws XmlPullParserException
	 *             if any XmlPullParser exceptions are occured.
	 */
	public void load(final InputStream is) throws IOException,
			XmlPullParserException {

		AppGlobals.log("TextureController", "loadPlist ------");

		String frameName = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(is, null);
		int eventType = xpp.getEventType();
		// Frame names and frame rectangles go onto two stacks and are paired by popping them
		// together. Each pushed name must have exactly one frame rectangle, in the same order.
		Stack stackName = new Stack();
		Stack stackFrame = new Stack();

		boolean isFrameParse = false;
		boolean isSizeParse = false;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				AppGlobals.log("TextureController", "START_DOCUMENT");
				// Every load starts a fresh map. Frames from an earlier load are dropped.
				this.frames = new HashMap();
			} else if (eventType == XmlPullParser.START_TAG) {
				frameName = xpp.getName();

				if (frameName.equalsIgnoreCase("key")) {
					// Moves to the text inside the key element. The outer next() then skips past
					// it.
					eventType = xpp.next();
					frameName = xpp.getText();

					if (frameName.equalsIgnoreCase("frames")) {

					} else if (frameName.equalsIgnoreCase("frame")) {
						// Flag consumed by the next string element, which holds the frame
						// rectangle.
						isFrameParse = true;
					} else if (frameName.equalsIgnoreCase("metadata")
							|| frameName.equalsIgnoreCase("offset")
							|| frameName.equalsIgnoreCase("rotated")
							|| frameName.equalsIgnoreCase("sourceColorRect")
							|| frameName.equalsIgnoreCase("sourceSize")
							|| frameName.equalsIgnoreCase("format")) {

					} else if (frameName.equalsIgnoreCase("size")) {
						// Flag consumed by the next string element, which holds the texture size
						// as "{w,h}".
						isSizeParse = true;
					} else if (frameName.equalsIgnoreCase("textureFileName")) {

					} else {
						// Any key not listed above is treated as a frame name.
						stackName.push(frameName);
					}
				} else if (frameName.equalsIgnoreCase("string")) {
					if (isSizeParse == true) {
						eventType = xpp.next();
						frameName = xpp.getText();

						frameName = frameName.replace("{", "");
						frameName = frameName.replace("}", "");

						String[] frameTmp = frameName.split(",");
						// Example: "{512,256}" becomes "512,256", giving width 512 and height 256.
						textureWidth = Integer.parseInt(frameTmp[0]);
						textureHeight = Integer.parseInt(frameTmp[1]);

						AppGlobals.log("TextureController", "wh "
								+ textureWidth + " " + textureHeight);
						isSizeParse = false;

					}

					if (isFrameParse == true) {
						eventType = xpp.next();
						frameName = xpp.getText();

						frameName = frameName.replace("{", "");
						frameName = frameName.replace("}", "");

						// Example: "{{64,32},{16,8}}" becomes "64,32,16,8", which is x, y, width,
						// height in pixels.
						String[] frameTmp = frameName.split(",");
						int[] uvStr = new int[frameTmp.length];
						for (int i = 0; i < frameTmp.length; i++) {
							uvStr[i] = Integer.parseInt(frameTmp[i]);
						}

						stackFrame.push(uvStr);

						isFrameParse = false;
					}
				}
			}

			eventType = xpp.next();
		}

		// Division waits until the whole document is parsed, because the texture size can appear
		// after the frames.
		while (!stackName.empty()) {

			frame = new SpriteFrame();

			frameName = stackName.pop().toString();
			int[] frameTmp = (int[]) stackFrame.pop();

			frame.name = frameName;
			// Example: rect 64,32,16,8 on a 256×128 texture gives u 0.25, v 0.25, uSize 0.0625,
			// vSize 0.0625.
			frame.u = (float) frameTmp[0] / (float) textureWidth;
			frame.v = (float) frameTmp[1] / (float) textureHeight;
			frame.uSize = (float) frameTmp[2] / (float) textureWidth;
			frame.vSize = (float) frameTmp[3] / (float) textureHeight;

			this.frames.put(frameName, frame);
		}
	}

	/**
	 * Draw sprite to screen.
	 * 
	 * @param gl
	 *            instance
	 * @param imageName
	 *            frame name
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param width
	 *            width
	 * @param height
	 *            height
	 */
	public void draw(final GL10 gl, final String imageName, final float x,
			final float y, final float width, final float height) {

		// imageName must be a frame loaded by load(). An unknown name gives null from the map, and
		// the field read throws.
		SpriteFrame tmpFrame = (SpriteFrame) frames.get(imageName);

		// A white tint of 1,1,1,1 draws the sprite unchanged.
		GlUtil.drawQuad(gl, x, y, width, height, textureId, tmpFrame.u,
				tmpFrame.v, tmpFrame.uSize, tmpFrame.vSize, 1, 1, 1, 1);
	}

	/**
	 * Draw tinted sprite to screen.
	 * 
	 * @param gl
	 *            instance
	 * @param imageName
	 *            id
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param width
	 *            width
	 * @param height
	 *            height
	 * @param r
	 *            red
	 * @param g
	 *            green
	 * @param b
	 *            blue
	 * @param a
	 *            alpha
	 */
	public void drawTinted(final GL10 gl, final String imageName,
			final float x, final float y, final float width,
			final float height, final float r, final float g, final float b,
			final float a) {

		SpriteFrame tmpFrame = (SpriteFrame) frames.get(imageName);

		GlUtil.drawQuad(gl, x, y, width, height, textureId, tmpFrame.u,
				tmpFrame.v, tmpFrame.uSize, tmpFrame.vSize, r, g, b, a);
	}

	/**
	 * Draw sprite to screen.
	 * 
	 * @param gl
	 *            instance
	 * @param imageName
	 *            id
	 * @param xywh
	 *            x, y, width, height.
	 */
	public void draw(final GL10 gl, final String imageName,
			final float[] xywh) {

		// xywh needs at least four entries: x, y, width, height.
		SpriteFrame tmpFrame = (SpriteFrame) frames.get(imageName);

		GlUtil.drawQuad(gl, xywh[0], xywh[1], xywh[2], xywh[3], textureId,
				tmpFrame.u, tmpFrame.v, tmpFrame.uSize, tmpFrame.vSize, 1, 1,
				1, 1);
	}

	/**
	 * Draw tinted sprite to screen.
	 * 
	 * @param gl
	 *            instance
	 * @param imageName
	 *            id
	 * @param xywh
	 *            x, y, width, height.
	 * @param r
	 *            red
	 * @param g
	 *            green
	 * @param b
	 *            blue
	 * @param a
	 *            alpha
	 */
	public void drawTinted(final GL10 gl, final String imageName,
			final float[] xywh, final float r, final float g, final float b,
			final float a) {

		SpriteFrame tmpFrame = (SpriteFrame) frames.get(imageName);

		GlUtil.drawQuad(gl, xywh[0], xywh[1], xywh[2], xywh[3], textureId,
				tmpFrame.u, tmpFrame.v, tmpFrame.uSize, tmpFrame.vSize, r, g,
				b, a);
	}
}
