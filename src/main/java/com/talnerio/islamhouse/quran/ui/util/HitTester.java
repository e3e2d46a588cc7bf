package com.talnerio.islamhouse.quran.ui.util;

import android.graphics.Matrix;

import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.model.PageCoordinate;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;

import java.util.List;
import java.util.Map;

/**
 * Finds the ayah under a touch on a page image.
 */
public class HitTester {

    /**
     * The touch point (view pixels) is mapped back through the image matrix to image pixels and
     * matched against the ayah boxes, keyed "sura:ayah". Null when no box holds the point.
     */
    public static Ayah hitTest(Map<String, List<PageCoordinate>> coordinates,
                               HighlightingImageView view, float x, float y) {
        if (coordinates == null || view == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        if (!view.getImageMatrix().invert(inverse)) {
            return null;
        }
        float[] point = {x - view.getPaddingLeft(), y - view.getPaddingTop()};
        inverse.mapPoints(point);
        for (Map.Entry<String, List<PageCoordinate>> entry : coordinates.entrySet()) {
            for (PageCoordinate c : entry.getValue()) {
                if (point[0] >= c.getMinX() && point[0] <= c.getMaxX()
                        && point[1] >= c.getMinY() && point[1] <= c.getMaxY()) {
                    String[] key = entry.getKey().split(":");
                    return new Ayah(Integer.parseInt(key[0]), Integer.parseInt(key[1]));
                }
            }
        }
        return null;
    }
}
