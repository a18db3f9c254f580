package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * This class represents an external model information object.
 */
public class FMExternalModel extends FMNode {

	private String fid;

	private String name;

	private String ename;

	private long dataType;
	
	/**
	 * Stays -1 until setGroupId runs, so getGroupId returns -1 for a model with no group assigned.
	 */
	private int groupId = -1;
	
	private FMMapCoord centerMapCoord;
	
	/**
	 * Wraps a native node identified by the handle; mask and highlight calls go straight to the
	 * native side through it.
	 */
	protected FMExternalModel(long handle, String fid, long type) {
		this.handle = handle;
		this.fid = fid;
		this.dataType = type;
		this.nodeType = FMNodeType.FMNODE_EXTERNALMODEL;
	}
	
	/**
	 * Get the model chinese name .
	 * 
	 * @return
	 * Return the model name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the model English name .
	 * 
	 * @return
	 * Return the English name.
	 */
	public String getEname() {
		return ename;
	}

	/**
	 * Get the model center coordinate .
	 * 
	 * @return
	 * Return the center coordinate.
	 */
	public FMMapCoord getCenterMapCoord() {
		return centerMapCoord;
	}

	/**
	 * Get the model fid .
	 * 
	 * @return
	 * Return the model fid.
	 */
	public String getFid() {
		return fid;
	}

	/**
	 * Get model type.
	 * 
	 * @return
	 * Return the model type.
	 */
	public long getDataType() {
		return dataType;
	}

	/**
	 * Get layer group id.
	 * @return
	 * Group id.
	 */
	public int getGroupId() {
		return groupId;
	}
	
	/**
	 * Set whether the model need mask.
	 * 
	 * @param mask
	 * True for mask else false.
	 */
	public void setMasked(boolean mask) {
		// The native call takes an int flag: 1 for masked, 0 for not.
		int maskValue = 0;
		if (mask) {
			maskValue = 1;
		}
		JniMarker.setMasked(handle, maskValue);
	}

	/**
	 * Get model mask status.
	 * 
	 * @return
	 * Ture for mask else false.
	 */
	public boolean getMasked() {
		// Only a native value of exactly 1 reads as masked; any other value gives false.
		int mask = JniMarker.getMasked(handle);
		if (mask == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Set whether the model will be highlighted.
	 * @param highlight
	 * Ture for highlight else false.
	 */
	public void setHighlight(boolean highlight) {
		int light = 0;
		if (highlight)
			light = 1;
		JniMarker.setHighlight(handle, light);
	}

	/**
	 * Get model highlight status.
	 * 
	 * @return
	 * TRUE with highlight else false.
	 */
	public boolean getHightlight() {
		// Only a native value of exactly 1 reads as highlighted; any other value gives false.
		int light = JniMarker.getHighlight(handle);
		if (light == 1)
			return true;
		return false;
	}

	protected void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Set the layer handle that the model belongs to.
	 * 
	 * @param layerHandle the layer handle.
	 */
	protected void setLayerHandle(long layerHandle) {
		this.layerHandle = layerHandle;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setEname(String ename) {
		this.ename = ename;
	}

	protected void setCenterMapCoord(FMMapCoord centerMapCoord) {
		this.centerMapCoord = centerMapCoord;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof FMExternalModel)){
			return false;
		}
		// Equality depends only on the native handle, so two wrappers of one handle are equal even
		// when their names or fid differ.
		return handle == ((FMExternalModel)o).handle;
	}

	@Override
	public int hashCode() {
		return (int) (handle ^ (handle >>> 32));
	}

	@Override
	public String toString() {
		// A centerMapCoord that was never set prints as "null".
		return "name: " + name + " ,fid: " + fid + " ,type: " + dataType
				+"\n centerMapCoord: "+centerMapCoord;
	}
	
}
