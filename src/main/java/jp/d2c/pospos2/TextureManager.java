/*
 * Tracks created GL textures in a static map from a key to the GL texture name. The key is either
 * a resource id or the texture name itself. Textures can be deleted one at a time or all at once;
 * registering an existing key replaces its stored name.
 */
package jp.d2c.pospos2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
	private static Map textures = new Hashtable();

	public static final void registerTexture(int id, int texture) {
		textures.put(id, texture);
	}

	public static final void deleteAllTextures(GL10 gl) {
		// Iterates over a copy of the keys because deleteTexture removes entries, which would
		// invalidate a live iterator over the map.
		Iterator i = new ArrayList(textures.keySet()).iterator();
		while (i.hasNext()) {
			deleteTexture(gl, ((Integer)i.next()).intValue());
		}
	}

	public static final void deleteTexture(GL10 gl, int id) {
		// An unknown key does nothing, so deleting the same key twice has no further effect.
		if (textures.containsKey(id)) {
			int[] ids = { ((Integer)textures.get(id)).intValue() };
			gl.glDeleteTextures(ids.length, ids, 0);
			textures.remove(id);
			AppGlobals.log("TextureManager", "deleteTexture id = " + id);
		}
	}
}
