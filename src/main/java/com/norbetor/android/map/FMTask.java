/*
 * Groups four Runnable view operations on a map: translate, tilt, zoom and rotate. Each one is
 * built around an FMMap and gets its parameters through a setter. When run, it passes the map's
 * current view handle and those parameters to the matching JniView call. The setter must be called
 * before run: an unset start or end stays null, and an unset angle or scale stays 0.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMScreenCoord;

/**
 * 任务类
 */
class FMTask {

    /**
     * 移动任务
     */
    static class FMTaskMoving implements Runnable {
        FMMap map;
        FMScreenCoord start;
        FMScreenCoord end;

        public FMTaskMoving(FMMap map) {
            this.map = map;
        }

        public void setStart(FMScreenCoord start) {
            this.start = start;
        }

        public void setEnd(FMScreenCoord end) {
            this.end = end;
        }

        @Override
        public void run() {
            // The view handle is read when the task runs, not when it is built, so a task created
            // early acts on whatever view the map has at run time.
            JniView.translate(map.getViewHandle(), start, end);
        }
    }

    /**
     * 倾斜任务
     */
    static class FMTaskTilting implements Runnable {
        FMMap map;
        float rad;

        public FMTaskTilting(FMMap map) {
            this.map = map;
        }

        public void setTiltRad(float rad) {
            this.rad = rad;
        }

        @Override
        public void run() {
            JniView.incline(map.getViewHandle(), rad);
        }
    }

    /**
     * 地图缩放任务
     */
    static class FMTaskZooming implements Runnable {
        FMMap map;
        float scale;

        public FMTaskZooming(FMMap map) {
            this.map = map;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        @Override
        public void run() {
            JniView.zoom(map.getViewHandle(), scale);
        }
    }

    /**
     * 地图旋转任务
     */
    static class FMTaskRotating implements Runnable {
        FMMap map;
        float rad;

        public FMTaskRotating(FMMap map) {
            this.map = map;
        }

        public void setRotateRad(float rad) {
            this.rad = rad;
        }

        @Override
        public void run() {
            JniView.rotate(map.getViewHandle(), rad);
        }
    }
}
