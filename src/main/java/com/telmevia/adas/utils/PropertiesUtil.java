/*
 * Holds the app settings in one static properties object backed by a file under
 * AppUtils.CONFIG_FILE_PATH. onload must run before the getters can return file values. When the
 * file is absent it writes the ConfigEnum defaults; otherwise it loads the file and, if the stored
 * version is lower than the current one, merges in new keys and rewrites it. updateValue and
 * addComment change the shared object and then rewrite the whole file.
 */
package com.telmevia.adas.utils;

import com.telmevia.adas.config.ConfigEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

import static com.telmevia.adas.config.ConfigEnum.*;
import static com.telmevia.adas.utils.StringUtils.isEmpty;

/**
 * 读取配置文件（.properties）的工具类<br>
 */
public class PropertiesUtil {

    private static final Logger log = Logger.getLogger(PropertiesUtil.class);

    /**
     * Shared by every method here; the getters read only this in-memory copy, never the file.
     */
    private static SafeProperties prop = new SafeProperties();

    private static final String CONFIGNAME = "jimu100_config.properties";
    private static String configPath = AppUtils.CONFIG_FILE_PATH + File.separator + CONFIGNAME;

    public static void onload() {
        try {
            File f = new File(configPath);
            if (!f.exists()) {
                createDefaultConfig();
            } else {
                InputStream inStream = new FileInputStream(f);
                prop.load(inStream);
                inStream.close();
                log.debug("Onload jimu100_config.properties success path = " + configPath);
                // 验证配置文件是否需要更新
                int oldVer = Integer.valueOf(prop.getProperty(CONFIG_VERSION.key, "0"));
                int newVer = Integer.valueOf(CONFIG_VERSION.value);
                if (oldVer < newVer) onUpgrade();
            }
        } catch (Exception e) {
            log.error("Onload jimu100_config.properties fail path =" + configPath, e);
        }
    }

    private static void onUpgrade() {
        // Adds only keys the file lacks and whose default is non-empty, so values the user already
        // changed are kept.
        for (ConfigEnum em : enums) {
            if (!isEmpty(em.value) && !prop.containsKey(em.key)) {
                prop.setProperty(em.key, em.value);
                log.info("onUpgrade jimu100_config.properties add key " + em.key + " value " + em.value);
            }
        }
        // 更新版本号
        prop.setProperty(CONFIG_VERSION.key, CONFIG_VERSION.value);
        prop.setProperty(CONFIG_DATE.key, CONFIG_DATE.value);
        //创建可写文件
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(configPath);
            // The whole in-memory set is written out, not just the keys added above.
            prop.store(out, null);
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    public static String getValue(String key) {
        if (prop.containsKey(key)) {
            return prop.getProperty(key);
        } else
            return null;
    }

    /**
     * defaultValue is returned only when the key is absent from the loaded set.
     */
    public static String getValue(String key, String defaultValue) {
        return prop.getProperty(key, defaultValue);
    }


    /**
     * Returns the stored object as it is, or null when the key is absent.
     */
    public static Object getValue(Object key) {
        if (prop.containsKey(key)) {
            return prop.get(key);
        } else
            return null;
    }

    /**
     * The comment is added in memory and the full file is rewritten at once.
     */
    public static void addComment(String comment) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(configPath);
            prop.addComment(comment);
            prop.store(out, null);
        } catch (Exception e) {
            log.error("Add config.properties comment Failure... e = " + e);
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Each call stores the value and rewrites the full file, so the change survives a restart with
     * no further save.
     */
    public static void updateValue(String key, String value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(configPath);
            prop.setProperty(key, value);
            prop.store(out, null);
        } catch (Exception e) {
            log.error("Modify config.properties KEY_VALUE Failure... e = " + e);
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
    }
    /**
     * Each group label is added before the keys it heads. Once written, the defaults stay in prop,
     * so the getters work without reloading the file.
     */
    private static void createDefaultConfig() {
        try {
            prop.addComment("CONFIG_VERSION"); //配置文件版本号

            prop.setProperty(CONFIG_VERSION.key, CONFIG_VERSION.value);// 版本号
            prop.setProperty(CONFIG_DATE.key, CONFIG_DATE.value);// 更新时间

            prop.addComment("WARNING_LEVEL");
            prop.setProperty(WARNING_LEVEL.key, WARNING_LEVEL.value);// 安全级别

            prop.addComment("STATE");
            prop.setProperty(RECORD_STATE.key, RECORD_STATE.value);// 录像模式
            prop.setProperty(VIDEO_VOICE_STATE.key, VIDEO_VOICE_STATE.value);// 录像有声/无声
            prop.setProperty(WARNING_VOICE_STATE.key, WARNING_VOICE_STATE.value);// 报警有声/无声
            prop.setProperty(SIM_LIMIT_STATE.key, SIM_LIMIT_STATE.value);// 流量限制

            prop.addComment("TYPE");
            prop.setProperty(WARNING_VOICE_TYPE.key, WARNING_VOICE_TYPE.value);// 报警语音类型
            prop.setProperty(CAR_TYPE.key, CAR_TYPE.value); // 车辆类型

            prop.addComment("VOLUME");
            prop.setProperty(WARNING_VOICE_VOLUME.key, WARNING_VOICE_VOLUME.value); // 报警音量
            prop.setProperty(NAVI_VOICE_VOLUME.key, NAVI_VOICE_VOLUME.value); // 导航音量

            prop.addComment("SWITCH");
            prop.setProperty(LDW_SWITCH.key, LDW_SWITCH.value); // 车道偏离报警开关
            prop.setProperty(FCW_SWITCH.key, FCW_SWITCH.value); // 前车碰撞报警开关
            prop.setProperty(FCW_FOLLOW_SWITCH.key, FCW_FOLLOW_SWITCH.value); // 跟车报警开关

            prop.addComment("EDOG");
            prop.setProperty(TRAFFIC_INFO.key, TRAFFIC_INFO.value); // 路况提示
            prop.setProperty(CAMERA_INFO.key, CAMERA_INFO.value); // 摄像头提示

            prop.addComment("PARAM");
            prop.setProperty(PARAM_0.key, PARAM_0.value);
            prop.setProperty(PARAM_1.key, PARAM_1.value);

            prop.addComment("EXPAND");
            prop.setProperty(FIX_CAP.key, FIX_CAP.value);
            /** 保存参数值到文件 */
            File f = new File(configPath);
            // createNewFile needs the parent directory to exist; if it does not, the IOException
            // is caught and logged below and nothing is saved.
            f.createNewFile();
            FileOutputStream s = new FileOutputStream(f);
            try {
                prop.store(s, "");
            } finally {
                s.close();
            }
            log.debug("Create default config.properties success path = " + configPath);
        } catch (Exception e) {
            log.error("Create default config.properties fail path =" + configPath, e);
        }
    }


}
