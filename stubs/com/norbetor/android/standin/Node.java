/*
 * Stand-in (test host, not product code): a plain object the engine stand-in draws for a view (scene,
 * compass, watermark): whether it shows, its size in density units and its position.
 */
package com.norbetor.android.standin;

public class Node {
    public final EngineView view;
    public boolean visible = true;
    public int[] size = new int[0];
    public float x, y;

    public Node(EngineView view) {
        this.view = view;
    }
}
