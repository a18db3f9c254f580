/*
 * Stand-in (test host, not product code): a floor group of a view of the engine stand-in (what
 * JniGroup.getFMGroup gives a handle for): whether it shows, and the alpha and height offset that the
 * floor-switch animation gives it.
 */
package com.norbetor.android.standin;

public class GroupNode extends Node {
    public final long handle;
    public float alpha = 1, z;

    public GroupNode(EngineView view) {
        super(view);
        handle = Engine.register(this);
    }
}
