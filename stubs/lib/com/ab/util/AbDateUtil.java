/*
 * Stand-in for AndBase's AbDateUtil, written from this app's calls: isLeapYear (February's days in
 * ConsultTimePickerView).
 */
package com.ab.util;

public class AbDateUtil {

	/** Gregorian leap year: divisible by 4, and not by 100 unless by 400. */
	public static boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}
}
