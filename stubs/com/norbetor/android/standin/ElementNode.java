/*
 * Stand-in (test host, not product code): the engine stand-in's node for one element of the loaded
 * map file (a model, facility, external model or label) in one view; each element has one handle a
 * view.
 */
package com.norbetor.android.standin;

import java.util.Map;
import java.util.WeakHashMap;

public final class ElementNode extends Node {

    private static final Map<EngineView, Map<MapFile.Element, Long>> handles = new WeakHashMap<>();

    public final MapFile.Element element;

    private ElementNode(EngineView view, MapFile.Element element) {
        super(view);
        this.element = element;
    }

    /** The element's handle in the view, the same on every call. */
    public static synchronized long handle(EngineView view, MapFile.Element element) {
        return handles.computeIfAbsent(view, v -> new WeakHashMap<>())
                .computeIfAbsent(element, e -> Engine.register(new ElementNode(view, e)));
    }
}
