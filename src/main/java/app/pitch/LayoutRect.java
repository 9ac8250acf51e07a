/*
 * Mutable rectangle of position, size and text size; the constructor takes integer width and
 * height and widens them into the float fields.
 */
package app.pitch;

/**
 * Layout rectangle data structure for positioning UI elements
 */
public class LayoutRect {
    public float x;
    public float y;
    public float width;
    public float height;
    public int textSize;

    public LayoutRect(float startX, float startY, int width, int height, int textSize) {
        this.x = startX;
        this.y = startY;
        this.width = width;
        this.height = height;
        this.textSize = textSize;
    }
}
