/*
 * Catalogue of configuration entries, each pairing a storage key with a default text value and a
 * report flag. The static enums list holds every constant in declaration order. GloableConfig
 * walks it to list the entries whose flag is non-zero and to accept only known keys when
 * overriding.
 */
package com.telmevia.adas.config;

import com.telmevia.adas.utils.DateUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum ConfigEnum {

	CONFIG_VERSION("ConfigVersion", "1", 0),
	/**
	 * The default date is computed once, when the enum class loads, not on each read.
	 */
	CONFIG_DATE("VersionDate", DateUtils.nowDay(), 0),
	WARNING_LEVEL("WarningLevel", "0", 1),
	RECORD_STATE("RecordState", "0", 1),
	VIDEO_VOICE_STATE("VideoVoiceState", "0", 1),
	WARNING_VOICE_STATE("WarningVoiceState", "1", 1),
	SIM_LIMIT_STATE("SimLimitState", "0", 1),
	WARNING_VOICE_TYPE("WarningVoiceType", "0", 1),
	CAR_TYPE("CarType", "0", 1),
	WARNING_VOICE_VOLUME("WarningVoiceVolume", "70", 1),
	NAVI_VOICE_VOLUME("NaviVoiceVolume", "50", 1),
	LDW_SWITCH("LdwSwitch", "1", 1),
	FCW_SWITCH("FcwSwitch", "1", 1),
	FCW_FOLLOW_SWITCH("FcwFollowSwitch", "0", 1),
	SLIDE_SWITCH("SlideSwitch", "0", 1),
	TRAFFIC_INFO("TrafficInfo", "1", 1),
	CAMERA_INFO("CameraInfo", "1", 1),
	/**
	 * JSON defaults for the detection parameters; GloableConfig picks PARAM_0 when CarType is 0
	 * and PARAM_1 for any other car type.
	 */
	PARAM_0("param0", "{\"carHeight\":120, \"front_edge\":140,\"left_edge\":80, \"right_edge\":80}", 1),
	PARAM_1("param1", "{\"carHeight\":150, \"front_edge\":160,\"left_edge\":90, \"right_edge\":90}", 1),
	FIX_CAP("FixCap", "0", 1),
	IS_DEBUG("IsDebug", "1", 1),
	BLE_POWER("BlePower", "0", 1),
	LED_NAME("LedName", "", 1),
	USER_LEVEL("UserLevel", "0", 1),
	SPACE_LEFT("SpaceLeft", "500", 1),
	ADAS_MODE("AdasMode", "1", 1),
	AR_STATE("AR", "0", 1),
	NAVI_APP("NaviApp", "0", 1),

	/**
	 * Identity entries leave value null and have a report flag of 0, so listParams never lists
	 * them.
	 */
	IMEI("Imei", 0),
	SN("Sn", 0),
	ICCID("Iccid", 0),
	ANDROID_ID("AndroidId", 0),
	IMSI("Imsi", 0),

	MAC("Mac", 0);

	public static final List<ConfigEnum> enums = new ArrayList<>();
	static {
		for (ConfigEnum ce : EnumSet.allOf(ConfigEnum.class)) {
			enums.add(ce);
		}
	}

	public String key;
	public String value;
	public int report;

	ConfigEnum(String key, String value, int report) {
		this.key = key;
		this.value = value;
		this.report = report;
	}

	ConfigEnum(String key, int report) {
		this.key = key;
		this.report = report;
	}

	ConfigEnum(String key) {
		this.key = key;
	}
}
