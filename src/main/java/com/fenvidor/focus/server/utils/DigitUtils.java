package com.fenvidor.focus.server.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Static rounding, averages and percentages for the dashboards. Values are rounded half-up to two
 * decimals; a zero divisor, NaN or infinity gives 0 instead of an exception.
 */
public final class DigitUtils {

	private static final String TOTAL = "Total";

	private DigitUtils() {
	}

	public static double doubleHalfUpWithScaleOf2(double value) {
		return twoDigits(value).doubleValue();
	}

	public static double formatDoubleInTwoDigit(double value) {
		return twoDigits(value).doubleValue();
	}

	public static Double formatDouble(Double value) {
		// A null Double throws on unboxing.
		return twoDigits(value).doubleValue();
	}

	public static BigDecimal formatBigDecimalInTwoDigit(BigDecimal value) {
		// Null throws. There is no NaN-style fallback here.
		return value.setScale(2, RoundingMode.HALF_UP);
	}

	/** 0.00 */
	public static BigDecimal formateZeroToBigDecimal() {
		// Scale 2, so it prints as 0.00 and adding scale-2 percentages keeps scale 2.
		return BigDecimal.ZERO.setScale(2);
	}

	/** value / count; 0 when count is 0. */
	public static double getAverage(double value, double count) {
		// Only an exact 0 counts as zero. A NaN count gives NaN, which getAverageBigDecimal turns
		// into 0.00.
		return count == 0 ? 0 : value / count;
	}

	/** value / count in two decimals; 0.00 when count is 0. */
	public static BigDecimal getAverageBigDecimal(double value, double count) {
		return twoDigits(getAverage(value, count));
	}

	/** part / total * 100 in two decimals; 0 when total is 0. */
	public static double getPercentageInTwoDigit(long part, long total) {
		return getPercentageBigDecimalInTwoDigit(part, total).doubleValue();
	}

	/** part / total * 100 in two decimals; 0.00 when total is 0. */
	public static BigDecimal getPercentageBigDecimalInTwoDigit(long part, long total) {
		// 100.0 makes the division floating point: 1 of 3 gives 33.33.
		return twoDigits(total == 0 ? 0 : part * 100.0 / total);
	}

	/** The same as getPercentageBigDecimalInTwoDigit. */
	public static BigDecimal getPercentageBigDecimal(long part, long total) {
		return getPercentageBigDecimalInTwoDigit(part, total);
	}

	/**
	 * Each row is [count, placeholder]: sets the placeholder to the row's percentage of total, then
	 * puts the row "Total" = [total, sum of the percentages] last. Calling it again gives the same rows.
	 */
	public static void addTotalInMapBigDecimal(LinkedHashMap<String, LinkedList<Object>> map, double total) {
		// Removing Total first keeps it out of the sum and puts it last again when the method is
		// called again.
		map.remove(TOTAL);
		BigDecimal sum = formateZeroToBigDecimal();
		for (Map.Entry<String, LinkedList<Object>> row : map.entrySet()) {
			// Each row needs a Number first and at least two elements, or set(1) throws.
			double count = ((Number) row.getValue().get(0)).doubleValue();
			BigDecimal percentage = twoDigits(total == 0 ? 0 : count * 100.0 / total);
			row.getValue().set(1, percentage);
			// The sum of rounded values can miss 100.00: three rows of 1 out of 3 give 99.99.
			sum = sum.add(percentage);
		}
		// The total is cast to long, so a fractional total loses its fraction.
		map.put(TOTAL, new LinkedList<>(List.of((long) total, sum)));
	}

	private static BigDecimal twoDigits(double value) {
		if (!Double.isFinite(value)) {
			return formateZeroToBigDecimal();
		}
		// valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68. new
		// BigDecimal(2.675) would give 2.67.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
	}

}
