/*
 * Holds one grass oval: its fill colour, its horizontal and vertical radii, and the lower-left
 * corner it grows from.
 */
package cn.ixvatec.boat.deeper;

public class Particle {

    public int color;
    public int rh, rv;
    public float startX;
    public float startY;

    public Particle(int color, int rh, int rv, float startX, float startY) {
        this.color = color;
        this.rh = rh;
        this.rv = rv;
        this.startX = startX;
        this.startY = startY;

    }
}
