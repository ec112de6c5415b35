/*
 * Holds one setting as a key/value string pair plus an overwrite flag; either constructor leaves
 * overrideType null until its setter runs, so callers must check before unboxing it.
 */
package com.telmevia.adas.bean;

import java.io.Serializable;

/**
 *  功能描述: 系统设置接口参数解析模型
 */

public class ConfigParam implements Serializable {

    /**
     * Boxed Integer, so any value other than the commented 0 or 1, including null, is stored
     * without complaint.
     */
    private Integer overrideType;  // 0 不覆盖  1 覆盖
    private String paramKey;  // 参数key
    private String paramValue; // 参数值

    public ConfigParam(){

    }

    public ConfigParam(String paramKey,String paramValue){
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    public String getParamValue() {
        return paramValue;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public Integer getOverrideType() {
        return overrideType;
    }

    public void setOverrideType(Integer overrideType) {
        this.overrideType = overrideType;
    }
}
