/*
 * Describes one named API call: its cache lifetime and the ordered parameter keys whose values go
 * both into the cache key and into the JSON request body. A caller passes values by position,
 * either as one argument per key or as a single LazyParams that computes each value by index when
 * asked. Both builders check which of these two forms was given before reading the values.
 */
package sh.lilith.lilithchat.lib.cache;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.lib.util.KeyUtil;

public class ApiRequest {

	/**
	 * Endpoint name; it is the start of every cache key.
	 */
	private String name;
	private String[] paramKeys;
	/**
	 * Seconds added to the current time when a response is cached.
	 */
	private int cacheDuration;

	/**
	 * With no keys given, varargs makes paramKeys an empty array rather than null.
	 */
	public ApiRequest(String name, int cacheDuration, String... paramKeys) {
		this.name = name;
		this.cacheDuration = cacheDuration;
		this.paramKeys = paramKeys;
	}

	public String getName() {
		return name;
	}

	private int paramCount() {
		return paramKeys != null ? paramKeys.length : 0;
	}

	public int getCacheDuration() {
		return cacheDuration;
	}

	/**
	 * The key mixes in parameters when the value count equals the key count or a single LazyParams
	 * gives them; a mismatched count falls back to a key built from the name alone.
	 */
	public String buildKey(Object... paramValues) {
		LazyParams lazyParams = asLazyParams(paramValues);
		if (paramKeys != null && paramKeys.length > 0 && paramValues != null && (paramKeys.length == paramValues.length || lazyParams != null)) {
			String key = name;
			for (int i = 0; i < paramKeys.length; i++)
				key = key + paramKeys[i] + (lazyParams != null ? lazyParams.valueAt(i) : paramValues[i]);
			return KeyUtil.toCacheKey(key);
		}
		return KeyUtil.toCacheKey(name);
	}

	public JSONObject buildParams(Object... paramValues) {
		LazyParams lazyParams = asLazyParams(paramValues);
		// Both arrays being the same reference, including both null, counts as a match.
		boolean validLength = (paramKeys == paramValues) || (paramKeys != null && paramValues != null &&
				(paramKeys.length == paramValues.length || lazyParams != null));
		// A LazyParams must have exactly one slot per key, even though the key builder does not
		// check this.
		if(!validLength || lazyParams != null && lazyParams.size() != paramCount())
			throw new IllegalArgumentException(String.format("paramKeys and paramValues do not match, keys=%s, values=%s",
					Arrays.toString(paramKeys), Arrays.toString(lazyParams != null ? lazyParams.getValues() : paramValues)));
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < paramCount(); i++)
				json.put(paramKeys[i], lazyParams != null ? lazyParams.valueAt(i) : paramValues[i]);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private LazyParams asLazyParams(Object[] paramValues) {
		// Only a call with exactly one argument that is a LazyParams is treated as lazy; two
		// LazyParams arguments are ordinary values.
		boolean isLazyParams = paramValues != null && paramValues.length == 1 && paramValues[0] instanceof LazyParams;
		return isLazyParams ? (LazyParams) paramValues[0] : null;
	}

	// parameter values that are computed on demand through valueAt
	public static abstract class LazyParams {
		private Object[] values;

		// one value for each of the request's parameter keys
		public LazyParams(int size) {
			values = new Object[size];
		}

		public abstract Object valueAt(int i);

		public Object[] getValues() {
			// Each slot is filled from valueAt once and kept; a slot whose valueAt returned null
			// is computed again on the next call.
			for (int i = 0; i < values.length; i++)
				if (values[i] == null) values[i] = valueAt(i);
			return values;
		}

		public int size() { return values.length; }
	}
}
