package com.telmevia.jmqx.ui.viewholder.impls;

/**
 * 涉及的Adas线程传递的信息都放在接口中
 */
public interface ImplAdasInfo {


    /**
     * 设置FCW值
     *
     * @param level 预警等级
     * @param f     前车碰撞预警值
     */
    void setFcw(int level, float f);

    /**
     * 设置LDW
     *
     * @param level 0表示解除，1左压线, 2右压线
     */
    void setLdw(int level);


}
