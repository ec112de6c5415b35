package com.telmevia.jmqx.ui.viewholder.impls;

/**
 * HomeAdasHolder implements this. Its isNaviStart always returns true, so each update shows the
 * navigation panel.
 */
public interface ImplNaviInfo {

    /**
     * 开始导航
     *
     * @return 导航是否已开始
     */
    boolean isNaviStart();

    /**
     * 设置导航相关信息，箭头的方向箭头，转弯的距离
     *
     * @param direction 箭头方向，左转右转等
     * @param distance  转弯距离
     */
    void setTurnInfo(int direction, float distance);

    /**
     * 设置导航目的地 其他信息
     *
     * @param time  到达时间
     * @param range 目的地距离
     */
    void setRestInfo(long time, float range);

    /**
     * 设置道路限速
     */
    void setTrafficSpeeds(float speeds);

    /**
     * 设置我的速度
     */
    void setSpeed(float speed);
}
