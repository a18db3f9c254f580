package com.norbetor.android.map.marker;

/**
 * 文字标注
 * 文字标注需要和面标注或点标注绑定，可在标注不同角度显示
 * 
 */
public final class FMText extends FMNode {
    private String text;
    
    /**
     * 文字标注
     * 文字标注需要和面标注或点标注绑定，可在标注不同角度显示
     */
    protected FMText () {
        // null selects the String constructor.
        this(null);
    }
    
    /**
     * 指定文字，初始化文字标注
     * @param text 显示文字
     */
    protected FMText (String text) {
        super();
        this.text = text;
        this.nodeType = FMNodeType.FMNODE_TEXT;
    }
    
    /**
     * 获取要显示的文字内容
     * @return 文本字符串
     */
    public String getText () {
        return text;
    }
    
    /**
     * 用于初始化文字内容
     * @param text 文本内容
     */
    protected void setText (String text) {
        this.text = text;
    }
    
    /**
     * 此方法不开放
     * 用于初始化handle
     * @param handle 句柄地址
     */
    protected void setHandle (long handle) {
        this.handle = handle;
    }
    
    /**
     * 此方法不开放
     * 用当前句柄初始化layerHandle
     */
    protected void setLayerHandle () {
        // The layer handle is set to this node's own handle, not to a separate layer.
        this.layerHandle = this.handle;
    }
}
