/*
 * Stand-in for the reading engine (FBReader's resources): texts by slash-joined key; a key it does
 * not hold gives "???".
 */
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

public final class ZLResource {
	private static final Map<String, String> VALUES = new HashMap<String, String>();

	static {
		VALUES.put("selection/textInBuffer", "已复制到剪贴板：%s");
	}

	private final String myKey;

	private ZLResource(String key) {
		myKey = key;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	public ZLResource getResource(String key) {
		return new ZLResource(myKey + "/" + key);
	}

	public String getValue() {
		final String value = VALUES.get(myKey);
		return value != null ? value : "???";
	}
}
