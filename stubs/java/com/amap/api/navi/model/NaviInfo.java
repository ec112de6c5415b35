/*
 * Stand-in for AMap's NaviInfo (com.amap.api.navi.model), which no registry here serves: where a
 * navigation stands (distances in metres, time in seconds, the icon of the next manoeuvre, road
 * names). AMapNavi makes one on each step of its guidance.
 */
package com.amap.api.navi.model;

public class NaviInfo {
    private final int iconType;
    private final int curStepRetainDistance;
    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final String currentRoadName;
    private final String nextRoadName;

    public NaviInfo(int iconType, int curStepRetainDistance, int pathRetainDistance, int pathRetainTime,
                    String currentRoadName, String nextRoadName) {
        this.iconType = iconType;
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.currentRoadName = currentRoadName;
        this.nextRoadName = nextRoadName;
    }

    public int getIconType() {
        return iconType;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }
}
