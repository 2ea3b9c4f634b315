/*
 * Holds one mark's position and lit flag, tied to its MarkSet.
 */
package jp.d2c.pospos2;

class Mark {
	final MarkSet owner;

    Mark(MarkSet owner) {
        this.owner = owner;
    }

    public float x;
	public float y;
	public boolean lit;
}
