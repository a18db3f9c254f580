/*
 * Turns route-planning results into an ordered list of readable walking instructions.
 * setNaviResults must run first: collectSegments cuts each result's point list into legs, and
 * mergeSegments joins consecutive same-floor legs that bend by less than 15 degrees.
 * buildInstructions then walks each pair of merged segments. When both lie on one floor it emits a
 * turn instruction; when the floors differ it emits a facility instruction and a floor-change
 * instruction. It finishes with an arrival line. Phrases default to Chinese and can be replaced
 * for another language from navikey.json through setLanguage. The segment and instruction lists
 * are reused by every call, so each call overwrites the previous results.
 */
package com.norbetor.android.analysis.navi;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.analysis.search.FMSearchResult;
import com.norbetor.android.analysis.search.facility.FMSearchFacilityByCircleRequest;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMFileUtils;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线指示文字清单的构造类。
 */
class NaviTextBuilder {

    /**
     * 指示状态
     */
    // 是否直行->15 degrees
    private static final float cosStraight = (float) Math.cos(FMMath.degreeToRad(15.0));

    // 是否微微转向->10 degrees
    private static final float cosStillStraight = (float) Math.cos(FMMath.degreeToRad(10.0));

    // 是否转弯->80 degrees
    private static final float cosTurn = (float) Math.cos(FMMath.degreeToRad(80.0));

    // 是否微微拐弯->22.5 degrees
    private static final float cosSlightTurn = (float) Math.cos(FMMath.degreeToRad(22.5));

    // 是否侧身转弯->67.5 degrees
    private static final float cosSideTurn = (float) Math.cos(FMMath.degreeToRad(67.5));

    // 北方的单位向量
    // xy平面向上->面图的上方
    private static final FMMapCoord northVector = new FMMapCoord(0.0, 1.0, 0.0);

    /**
     * 路线规划结果
     */
    private ArrayList<FMNaviResult> naviResults = new ArrayList<FMNaviResult>(0);

    /**
     * 规划中的段组
     */
    private ArrayList<NaviTextBuilder.RouteSegment> segments = new ArrayList<NaviTextBuilder.RouteSegment>();

    /**
     * 合并后的段组
     */
    private ArrayList<MergedSegment> mergedSegments = new ArrayList<MergedSegment>();

    /**
     * Written by addFloorChange as the index of s2, the first merged segment on the new floor.
     */
    private int segmentIndex = 0;

    /**
     * 指示说明:包涵文字，位置，楼层图片等
     */
    private ArrayList<NaviInstruction> instructions = new ArrayList<NaviInstruction>();

    /*************** 用于查询楼层转换属性 ********************/
    private FMSearchAnalyser searchAnalyser;
    /**
     * Rebuilt for every floor change; the last request stays referenced after the call.
     */
    private FMSearchFacilityByCircleRequest searchRequest;

    // 文字语言
    private String language = "CH";

    /**
     * 文字
     */
    private String straightText = "直行";
    /**
     * Each phrase here is overwritten by setLanguage from the matching navikey.json key; the
     * defaults are the Chinese set used while language is "CH".
     */
    private String stillStraightText = "继续直行";
    private String backText = "后退";
    private String turnRightText = "右转";
    private String turnLeftText = "左转";
    private String rightFrontText = "右前方 继续直行";
    private String leftFrontText = "左前方 继续直行";
    private String rightRearText = "右后方转";
    private String leftRearText = "左后方转";
    private String upToText = "上行到达";
    private String downToText = "下行到达";
    private String meterText = "米";
    private String arrivedText = "到达目的地";

    //场景设施名称
    private String frontText = "前方";
    private String stairText = "楼梯";
    private String takeText = "乘";

    // 方向名称
    private String eastText = "东";
    private String westText = "西";
    private String southText = "南";
    private String northText = "北";
    private String southEastText = "东南";
    private String northEastText = "东北";
    private String southWestText = "西南";
    private String northWestText = "西北";
    private String faceToText = "向";

    // 最近一次生成指示时使用的语言
    protected String usedLanguage;

    /**
     * The analyser is the only source of the facility names and floor names that addFloorChange
     * uses.
     */
    NaviTextBuilder(FMSearchAnalyser searchAnalyser) {
        this.searchAnalyser = searchAnalyser;
    }

    /**
     * Returns true without reading any file when the requested code equals the current one, so the
     * built-in Chinese strings stay in use for "CH" until another language is chosen. Otherwise
     * the entry for the code is read from the file and every phrase key is loaded; a missing file,
     * a missing key or malformed JSON returns false.
     */
    public boolean setLanguage(Context context, String language) {
        if (this.language.equals(language)) {
            return true;
        } else {
            String jsonString = FMFileUtils.readTextFromSDcard(context, "file/navikey.json");
            if (jsonString == null) {
                FMLog.le("setLanguage ERROR", "check navikey.json is exists");
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String naviKeyJsonString = jsonObject.getString(language);
                JSONObject naviJsonObject = new JSONObject(naviKeyJsonString);
                straightText = naviJsonObject.getString("straight");
                stillStraightText = naviJsonObject.getString("still_go_straight");
                backText = naviJsonObject.getString("back_to");
                turnRightText = naviJsonObject.getString("turn_right");
                turnLeftText = naviJsonObject.getString("turn_left");
                rightFrontText = naviJsonObject.getString("right_front");
                leftFrontText = naviJsonObject.getString("left_front");
                rightRearText = naviJsonObject.getString("turn_right_rear");
                leftRearText = naviJsonObject.getString("turn_left_rear");

                upToText = naviJsonObject.getString("up_to");
                downToText = naviJsonObject.getString("down_to");
                meterText = naviJsonObject.getString("meter");
                arrivedText = naviJsonObject.getString("arrived");
                //场景设施名称
                frontText = naviJsonObject.getString("front");
                stairText = naviJsonObject.getString("stair");
                takeText = naviJsonObject.getString("take");

                // 方向名称
                eastText = naviJsonObject.getString("east");
                westText = naviJsonObject.getString("west");
                southText = naviJsonObject.getString("south");
                northText = naviJsonObject.getString("north");
                southEastText = naviJsonObject.getString("southeast");
                northEastText = naviJsonObject.getString("northeast");
                southWestText = naviJsonObject.getString("southwest");
                northWestText = naviJsonObject.getString("northwest");
                faceToText = naviJsonObject.getString("face_to");
            } catch (JSONException e) {
                e.printStackTrace();
                FMLog.le("JSON failed", "Language Json file json failed");
                return false;
            }
            // The code is recorded only after every key has been read, so a failed load leaves
            // language unchanged and a later call with the same code reads the file again.
            this.language = language;
        }
        return true;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * 赋值路线查询结果
     *
     * @param naviResults 路线查询结果列表
     */
    public void setNaviResults(ArrayList<FMNaviResult> naviResults) {
        // Order matters: collectSegments fills segments from the new results, then mergeSegments
        // consumes and clears them into mergedSegments. Instructions are not rebuilt until
        // buildInstructions is called.
        this.naviResults = naviResults;
        collectSegments();
        mergeSegments();
    }

    /**
     * 清理导航路段和导航提示。
     */
    public void clear() {
        // Does not reset naviResults or language; a following buildInstructions returns null until
        // setNaviResults runs again.
        mergedSegments.clear();
        segments.clear();
        instructions.clear();
    }

    /**
     * 创建路线指示
     *
     * @return 返回路线指示列表，无路段时返回null
     */
    @SuppressLint("DefaultLocale")
    public ArrayList<NaviInstruction> buildInstructions() {
        // The same list object is cleared and refilled on every call, so a list returned earlier
        // changes too.
        instructions.clear();

        // 无路的情况
        int size = mergedSegments.size();
        if (size == 0) {
            return null;
        }

        // Each iteration describes walking segment i and what happens at its end; segment i+1 only
        // supplies the next direction or floor, and the last segment is handled after the loop.
        for (int i = 0; i < size - 1; i++) {
            // 前后段合并段
            MergedSegment s1 = mergedSegments.get(i);
            MergedSegment s2 = mergedSegments.get(i + 1);

            // 得到方向
            FMMapCoord dir1 = s1.direction();
            FMMapCoord dir2 = s2.direction();

            // 得到距离
            float dist = s1.length;

            // A floor change produces two instructions and no turn, since directions on different
            // floors are not compared.
            if (s1.groupId != s2.groupId) {
                addFloorChange(s1, s2, dist, i);
            } else {
                // 得到点积。此时返回cos值
                float dotProduct = (float) dotProductNormalized(dir1.clone(), dir2.clone());
                // 得到叉乘。返回sin值
                double crossProduct = crossProduct(dir1.clone(), dir2.clone());
                // Clones are passed because dotProductNormalized rescales its arguments in place.
                // Only the sign of the cross value matters, since it is computed on unnormalized
                // vectors. A zero-length direction makes the dot NaN and the pair is skipped, as
                // is a zero distance. Example: dir1 (3,4) and dir2 (4,-3) give dot 0 and cross
                // 3*-3 - 4*4 = -25, which is a right turn.
                if (dist != 0 && !Float.isNaN(dotProduct) && !Double.isNaN(crossProduct)) { // 跳过重叠点
                    addTurnInstruction(s1, dist, dotProduct, crossProduct, i);
                }
            }
        }

        // The final merged segment always yields the arrival line, including when it is the only
        // segment.
        MergedSegment s1 = mergedSegments.get(size - 1);
        float dist = s1.length;

        NaviInstruction instruction = new NaviInstruction();
        instruction.groupId = s1.groupId;
        instruction.startPoint = s1.startPoint;
        instruction.floorId = s1.groupId;
        instruction.endPoint = s1.endPoint;
        instruction.distance = dist;
        // Distances are rounded up, so 7.2 gives "直行 8 米 到达目的地"; the bare arrival text appears
        // only when the distance rounds up to 0.
        if (Math.ceil(dist) == 0.0) {
            instruction.text = String.format("%s", arrivedText);
        } else {
            instruction.text = String.format("%s %d %s %s", straightText, (int) Math.ceil(dist), meterText, arrivedText);
        }

        instructions.add(instruction);
        // Lets callers tell which language the current instructions were built in, even after a
        // later setLanguage call.
        usedLanguage = language;
        return instructions;
    }

    /**
     * 楼层转换提示
     */
    @SuppressLint("DefaultLocale")
    private void addFloorChange(MergedSegment s1, MergedSegment s2, float dist, int index) {
        segmentIndex = index + 1;
        //上行目标为s2
        String text = downToText;
        // Floors are ranked by comparing the numeric group ids: a higher id for s2 counts as going
        // up. Equal ids never reach this method.
        if (s1.groupId < s2.groupId) {
            text = upToText;
        }

        // Looks for a facility within radius 1.0 of the point where the route leaves the floor,
        // and takes the first hit's name. The name is used for this floor change only.
        String stairName = stairText;
        searchRequest = new FMSearchFacilityByCircleRequest(s1.groupId, s1.endPoint, 1.0F);
        ArrayList<FMSearchResult> searchResults = searchAnalyser.executeFMSearchRequest(searchRequest);
        if (!searchResults.isEmpty()) {
            FMSearchResult searchResult = searchResults.get(0);
            //设施英文显示样式不一致，直接使用
            if (language.equals("EN")) {
                stairName = "stair";
            } else {
                stairName = (String) searchResult.get("name");
            }
        }

        // An empty name falls back to the stair word only for CH and EN, and other languages keep
        // the empty string. Without a search hit, stairName keeps the loaded stairText.
        if (stairName.equals("")) {
            if (language.equals("CH")) {
                stairName = "楼梯";
            }
            if (language.equals("EN")) {
                stairName = "stair";
            }
        }

        //上一楼层指示
        NaviInstruction instruction = new NaviInstruction();
        // The first instruction stays on s1's floor and covers walking s1 up to the facility, e.g.
        // "直行 13 米 乘 楼梯" for a length of 12.4.
        instruction.groupId = s1.groupId;
        instruction.startPoint = s1.startPoint;
        instruction.direction = "";
        instruction.floorId = s1.groupId;
        instruction.endPoint = s1.endPoint;
        instruction.facilityName = stairName;
        instruction.distance = dist;
        if (Math.ceil(dist) == 0.0) {
            instruction.text = String.format("%s %s", takeText, stairName);
        } else {
            instruction.text = String.format("%s %d %s %s %s", straightText, ((int) Math.ceil(dist)), meterText, takeText, stairName);
        }
        instructions.add(instruction);

        //前往下一楼层
        NaviInstruction toFloorInstruction = new NaviInstruction();
        // The second instruction is the floor transfer itself. It keeps s1's groupId but sets
        // floorId to the target floor, runs from s1's end to s2's start with zero distance, and
        // carries the up or down phrase in direction.
        toFloorInstruction.groupId = s1.groupId;
        toFloorInstruction.startPoint = s1.endPoint;
        toFloorInstruction.direction = text;
        toFloorInstruction.floorId = s2.groupId;
        toFloorInstruction.endPoint = s2.startPoint;
        toFloorInstruction.facilityName = "";
        toFloorInstruction.distance = 0;
        String groupName = "";
        groupName = searchAnalyser.getGroupName(toFloorInstruction.floorId);

        // The floor name comes from the analyser and is upper-cased with the default locale.
        toFloorInstruction.text = String.format("%s %s", text, groupName.toUpperCase());
        instructions.add(toFloorInstruction);

    }

    /**
     * 转向提示
     */
    @SuppressLint("DefaultLocale")
    private void addTurnInstruction(NaviTextBuilder.MergedSegment s, float dist, float dotProduct, double crossProduct, int index) {
        // 叉乘。用于方向判断
        if (crossProduct < 0) {
            // A negative cross value means dir2 lies clockwise of dir1 with y pointing north, so
            // this branch uses the right-hand phrases. Zero or positive values use the left-hand
            // ones. In turn instructions facilityName holds the turn phrase rather than a
            // facility.
            NaviInstruction instruction = new NaviInstruction();
            instruction.groupId = s.groupId;
            instruction.startPoint = s.startPoint;
            instruction.floorId = s.groupId;
            instruction.endPoint = s.endPoint;
            instruction.distance = dist;
            int meter = (int) Math.ceil(dist);   // 上取整
            // Bands are set by the angle between the legs, with cos10 ≈ 0.985 and cos80 ≈ 0.174:
            // under 10° continue straight, 80–100° turn, 10–80° front, 100–170° rear, and 170° or
            // more back. Example: a dot of 0.5 (60°) fails the first two tests and lands in front.
            if (dotProduct >= cosStillStraight) { // <10度 直行
                instruction.direction = "";
                instruction.facilityName = stillStraightText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, stillStraightText);
            } else if (Math.abs(dotProduct) < cosTurn) { // > 80度 转弯
                instruction.direction = "";
                instruction.facilityName = turnRightText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, turnRightText);
            } else if (dotProduct >= cosTurn && dotProduct <= cosStillStraight) { // 前
                instruction.direction = "";
                instruction.facilityName = rightFrontText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, rightFrontText);
            } else if (dotProduct > -cosStillStraight && dotProduct < -cosTurn) { // 后
                instruction.direction = "";
                instruction.facilityName = rightRearText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, rightRearText);
            } else {
                instruction.direction = "";
                instruction.facilityName = backText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, backText);
            }
            instructions.add(instruction);
        } else {
            // Mirror of the branch above with left-hand phrases and identical angle bands; a zero
            // cross, for exactly straight or reversed legs, lands here.
            NaviInstruction instruction = new NaviInstruction();
            instruction.groupId = s.groupId;
            instruction.startPoint = s.startPoint;
            instruction.floorId = s.groupId;
            instruction.endPoint = s.endPoint;
            instruction.distance = dist;
            int meter = (int) Math.ceil(dist);   // 上取整
            if (dotProduct >= cosStillStraight) { // 是否直行 10度内
                instruction.direction = "";
                instruction.facilityName = stillStraightText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, stillStraightText);
            } else if (Math.abs(dotProduct) < cosTurn) { // 是否转弯 > 80度
                instruction.direction = "";
                instruction.facilityName = turnLeftText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, turnLeftText);
            } else if (dotProduct >= cosTurn && dotProduct <= cosStillStraight) { // 前
                instruction.direction = "";
                instruction.facilityName = leftFrontText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, leftFrontText);
            } else if (dotProduct > -cosStillStraight && dotProduct < -cosTurn) { // 后
                instruction.direction = "";
                instruction.facilityName = leftRearText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, leftRearText);
            } else {
                instruction.direction = "";
                instruction.facilityName = backText;
                instruction.text = String.format("%s %d %s %s", straightText, meter, meterText, backText);
            }
            instructions.add(instruction);
        }
    }

    /**
     * 合并段
     */
    private void mergeSegments() {
        // Clears the previous merge even when there are no new segments, so an empty route leaves
        // buildInstructions returning null.
        mergedSegments.clear();

        int size = segments.size();

        if (size == 0) {
            return;
        }

        {
            // 第一段的时候总是应该插入这条路段的
            MergedSegment s = new MergedSegment();
            RouteSegment s0 = segments.get(0);
            s.startPoint = s0.startPoint;
            s.endPoint = s0.endPoint;
            s.length = s0.length();
            s.groupId = s0.groupId;
            mergedSegments.add(s);
        }

        // 合并条件
        // 1)同一楼层
        // 2)前后段方向在15度内（梯度判断）
        boolean shouldMerge = true;
        // The loop looks one leg ahead. shouldMerge, computed from legs i and i+1 at the end of
        // one pass, decides on the next pass whether leg i+1 extends the last merged segment or
        // starts a new one. Example: with legs A, B, C on one floor, where A→B bends 5° and B→C
        // bends 40°, A is added, B is merged into it, and C is appended after the loop, giving
        // [A+B, C].
        for (int i = 0; i < size - 1; i++) {
            RouteSegment s1 = segments.get(i);
            RouteSegment s2 = segments.get(i + 1);

            // 第一段不合并到第二段
            if (i > 0) {
                MergedSegment s = new MergedSegment();
                s.startPoint = s1.startPoint;
                s.endPoint = s1.endPoint;
                s.length = s1.length();
                s.groupId = s1.groupId;

                if (shouldMerge == false) {
                    mergedSegments.add(s);
                } else {
                    // 合并到最后一段：更新终点并累加长度
                    MergedSegment l = mergedSegments.get(mergedSegments.size() - 1);
                    // Only the end point and length change, so the merged direction runs from the
                    // first leg's start to the last leg's end. Angles are checked between adjacent
                    // raw legs, not against the merged direction, so several small bends can add
                    // up within one merged segment.
                    l.endPoint = s.endPoint;
                    l.length += s.length;
                }
            }

            // 考虑下一段是否可以合并到这一段去
            // 合并逻辑需要检查：楼层和夹角
            if (s1.groupId == s2.groupId) {
                // Legs within 15° (cos≈0.966) of each other are merged.
                shouldMerge = (float) dotProductNormalized(s1.direction(), s2.direction())
                        > cosStraight;
            } else {
                // Legs on different floors never merge, which keeps every floor change on a
                // boundary between merged segments.
                shouldMerge = false;
            }
        }

        // 最后一个段总是需要插入（只有一段时已作为第一段插入）
        if (size > 1) {
            // The final leg is appended on its own even when shouldMerge is true, so it is never
            // folded into its predecessor.
            MergedSegment s = new MergedSegment();
            RouteSegment s0 = segments.get(size - 1);
            s.startPoint = s0.startPoint;
            s.endPoint = s0.endPoint;
            s.length = s0.length();
            s.groupId = s0.groupId;
            mergedSegments.add(s);
        }
        // The raw legs are dropped once merged; only mergedSegments survives for
        // buildInstructions.
        segments.clear();

    }

    /**
     * 收集段
     */
    private void collectSegments() {
        // Each result contributes legs between its consecutive points, each tagged with that
        // result's group id. No leg joins the last point of one result to the first of the next;
        // adjacent results meet only through the pair comparisons in mergeSegments and
        // buildInstructions.
        segments.clear();

        for (FMNaviResult naviResult : naviResults) {
            // Results with fewer than two points produce no leg and are skipped.
            if (naviResult.getPointList().size() < 2) {
                continue;
            }
            ArrayList<FMMapCoord> vecs = naviResult.getPointList();
            // 跳过最后一个点
            int size = vecs.size();
            for (int i = 0; i < size - 1; i++) {

                RouteSegment s = new RouteSegment();
                s.groupId = naviResult.getGroupId();
                s.startPoint = vecs.get(i);
                s.endPoint = vecs.get(i + 1);
                // 过短的路线不放进段组里去了
                if (s.length() < 0.01f) {
                    continue;
                }
                segments.add(s);
            }
        }

    }

    /**
     * 叉乘
     */
    private double crossProduct(FMMapCoord lhs, FMMapCoord rhs) {
        // This is the z component of the cross product of the xy parts. Its sign gives the turn
        // side, and its size scales with both vector lengths.
        return lhs.x * rhs.y - rhs.x * lhs.y;
    }

    /**
     * 归一化后的点乘（会修改传入的坐标）
     */
    private double dotProductNormalized(FMMapCoord lhs, FMMapCoord rhs) {
        // A zero vector turns both components into NaN.
        double length = Math.sqrt(lhs.x * lhs.x + lhs.y * lhs.y);
        lhs.x /= length;
        lhs.y /= length;
        length = Math.sqrt(rhs.x * rhs.x + rhs.y * rhs.y);
        rhs.x /= length;
        rhs.y /= length;
        // Uses x and y only, so z never affects the angle. Example: (3,4) and (4,-3) normalise to
        // (0.6,0.8) and (0.8,-0.6), giving 0, i.e. 90°.
        return lhs.x * rhs.x + lhs.y * rhs.y;
    }

    /**
     * 路段类内部类
     */
    private static class RouteSegment {
        FMMapCoord startPoint;
        FMMapCoord endPoint;
        int groupId;

        // 得到方向向量
        public FMMapCoord direction() {
            return FMMapCoord.subtract(endPoint, startPoint);
        }

        // 取得长度
        public float length() {
            return (float) FMMapCoord.length(startPoint, endPoint);
        }
    }

    /**
     * 合并段类内部类
     */
    private static class MergedSegment {
        FMMapCoord startPoint;
        FMMapCoord endPoint;
        /**
         * Sum of the merged leg lengths, which can exceed the straight distance between the end
         * points.
         */
        float length;
        int groupId;

        // 得到方向向量
        public FMMapCoord direction() {
            // For a merged segment this is the chord from the first leg's start to the last merged
            // leg's end.
            return FMMapCoord.subtract(endPoint, startPoint);
        }
    }

}
