package com.talnerio.islamhouse.quran.model;

/**
 * Box of an ayah on one line of a page image, in image pixels.
 */
public class PageCoordinate {
    private final int line;
    private final int position;
    private int minX, minY, maxX, maxY;

    public PageCoordinate(int line, int position, int minX, int minY, int maxX, int maxY) {
        this.line = line;
        this.position = position;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Grows this box to hold the other one too.
     */
    public void merge(PageCoordinate other) {
        minX = Math.min(minX, other.minX);
        minY = Math.min(minY, other.minY);
        maxX = Math.max(maxX, other.maxX);
        maxY = Math.max(maxY, other.maxY);
    }

    public int getLine() {
        return line;
    }

    public int getPosition() {
        return position;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getTop() {
        return minY;
    }
}
