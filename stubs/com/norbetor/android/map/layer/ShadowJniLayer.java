/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLayer: answers from
 * the engine stand-in (com.norbetor.android.standin) and the map file it read. Natives not shadowed
 * here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.MapFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.layer.JniLayer")
public class ShadowJniLayer {

    /** The external model of the view's map with the fid, on any floor; null when there is none. */
    @Implementation
    protected static FMExternalModel getExternalModelWithFid(long view, long db, String fid) {
        EngineView v = Engine.get(view, EngineView.class);
        for (MapFile.Group group : v.mapFile.groups) {
            for (MapFile.Element e : group.elements("externalModels")) {
                if (e.fid.equals(fid)) {
                    FMExternalModel model = ReflectionHelpers.callConstructor(FMExternalModel.class,
                            from(long.class, v.handleOf(e)), from(String.class, e.fid), from(long.class, e.type));
                    ReflectionHelpers.setField(model, "name", e.name);
                    ReflectionHelpers.setField(model, "ename", e.ename);
                    ReflectionHelpers.setField(model, "centerMapCoord", new FMMapCoord(e.x, e.y, e.z));
                    ReflectionHelpers.setField(model, "groupId", e.groupId);
                    return model;
                }
            }
        }
        return null;
    }

    /** The fids of the floor's external models whose position lies inside the polygon. */
    @Implementation
    protected static ArrayList<String> getExternalModelIdsByZone(long db, int groupId, ArrayList<FMMapCoord> zone) {
        ArrayList<String> fids = new ArrayList<>();
        MapFile.Group group = Engine.get(db, MapFile.class).group(groupId);
        for (MapFile.Element e : group == null ? new ArrayList<MapFile.Element>() : group.elements("externalModels")) {
            boolean inside = false;
            for (int i = 0, j = zone.size() - 1; i < zone.size(); j = i++) {
                FMMapCoord a = zone.get(i), b = zone.get(j);
                if ((a.y > e.y) != (b.y > e.y) && e.x < (b.x - a.x) * (e.y - a.y) / (b.y - a.y) + a.x) {
                    inside = !inside;
                }
            }
            if (inside) {
                fids.add(e.fid);
            }
        }
        return fids;
    }
}
