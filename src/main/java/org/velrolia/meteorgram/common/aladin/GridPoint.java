package org.velrolia.meteorgram.common.aladin;

/**
 * A cell of the forecast grid.
 */
public class GridPoint {

    private int x;
    private int y;

    public GridPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GridPoint && x == ((GridPoint) o).x && y == ((GridPoint) o).y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "GridPoint(" + x + ", " + y + ")";
    }
}
