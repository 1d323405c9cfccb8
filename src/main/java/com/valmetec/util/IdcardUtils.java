/*
 * Checks Chinese resident ID numbers and reads birth-derived data from them. validateCard trims
 * and upper-cases the input. For 18 characters it checks pattern, province code, birth date and
 * the weighted checksum; for 15 digits it checks pattern, province and a 19yy birth date. Age and
 * gender use a looser path, getBirthByIdCard, which checks only format and date, not province or
 * checksum.
 */
package com.valmetec.util;

import java.util.Calendar;

/**
 * 居民身份证号码工具：校验18位和15位号码，读取年龄和性别
 */
public class IdcardUtils {

	// 省、自治区、直辖市代码（号码前两位）
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21",
			"22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
			"45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71",
			"81", "82", "91" };

	// 前17位的加权因子
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8,
			4, 2 };

	// 加权和除以11的余数对应的校验码
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5',
			'4', '3', '2' };

	/**
	 * 验证身份证号码是否合法（18位或15位）
	 */
	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		// Upper-casing lets a lower-case x check character match 'X'.
		String card = idCard.trim().toUpperCase();
		if (card.length() == 18) {
			return validateIdCard18(card);
		} else if (card.length() == 15) {
			return validateIdCard15(card);
		}
		return false;
	}

	/**
	 * 18位：17位数字加校验码，地区码、出生日期、校验码都要正确
	 */
	private static boolean validateIdCard18(String card) {
		if (!card.matches("^\\d{17}[0-9X]$")) {
			return false;
		}
		// In the 18-character form, positions 6 to 13 hold yyyyMMdd.
		if (!isProvinceCode(card.substring(0, 2))
				|| !isBirthday(card.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * POWER[i];
		}
		// Each of the first 17 digits is multiplied by its POWER weight and summed; sum % 11 picks
		// the expected check character, so a remainder of 2, for example, requires 'X'.
		return CHECK_CODES[sum % 11] == card.charAt(17);
	}

	/**
	 * 15位：全为数字，地区码和出生日期（19yyMMdd）正确
	 */
	private static boolean validateIdCard15(String card) {
		return card.matches("^\\d{15}$") && isProvinceCode(card.substring(0, 2))
				&& isBirthday("19" + card.substring(6, 12));
	}

	private static boolean isProvinceCode(String code) {
		for (String c : PROVINCE_CODES) {
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * yyyyMMdd是否为1900年以后、不晚于今天的真实日期
	 */
	private static boolean isBirthday(String yyyyMMdd) {
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
		int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
		// Every caller has already matched an all-digit pattern, so parseInt cannot fail here.
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar birthday = Calendar.getInstance();
		birthday.clear();
		// Day 1 is set first so the month's length can be read. For example, 19000229 is rejected
		// because February 1900 has 28 days.
		birthday.set(year, month - 1, 1);
		if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		birthday.set(Calendar.DAY_OF_MONTH, day);
		// A date later than now fails; today itself passes.
		return !birthday.after(Calendar.getInstance());
	}

	/**
	 * 出生日期yyyyMMdd（只看号码格式和日期，不验校验码），读不出时返回null
	 */
	private static String getBirthByIdCard(String idCard) {
		if (idCard == null) {
			return null;
		}
		String card = idCard.trim().toUpperCase();
		String birth = null;
		if (card.matches("^\\d{17}[0-9X]$")) {
			birth = card.substring(6, 14);
		} else if (card.matches("^\\d{15}$")) {
			birth = "19" + card.substring(6, 12);
		}
		return birth != null && isBirthday(birth) ? birth : null;
	}

	/**
	 * 根据身份证号码计算周岁，读不出出生日期时返回0
	 */
	public static int getAgeByIdCard(String idCard) {
		String birth = getBirthByIdCard(idCard);
		if (birth == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
		// Month and day are packed as MMdd, so 3 March gives 303, which is compared with the MMdd
		// digits of the birth date.
		int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
		// 今年的生日还没到，少算一岁
		if (monthDay < Integer.parseInt(birth.substring(4, 8))) {
			age--;
		}
		return age;
	}

	/**
	 * 根据身份证号码取性别：顺序码为奇数"M"（男），偶数"F"（女）；号码格式不对时返回"N"
	 */
	public static String getGenderByIdCard(String idCard) {
		if (getBirthByIdCard(idCard) == null) {
			return "N";
		}
		String card = idCard.trim();
		// The sequence digit sits at index 16 in 18-character numbers and at index 14 in 15-digit
		// ones.
		char c = card.length() == 18 ? card.charAt(16) : card.charAt(14);
		return (c - '0') % 2 == 1 ? "M" : "F";
	}
}
