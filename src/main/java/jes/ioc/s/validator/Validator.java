/*
 * Checks one record against one rule by matching the whole value against a regex.
 */
package jes.ioc.s.validator;

import java.util.Map;
import java.util.regex.Pattern;

public class Validator {
	/**
	 * 单条规则校验：记录COL_ID列的值(null视为空串)完整匹配正则RULE_EXP时通过
	 */
	public static boolean excuteValidate(Map<String,Object> record, Map<String,String> verifyConfig) {
		Object value = record.get(verifyConfig.get("COL_ID"));
		// Pattern.matches anchors both ends, so the rule [A-Z]{3} passes XYZ but fails XYZW; an
		// absent or null column is checked as the empty string.
		return Pattern.matches(verifyConfig.get("RULE_EXP"), value == null ? "" : value.toString());
	}
}
