/*
 * Stand-in (test host, not product code): the engine stand-in's own map file format, plain JSON read
 * in place of the native engine's map data. Only what the SDK's callers need:
 * {"version": 3, "groups": [{"id": 1, "name": "F1", "alias": "1F", "height": 0,
 *   "models" | "facilities" | "externalModels" | "labels": [{"fid": "...", "eid": 1, "name": "...",
 *   "ename": "...", "type": 100, "x": 0, "y": 0, "z": 0}]}]}
 */
package com.norbetor.android.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class MapFile {

    public static final String[] KINDS = {"models", "facilities", "externalModels", "labels"};

    public final String path;
    public final int version;
    public final List<Group> groups = new ArrayList<>();
    public double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

    private MapFile(String path, int version) {
        this.path = path;
        this.version = version;
    }

    static MapFile read(File file) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        MapFile map = new MapFile(file.getPath(), json.optInt("version", 1));
        JSONArray groups = json.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            Group group = new Group(g.getInt("id"), g.optString("name"), g.optString("alias"), (float) g.optDouble("height", 0));
            for (String kind : KINDS) {
                JSONArray items = g.optJSONArray(kind);
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject e = items.getJSONObject(j);
                    Element element = new Element(kind, group.id, e.optString("fid"), e.optInt("eid", j + 1),
                            e.optString("name"), e.optString("ename"), e.optLong("type"),
                            e.optDouble("x"), e.optDouble("y"), e.optDouble("z", 0));
                    group.elements.add(element);
                    map.minX = Math.min(map.minX, element.x);
                    map.minY = Math.min(map.minY, element.y);
                    map.maxX = Math.max(map.maxX, element.x);
                    map.maxY = Math.max(map.maxY, element.y);
                }
            }
            map.groups.add(group);
        }
        if (map.minX > map.maxX) {
            map.minX = map.minY = map.maxX = map.maxY = 0;
        }
        return map;
    }

    public Group group(int id) {
        for (Group group : groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    public double centerX() {
        return (minX + maxX) / 2;
    }

    public double centerY() {
        return (minY + maxY) / 2;
    }

    public static final class Group {
        public final int id;
        public final String name;
        public final String alias;
        public final float height;
        public final List<Element> elements = new ArrayList<>();

        Group(int id, String name, String alias, float height) {
            this.id = id;
            this.name = name;
            this.alias = alias;
            this.height = height;
        }

        /** The elements of one kind ("models", "facilities", "externalModels", "labels"). */
        public List<Element> elements(String kind) {
            List<Element> result = new ArrayList<>();
            for (Element element : elements) {
                if (element.kind.equals(kind)) {
                    result.add(element);
                }
            }
            return result;
        }
    }

    public static final class Element {
        public final String kind;
        public final int groupId;
        public final String fid;
        public final int eid;
        public final String name;
        public final String ename;
        public final long type;
        public final double x, y, z;

        Element(String kind, int groupId, String fid, int eid, String name, String ename, long type,
                double x, double y, double z) {
            this.kind = kind;
            this.groupId = groupId;
            this.fid = fid;
            this.eid = eid;
            this.name = name;
            this.ename = ename;
            this.type = type;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
