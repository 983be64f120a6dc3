/*
 * Emptiness checks over common types.
 */
package jes.utils;

import java.util.Collection;
import java.util.Map;

public class StringUtil {
	/**
	 * null、空串、空Map及空集合为空，其他对象均不为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) return true;
		// Only length counts, so a string of spaces is not empty; arrays fall through to false
		// even when empty.
		if (obj instanceof String) return ((String) obj).length() == 0;
		if (obj instanceof Map) return ((Map<?,?>) obj).isEmpty();
		if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}
}
