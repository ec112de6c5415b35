/*
 * Typed configuration reads and writes over the static PropertiesUtil store. Plain string get,
 * update and comment calls pass straight through. getNumberValue and the JSON getters go through
 * getGenericValue instead: it fetches the raw text with an optional default, trims it, and hands
 * it to a GenericMapper that converts it to the wanted type. Any conversion failure is logged and
 * becomes a null result.
 */
package com.telmevia.adas.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmevia.adas.utils.PropertiesUtil;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

public class BaseConfig {

	private final static Logger log = Logger.getLogger(BaseConfig.class);

	public void updateValue(String key, String value) {
		PropertiesUtil.updateValue(key, value);
	}

	public String getValue(String key) {
		return PropertiesUtil.getValue(key);
	}

	public String getValue(String key, String defaultValue) {
		return PropertiesUtil.getValue(key, defaultValue);
	}

	public void addComment(String comment) {
		PropertiesUtil.addComment(comment);
	}

	public Number getNumberValue(String key) {

		// Passes a null default, so the result depends only on what is stored under key.
		return getNumberValue(key, null);
	}

	public Number getNumberValue(String key, String defaultValue) {

		return getGenericValue(key, defaultValue, new GenericMapper<Number>() {

			@Override
			public Number cast(String source) throws Exception {

				// Parses with a locale-neutral number format (dot decimals). Parsing reads only the leading
				// number, so "70abc" gives 70, and text with no leading number throws.
				return NumberFormat.getInstance(Locale.ROOT).parse(source);
			}
		});
	}

	public JSONObject getJSONObjectValue(String key) {

		return getGenericValue(key, new GenericMapper<JSONObject>() {

			@Override
			public JSONObject cast(String source) throws Exception {

				return JSON.parseObject(source);
			}
		});
	}

	public JSONObject getJSONObjectValue(String key, String defaultValue) {

		return getGenericValue(key, defaultValue, new GenericMapper<JSONObject>() {

			@Override
			public JSONObject cast(String source) throws Exception {

				return JSON.parseObject(source);
			}
		});
	}

	public <T> T getGenericValue(String key, GenericMapper<T> mapper) {

		return getGenericValue(key, null, mapper);
	}

	@SuppressWarnings("unchecked")
	public <T> T getGenericValue(String key, String defaultValue, GenericMapper<T> mapper) {

		// Stays null when no text is found or the mapper throws, so callers get null rather than
		// an exception in both cases.
		Object result = null;

		String value = getValue(key, defaultValue);

		if (value != null) {

			try {

				// Trimming first means a stored " 70" parses as 70 instead of failing on the
				// leading space.
				result = mapper.cast(value.trim());

			} catch (Exception e) {

				log.error(e);
			}
		}

		return (T) result;
	}

	/**
	 * Package-private, so only code in this package can supply a mapper; cast may throw, and
	 * getGenericValue absorbs the exception.
	 */
	interface GenericMapper<T> {

		T cast(String source) throws Exception;
	}
}
