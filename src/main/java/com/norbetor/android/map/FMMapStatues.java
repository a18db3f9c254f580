package com.norbetor.android.map;

/**
 * This class indicates a state of the map: rotation, tilt and scale.
 */
public class FMMapStatues {
    /**
     * The rotation angle.
     */
    protected float rotate;
    
    /**
     * The tilted angle.
     */
    protected float tilt;
    
    /**
     * The scale.
     */
    protected float scale;

    /**
     * Package-private, with no setters, so only this package creates instances and fills in the
     * values.
     */
    FMMapStatues() { }
 
    /**
     * The rotation angle.
     * 
     * @return rotation angle
     */
    public float getRotate() {
        return this.rotate;
    }
    
    /**
     * The tilted angle.
     * 
     * @return tilted angle
     */
    public float getTilt(){
        return this.tilt;
    }
    
    /**
     * The scale.
     * 
     * @return scale
     */
    public float getScale(){
        return this.scale;
    }
}
