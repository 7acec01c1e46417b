/*
 * Parses strings into Integer, Float and Double. On a NumberFormatException each parser returns a
 * caller-chosen default and reports the failure through App.resolveException: as a
 * UserInputException when fromUserInput is true, otherwise as an APIException. A failed primitive
 * parse is retried with BigInteger or BigDecimal to tell malformed text apart from a well-formed
 * number. The Unsigned variants default to -1, and formatDouble uses two decimals unless given a
 * format.
 */
package com.zalvavik.whitelabel.util;

import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.ui.exception.UserInputException;
import com.zalvavik.whitelabel.util.exception.OutOfRangeNumberException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class ParseUtil {

	/**
	 * Prints at least one integer digit and exactly two decimals, so 3.14159 becomes "3.14" and
	 * 0.5 becomes "0.50".
	 */
	public static final DecimalFormat DEFAULT_DOUBLE_FORMAT = new DecimalFormat("0.00");

	public static int parseIntUnsigned(String intString) {
		return parseIntUnsigned(intString, false);
	}

	public static int parseIntUnsigned(String intString, boolean fromUserInput) {
		// The default is -1, so a failed parse returns -1; because that default is never null,
		// unboxing to int cannot throw.
		return parseInt(intString, -1, fromUserInput);
	}

	public static Integer parseInt(String intString, boolean fromUserInput) {
		// With a null default, any failure returns null, so callers that unbox the result must
		// check it first.
		return parseInt(intString, null, fromUserInput);
	}

	public static Integer parseInt(String intString, Integer defaultVal, boolean fromUserInput) {
		Integer returnVal = defaultVal;
		String exceptionMsg = null;
		try {
			returnVal = Integer.parseInt(intString);
		} catch (NumberFormatException nfe) {
			try {
				// The BigInteger retry only classifies the failure: "3000000000" parses here,
				// meaning a valid integer too big for int, while "12a" or null fails and takes the
				// type-error path.
				BigInteger bigInt = new BigInteger(intString);
			} catch (NumberFormatException | NullPointerException bde) {
				if (fromUserInput) {
					App.resolveException(new UserInputException(C.exception.userinput.type.integerOnly, nfe));
				} else {
					exceptionMsg = "Error while parsing int value = " + intString;
					App.resolveException(new APIException(exceptionMsg, nfe));
				}
				// Still the default, because the first parse never assigned a value.
				return returnVal;
			}

			// Out-of-range input is reported but not clamped; execution falls through and returns
			// the default.
			OutOfRangeNumberException oorE = new OutOfRangeNumberException(Integer.class);

			if (fromUserInput) {
				App.resolveException(new UserInputException(oorE));
			} else {
				exceptionMsg = "Error while parsing int value = " + intString;
				App.resolveException(new APIException(exceptionMsg, nfe));
			}
		}

		return returnVal;
	}

	public static float parseFloatUnsigned(String floatString) {
		return parseFloatUnsigned(floatString, false);
	}

	public static float parseFloatUnsigned(String floatString, boolean fromUserInput) {
		return parseFloat(floatString, -1f, fromUserInput);
	}

	public static Float parseFloat(String floatString, boolean fromUserInput) {
		return parseFloat(floatString, null, fromUserInput);
	}

	public static Float parseFloat(String floatString, Float defaultVal, boolean fromUserInput) {
		Float returnVal = defaultVal;
		String exceptionMsg = null;
		try {
			// Float.parseFloat returns Infinity for too-large magnitudes instead of throwing, and
			// throws NullPointerException for null, which this method does not catch.
			returnVal = Float.parseFloat(floatString);
		} catch (NumberFormatException nfe) {
			try {
				// This separates text that is no number at all, such as "abc", from text that
				// BigDecimal accepts although the float parser rejected it.
				BigDecimal bigDec = new BigDecimal(floatString);
			} catch (NumberFormatException bde) {
				if (fromUserInput) {
					App.resolveException(new UserInputException(C.exception.userinput.type.numberOnly, nfe));
				} else {
					exceptionMsg = "Error while parsing float value - " + floatString;
					App.resolveException(new APIException(exceptionMsg, nfe));
				}
				return returnVal;
			}

			OutOfRangeNumberException oorE = new OutOfRangeNumberException(Float.class);

			if (fromUserInput) {
				App.resolveException(new UserInputException(oorE));
			} else {
				exceptionMsg = "Error while parsing float value = " + floatString;
				App.resolveException(new APIException(exceptionMsg, nfe));
			}
		}

		return returnVal;
	}

	public static double parseDoubleUnsigned(String doubleString) {
		return parseDoubleUnsigned(doubleString, false);
	}

	public static double parseDoubleUnsigned(String doubleString, boolean fromUserInput) {
		return parseDouble(doubleString, -1., fromUserInput);
	}

	public static Double parseDouble(String doubleString, boolean fromUserInput) {
		return parseDouble(doubleString, null, fromUserInput);
	}

	public static Double parseDouble(String doubleString, Double defaultVal, boolean fromUserInput) {
		Double returnVal = defaultVal;
		String exceptionMsg = null;

		try {
			// As with floats, huge values give Infinity without an exception, and the
			// NullPointerException for a null string reaches the caller.
			returnVal = Double.parseDouble(doubleString);
		} catch (NumberFormatException nfe) {
			try {
				BigDecimal bigDec = new BigDecimal(doubleString);
			} catch (NumberFormatException bde) {
				if (fromUserInput) {
					App.resolveException(new UserInputException(C.exception.userinput.type.numberOnly, nfe));
				} else {
					exceptionMsg = "Error while parsing double value = " + doubleString;
					App.resolveException(new APIException(exceptionMsg, nfe));
				}
				return returnVal;
			}

			OutOfRangeNumberException oorE = new OutOfRangeNumberException(Double.class);

			if (fromUserInput) {
				App.resolveException(new UserInputException(oorE));
			} else {
				exceptionMsg = "Error while parsing double value = " + doubleString;
				App.resolveException(new APIException(exceptionMsg, nfe));
			}
		}

		return returnVal;
	}

	public static String formatDouble(double d) {
		return formatDouble(d, null);
	}

	public static String formatDouble(double d, DecimalFormat decimalFmt) {
		// A null format falls back to the shared two-decimal pattern, so formatDouble(2.5) yields
		// "2.50".
		if (decimalFmt == null) {
			decimalFmt = DEFAULT_DOUBLE_FORMAT;
		}

		return decimalFmt.format(d);
	}

}
