package com.ralbenor.hdold.utils;

import java.math.BigDecimal;

public class MathUtil {

	/**
	 * Bytes as megabytes, rounded to two decimals.
	 */
	public static double convert(long bytes) {
		// For example, 5,000,000 bytes is 4.768… MB and returns 4.77.
		return new BigDecimal(bytes / 1024.0 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
