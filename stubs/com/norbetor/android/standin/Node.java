/*
 * Stand-in (test host, not product code): a plain object the engine stand-in draws for a view (scene,
 * compass, watermark, a map element): whether it shows, its size in density units and its position;
 * for a map element, the element and its highlight and mask flags.
 */
package com.norbetor.android.standin;

public class Node {
    public final EngineView view;
    public boolean visible = true;
    public int[] size = new int[0];
    public float x, y;
    public MapFile.Element element;
    public int highlight, masked;

    public Node(EngineView view) {
        this.view = view;
    }
}
