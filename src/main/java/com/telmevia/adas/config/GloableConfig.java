/*
 * Process-wide configuration facade that exposes each ConfigEnum entry through named getters and
 * setters. Reads use the enum's key with its default passed along, and numeric reads go through
 * BaseConfig's number parsing. Writes store the text form under the same key. Beyond single
 * values, it lists the reportable entries for outside callers and applies a batch of incoming
 * overrides. For each override it prefers a matching setter on SystemAPI found by reflection, and
 * otherwise writes the value straight into the store.
 */
package com.telmevia.adas.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.adas.bean.ConfigParam;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GloableConfig extends BaseConfig {

	private static GloableConfig instance;

	private final static Logger log = Logger.getLogger(GloableConfig.class);

	/**
	 * Lazily creates the one instance on first call; every accessor below works through the same
	 * static store in BaseConfig.
	 */
	public static GloableConfig getInstance() {

		if (instance == null) {

			instance = new GloableConfig();
		}

		return instance;
	}

	private GloableConfig() {
	}

	public String getImei() {

		return getValue(ConfigEnum.IMEI.key);
	}

	public void setImei(String imei) {

		updateValue(ConfigEnum.IMEI.key, imei);
	}

	public String getImsi() {

		return getValue(ConfigEnum.IMSI.key);
	}

	public void setImsi(String imsi) {

		updateValue(ConfigEnum.IMSI.key, imsi);
	}

	public String getIccid() {

		return getValue(ConfigEnum.ICCID.key);
	}

	public void setIccid(String iccid) {

		updateValue(ConfigEnum.ICCID.key, iccid);
	}

	public String getAndroidId() {

		return getValue(ConfigEnum.ANDROID_ID.key);
	}

	public void setAndroidId(String id) {

		updateValue(ConfigEnum.ANDROID_ID.key, id);
	}

	public String getSN() {

		return getValue(ConfigEnum.SN.key);
	}

	public void setSN(String sn) {

		updateValue(ConfigEnum.SN.key, sn);
	}

	public String getMac() {

		return getValue(ConfigEnum.MAC.key);
	}

	public void setMac(String mac) {

		updateValue(ConfigEnum.MAC.key, mac);
	}

	public String getLedName() {

		return getValue(ConfigEnum.LED_NAME.key);
	}

	public void setLedName(String name) {

		updateValue(ConfigEnum.LED_NAME.key, name);
	}

	public int getBlePower() {

		return getIntValue(ConfigEnum.BLE_POWER);
	}

	public void setBlePower(int power) {

		setIntValue(ConfigEnum.BLE_POWER, power);
	}

	public int getSqaceLeft() {

		return getIntValue(ConfigEnum.SPACE_LEFT);
	}

	public void setSqaceLeft(int f) {

		setIntValue(ConfigEnum.SPACE_LEFT, f);
	}

	public int getWarningLevel() {

		return getIntValue(ConfigEnum.WARNING_LEVEL);
	}

	public void setWarningLevel(int f) {

		setIntValue(ConfigEnum.WARNING_LEVEL, f);
	}

	public int getRecordState() {
		return getIntValue(ConfigEnum.RECORD_STATE);
	}

	public void setRecordState(int state) {
		setIntValue(ConfigEnum.RECORD_STATE, state);
	}

	public int getVideoVoiceState() {
		return getIntValue(ConfigEnum.VIDEO_VOICE_STATE);
	}

	public void setVideoVoiceState(int state) {
		setIntValue(ConfigEnum.VIDEO_VOICE_STATE, state);
	}

	public int getWarningVoiceType() {

		return getIntValue(ConfigEnum.WARNING_VOICE_TYPE);
	}

	public void setWarningVoiceType(int type) {

		setIntValue(ConfigEnum.WARNING_VOICE_TYPE, type);
	}

	public int getWarningVoiceState() {

		return getIntValue(ConfigEnum.WARNING_VOICE_STATE);
	}

	public void setWarningVoiceState(int state) {

		setIntValue(ConfigEnum.WARNING_VOICE_STATE, state);
	}

	public int getCarType() {

		return getIntValue(ConfigEnum.CAR_TYPE);
	}

	public void setCarType(int type) {

		setIntValue(ConfigEnum.CAR_TYPE, type);
	}

	public int isDebug() {

		return getIntValue(ConfigEnum.IS_DEBUG);
	}

	public void setIsDebug(int type) {

		setIntValue(ConfigEnum.IS_DEBUG, type);
	}

	public int getWarningVoiceVolume() {

		return getIntValue(ConfigEnum.WARNING_VOICE_VOLUME);
	}

	public void setWarningVoiceVolume(int v) {

		setIntValue(ConfigEnum.WARNING_VOICE_VOLUME, v);
	}

	public int getNaviVoiceVolume() {

		return getIntValue(ConfigEnum.NAVI_VOICE_VOLUME);
	}

	public void setNaviVoiceVolume(int v) {

		setIntValue(ConfigEnum.NAVI_VOICE_VOLUME, v);
	}

	public int getSimLimitState() {

		return getIntValue(ConfigEnum.SIM_LIMIT_STATE);
	}

	public void setSimLimitState(int state) {

		setIntValue(ConfigEnum.SIM_LIMIT_STATE, state);
	}

	public void setAdasParam(String value) {

		// Car type 0 selects PARAM_0, and any other value, such as 1 or 2, writes PARAM_1, so
		// CarType must be set before this call to reach the intended slot.
		int carType = getInstance().getCarType();

		if (carType ==0) {

			setStrValue(ConfigEnum.PARAM_0, value);
		} else {

			setStrValue(ConfigEnum.PARAM_1, value);
		}
	}

	public String getAdasParam() {

		int carType = getInstance().getCarType();

		// Mirrors setAdasParam's choice, so a read returns the slot for the current car type.
		return carType == 0 ? getInstance().getStrValue(ConfigEnum.PARAM_0) : getInstance().getStrValue(ConfigEnum.PARAM_1);
	}

	public JSONObject getAdasParamObject() {

		return JSON.parseObject(getAdasParam());
	}

	public int getFixCap() {
		return getIntValue(ConfigEnum.FIX_CAP);
	}

	public void setFixCap(int state) {
		setIntValue(ConfigEnum.FIX_CAP, state);
	}

	public int getAdasMode() {
		return getIntValue(ConfigEnum.ADAS_MODE);
	}

	public void setAdasMode(int state) {
		setIntValue(ConfigEnum.ADAS_MODE, state);
	}

	public void setArState(int state) {
		setIntValue(ConfigEnum.AR_STATE, state);
	}

	public int getArState() {
		return getIntValue(ConfigEnum.AR_STATE);
	}

	public void setNaviApp(int state) {
		setIntValue(ConfigEnum.NAVI_APP, state);
	}

	public int getNaviApp() {
		return getIntValue(ConfigEnum.NAVI_APP);
	}

	public int getUserLevel() {
		return getIntValue(ConfigEnum.USER_LEVEL);
	}

	public void setUserLevel(int type) {
		setIntValue(ConfigEnum.USER_LEVEL, type);
	}

	public JSONObject getJSONValue(ConfigEnum ce) {
		return getJSONObjectValue(ce.key, ce.value);
	}

	public void setJSONValue(ConfigEnum ce, JSONObject obj) {

		// A null object leaves the stored value untouched rather than clearing it.
		if (obj != null) {
			updateValue(ce.key, obj.toJSONString());
		}
	}

	public int getIntValue(ConfigEnum ce) {
		// Passes the enum default to the lookup; a stored "70.9" parses to 70.9 and intValue
		// truncates it to 70.
		return getNumberValue(ce.key, ce.value).intValue();
	}

	public long getLongValue(ConfigEnum ce) {
		return getNumberValue(ce.key, ce.value).longValue();
	}

	public double getDoubleValue(ConfigEnum ce) {
		return getNumberValue(ce.key, ce.value).doubleValue();
	}

	public void setIntValue(ConfigEnum ce, int value) {
		updateValue(ce.key, String.valueOf(value));
	}

	public void setLongValue(ConfigEnum ce, long value) {
		updateValue(ce.key, String.valueOf(value));
	}

	public void setDoubleValue(ConfigEnum ce, double value) {
		updateValue(ce.key, String.valueOf(value));
	}

	public void setStrValue(ConfigEnum ce, String value) {
		updateValue(ce.key, value);
	}

	public String getStrValue(ConfigEnum ce) {
		// Passes the enum default along, which is null for the identity entries such as IMEI.
		return super.getValue(ce.key, ce.value);
	}

	// 罗列所有配置参数
	public List<ConfigParam> listParams() {

		List<ConfigParam> params = new ArrayList<>();

		ConfigParam p = null;

		String value;

		for (ConfigEnum em : ConfigEnum.enums) {

			// A ConfigParam is built for every entry, but only entries with a non-zero report flag
			// are filled and added, in enum declaration order.
			p = new ConfigParam();

			if (em.report != 0) {

				value = getStrValue(em);
				p.setParamKey(em.key);
				p.setParamValue(value);
				params.add(p);

				log.debug("ListParams key = " + em.key + ", value = " + value);
			}
		}

		return params;
	}

	// 重写配置参数
	public void overrideParam(List<ConfigParam> params) {

		if (params != null && params.size() != 0) {

			for (ConfigParam cp : params) {

				int type = cp.getOverrideType();
				String key = cp.getParamKey();
				String value = cp.getParamValue();

				// An entry is applied only when its override type is non-zero, its key and value
				// are non-empty, and the key belongs to ConfigEnum; identity keys such as Imei
				// pass this check even though they are never listed.
				if (type != 0 && !StringUtils.isEmpty(key) && !StringUtils.isEmpty(value) && isConfigKey(key)) {

					try {

						Class<?> threadClazz = Class.forName(SystemAPI.class.getName());
						Method target = null;
						
						// For example, key "WarningLevel" looks for SystemAPI.setWarningLevel;
						// when several public methods share that name, the last one returned by
						// getMethods is used.
						String setMethod = "set" + key;
						Method[] methods = threadClazz.getMethods();

						for (Method m : methods) {

							if (StringUtils.isEquals(m.getName(), setMethod)) {

								target = m;
							}
						}

						if (target != null) {

							Class<?>[] paramTypes = target.getParameterTypes();

							// A matching method with no parameters is neither invoked nor stored,
							// so that entry is dropped.
							if (paramTypes != null && paramTypes.length != 0) {

								String paramName = paramTypes[0].getSimpleName();
								
								Object arg = null;

								// The first parameter's simple type name picks the conversion: int
								// and double parse the text, String passes it through, and any
								// other type leaves arg null. A value like "1.5" sent to an int
								// setter throws from parseInt.
								if (StringUtils.isEquals("int", paramName)) {

									arg = Integer.parseInt(value);
								} else if (StringUtils.isEquals("double", paramName)) {

									arg = Double.parseDouble(value);
								} else if (StringUtils.isEquals("String", paramName)) {

									arg = String.valueOf(value);
								}

								target.invoke(SystemAPI.instance(), arg);

								log.info("Override config param key " + key + " value " + value
										+ " invoke SystemAPI.set" + key);
							}

						} else {
							
							// With no SystemAPI setter, the raw text is written directly under the
							// key.
							updateValue(key, value);

							log.info("Override config param key " + key + " value " + value);
						}

					} catch (Exception e) {

						// Each failure is logged and the loop moves on, so one bad entry does not
						// stop the rest of the batch.
						log.info("", e);
					}
				}
			}
		}
	}

	private static boolean isConfigKey(String key) {

		// Linear scan of the declared keys; the report flag plays no part in this check.
		for (ConfigEnum ce : ConfigEnum.enums) {

			if (StringUtils.isEquals(ce.key, key)) {

				return true;
			}
		}

		return false;
	}
}
