package jp.d2c.pospos2;

/**
 * UV rectangle in texture-relative units from 0 to 1, filled by SpriteRenderer.load.
 */
public class SpriteFrame {
	
	/**
	 * Name.
	 */
	public String name;
	
	/**
	 * u value.
	 */
	public float u;
	/**
	 * v value.
	 */
	public float v;
	/**
	 * width of the sprite.
	 */
	public float uSize;
	/**
	 * height of the sprite.
	 */
	public float vSize;
	
}
