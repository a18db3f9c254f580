/*
 * Stand-in (test host, not product code) for the native engine's offset coordinate transform
 * (JniView.loadYPLocationInfoData, transformYP). It reads the stand-in's own plain JSON, the form of
 * coord_transform.json that the README gives: {"ypimage": [{"id": 1, "mapId": "10001", "groupId": 1,
 * "originX": 10, "originY": 5}]}. A plane point (x, y) of an image lies at the image's origin plus
 * the point, on the image's map and floor.
 */
package com.norbetor.android.standin;

import com.norbetor.android.map.geometry.FMTotalMapCoord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class YPTransform {

    private final JSONArray images;

    private YPTransform(JSONArray images) {
        this.images = images;
    }

    /** Null when the file cannot be read or holds no ypimage list. */
    public static YPTransform read(String path) {
        JSONObject json = readJson(path);
        JSONArray images = json == null ? null : json.optJSONArray("ypimage");
        return images == null ? null : new YPTransform(images);
    }

    /** Null for an image id the file does not hold. */
    public FMTotalMapCoord transform(long id, double x, double y) {
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            if (image != null && image.optLong("id") == id) {
                FMTotalMapCoord coord = new FMTotalMapCoord(image.optDouble("originX", 0) + x, image.optDouble("originY", 0) + y);
                coord.setMapId(image.optString("mapId"));
                coord.setGroupId(image.optInt("groupId"));
                return coord;
            }
        }
        return null;
    }

    /** The file as a JSON object, or null when it is missing or no JSON object. */
    static JSONObject readJson(String path) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
