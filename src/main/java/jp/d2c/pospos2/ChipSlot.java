/*
 * Stores one chip's center and size, plus the row that created it.
 */
package jp.d2c.pospos2;

class ChipSlot {
    public float x;
    public float y;
    public float width;
    public float height;
    final ChipRow owner;

    ChipSlot(ChipRow row) {
        this.owner = row;
    }
}
