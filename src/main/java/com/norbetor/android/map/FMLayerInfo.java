/*
 * Describes one map layer: an id and integer type fixed by the constructor, display properties
 * such as name, alias, height and scale-level bounds, flags for visibility, selection and editing,
 * and a placement offset with rotations about the X, Y and Z axes. Protected setters let package
 * code fill the fields after construction, while public getters let any caller read them. No
 * setter checks its value, so nothing keeps minScaleLevel below maxScaleLevel or the angles inside
 * any range.
 */
package com.norbetor.android.map;

public class FMLayerInfo {

    /**
     * Set only by the constructor; no setter changes it.
     */
    private int             id;
    private String          name;
    private String          alias;
    private float           height;
    /**
     * Both bounds read 0 until their setters run, and neither setter compares them with each
     * other.
     */
    private float           minScaleLevel;
    private float           maxScaleLevel;

    /**
     * Visible and selectable default to true and editable to false, so a layer whose flags are
     * never set reads as shown and pickable but not editable.
     */
    private boolean         visible = true;
    private boolean         selectable = true;
    private boolean         editable = false;

    private String          desc;
    /**
     * Raw integer type, set only by the constructor.
     */
    private int             type;

    // 图层偏移量X
    private float offsetX;
    // 图层偏移量Y
    private float offsetY;
    // 绕坐标轴X旋转角度
    private float rotateAngleX;
    // 绕坐标轴Y旋转角度
    private float rotateAngleY;
    // 绕坐标轴Z旋转角度
    private float rotateAngleZ;

    /**
     * Only id and type are set here; strings stay null and numbers stay 0 until the setters run.
     */
    protected FMLayerInfo(int id, int type){
        this.id = id;
        this.type = type;
    }

    protected void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    protected void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Angles are stored exactly as given, with no wrapping or unit conversion.
     */
    protected void setRotateAngleX(float angleX) {
        this.rotateAngleX = angleX;
    }

    protected void setRotateAngleY(float angleY) {
        this.rotateAngleY = angleY;
    }

    protected void setRotateAngleZ(float angleZ) {
        this.rotateAngleZ = angleZ;
    }

    protected void setName(String name){
        this.name = name;
    }
    protected void setAlias(String alias){
        this.alias = alias;
    }
    protected void setHeight(float height){
        this.height = height;
    }
    protected void setMinScaleLevel(float minScaleLevel){
        this.minScaleLevel = minScaleLevel;
    }
    protected void setMaxScaleLevel(float maxScaleLevel){
        this.maxScaleLevel = maxScaleLevel;
    }
    protected void setVisible(boolean visible){
        this.visible = visible;
    }
    protected void setSelectable(boolean selectable){
        this.selectable = selectable;
    }
    protected void setEditable(boolean editable){
        this.editable = editable;
    }
    protected void setDesc(String desc){
        this.desc = desc;
    }
    
    
    /**
     * 获取图层名称
     * 
     * @return 名称
     */
    public String getName(){
        return name;
    }
    
    /**
     * 获取图层别名
     * 
     * @return 别名
     */
    public String getAlias(){
        return alias;
    }
    
    /**
     * 获取图层高度
     * 
     * @return 高度
     */
    public float getHeight(){
        return height;
    }
    
    /**
     * 图层最小比例尺显示级别
     * 
     * @return 比例尺显示级别
     */
    public float getMinScaleLevel(){
        return minScaleLevel;
    }
    
    /**
     * 图层最大比例尺显示级别
     * 
     * @return 比例尺显示级别
     */
    public float getMaxScaleLevel(){
        return maxScaleLevel;
    }

    /**
     * 是否可见
     * @return true:可见
     */
    public boolean isVisible(){
        return this.visible;
    }
    
    /**
     * 是否可选
     * @return true:可选
     */
    public boolean isSelectable(){
        return this.selectable;
    }

    /**
     * 是否可编辑
     * @return true:可编辑
     */
    public boolean isEditable(){
        return this.editable;
    }

	/**
	 * 获取图层说明
	 * 
	 * @return 图层说明
	 */
    public String getDesc() {
        return desc;
    }
    
    /**
     * 获取图层类型
     *
     * @return 图层类型
     */
    public int getType(){
        return type;
    }

    /**
     * 获取图层偏移量X
     *
     * @return 偏移量X
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * 获取图层偏移量Y
     *
     * @return 偏移量Y
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * 获取图层绕坐标轴X旋转角度
     *
     * @return 图层绕X轴旋转角度
     */
    public float getRotateAngleX() {
        return rotateAngleX;
    }

    /**
     * 获取图层绕坐标轴Y旋转角度
     *
     * @return 图层绕Y轴旋转角度
     */
    public float getRotateAngleY() {
        return rotateAngleY;
    }

    /**
     * 获取图层绕坐标轴Z旋转角度
     *
     * @return 图层绕Z轴旋转角度
     */
    public float getRotateAngleZ() {
        return rotateAngleZ;
    }

    /**
     * 获取图层id
     *
     * @return 图层id
     */
    public int getId() {
        return id;
    }
}
