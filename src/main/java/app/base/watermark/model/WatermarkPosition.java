package app.base.watermark.model;

/**
 * Where a watermark image sits: alignment 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left,
 * 4 top-centre, 5 bottom-centre, 6 centre; offsets in design-size pixels from that edge.
 */
public class WatermarkPosition {

    /**
     * A position that is never set is 0, top-left, with zero offsets.
     */
    private int alignment;
    private int offsetX;
    private int offsetY;

    public int getAlignment() {
        return alignment;
    }

    /**
     * Not checked against 0..6; other values are stored as given.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
