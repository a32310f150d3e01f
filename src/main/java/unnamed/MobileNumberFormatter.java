package unnamed;

final public class MobileNumberFormatter {

	/**
	 * "09876543210" and "9876543210" both give 919876543210. Spaces or dashes throw
	 * NumberFormatException.
	 */
	public static  Long normalize(String mobile) {
		/* Remove + symbol if present */
		String number = mobile;
		if (number.startsWith("+")) {
			number = number.substring(1);
		}

		if (number.startsWith("0")) {
			number = "91" + number.substring(1);
		} else if (number.trim().length() == 10) {
			/* If it has only 10 digits */
			number = "91" + number;
		}

		return Long.valueOf(Long.parseLong(number));
	}

}
