package com.telmevia.adas.listener;

import java.util.List;

public interface onPermissionCallbackListener {

    /**
     * 授权
     */
    void onGranted();

    /**
     * 拒绝
     * @param permission 被拒绝的权限
     */
    void onDenied(List<String> permission);

}
