/*
 * Shared base for marker styles, holding a protected constructor and the node offset enum whose
 * values carry integer IDs.
 */
package com.norbetor.android.map.style;

public class FMStyle {
    
	protected FMStyle() {}
	
	/** 标注位置类型*/
	public enum FMNodeOffsetType{
		/** 模型上 */
		FMNODE_MODEL_ABOVE(0),
		
		/** 模型范围上 */
		FMNODE_EXTENT_ABOVE(1),
		
		/** 自定义高度 */
		FMNODE_CUSTOM_HEIGHT(2);
		
		FMNodeOffsetType(int id){
			this.id = id;
		}
		private int id;
		
		public int getID(){
			return this.id;
		}
	}

}
