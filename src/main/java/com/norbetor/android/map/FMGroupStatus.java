/*
 * Package-private holder for a group's alpha value and map position.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

class FMGroupStatus {
    
    protected FMGroupStatus(){
        
    }

    protected float alpha;

    protected FMMapCoord position;

}
