/*
 * Stand-in (test host, not product code): a marker of the engine stand-in, either one the SDK added to
 * a layer (image, text, polygon, line segment, location, dynamic) or an element of the map file
 * (model, facility, external model, label). It keeps what the engine keeps: position, floor, angle,
 * text, shape, colour, the flags (visible, selected, masked, highlighted) and the bitmaps drawn for it.
 */
package com.norbetor.android.standin;

import android.graphics.Bitmap;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;
import java.util.List;

public class Marker extends Node {

    /** Colour of an element until the SDK sets one. */
    public static final int ELEMENT_COLOR = 0xFFCCCCCC;

    public final long layer;
    public final MapFile.Element element;
    public int groupId;
    public double z;
    public float angle, height, scale = 1;
    public String text;
    public boolean selected, alwaysShow;
    public int masked, highlight, color = ELEMENT_COLOR;
    /** The outline of a polygon or line segment; a circle is its centre and radius. */
    public final List<FMMapCoord> shape = new ArrayList<>();
    public double radius;
    /** The walked part of a navigation line segment, from its start. */
    public final List<FMMapCoord> walked = new ArrayList<>();
    public final List<Bitmap> bitmaps = new ArrayList<>();

    public Marker(long layer, MapFile.Element element) {
        super(Layer.get(layer).view);
        this.layer = layer;
        this.element = element;
        groupId = Layer.get(layer).groupId;
        if (element != null) {
            moveTo(new FMMapCoord(element.x, element.y, element.z));
            text = element.name;
        }
    }

    public static Marker get(long handle) {
        return Engine.get(handle, Marker.class);
    }

    public void moveTo(FMMapCoord position) {
        x = (float) position.x;
        y = (float) position.y;
        z = position.z;
    }

    /** Whether the point lies in the marker's circle or polygon. */
    public boolean contains(FMMapCoord p) {
        if (radius > 0) {
            FMMapCoord c = shape.get(0);
            return Math.hypot(p.x - c.x, p.y - c.y) <= radius;
        }
        return inside(shape, p);
    }

    /** Whether the point lies inside the outline (even-odd rule). */
    public static boolean inside(List<FMMapCoord> outline, FMMapCoord p) {
        boolean inside = false;
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            FMMapCoord a = outline.get(i), b = outline.get(j);
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
