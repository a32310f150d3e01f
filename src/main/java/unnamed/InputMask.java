package unnamed;

import java.util.ArrayList;

/**
 * Parses a mask into slots and formats input against them. allowedChars and excludedChars apply to
 * every non-literal slot.
 */
public final class InputMask {

	private static final MaskChar[] EMPTY_SLOTS = new MaskChar[0];
	/** The mask string. */
	private String mask;
	/**
	 * The string that contains the characters that the user is allowed to enter
	 * for this field.
	 */
	String allowedChars;
	/**
	 * When specified, this string contains all the characters that the user is
	 * not allowed to enter into this field.
	 */
	String excludedChars;
	/**
	 * Optional placeholder text; when set, its characters are used instead of
	 * the placeholder character.
	 */
	String placeholder;
	/** The character used for empty positions. */
	char placeholderChar = ' ';
	/** The mask slots. */
	transient MaskChar[] slots = EMPTY_SLOTS;

	/**
	 * Create a masked field. This constructor does nothing.
	 */
	public InputMask() {
	}

	/**
	 * Create a masked field. The mask string must be in the following format.
	 * <table border="1" cellspacing="0" cellpadding="2">
	 * <tr>
	 * <td width="12%">Character</td>
	 * <td>Meaning</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>#</tt></td>
	 * <td>A decimal digit.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>H</tt></td>
	 * <td>A hexadecimal digit. The alphabetic characters in hexadecimal numbers
	 * are shown in uppercase.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>U</tt></td>
	 * <td>An uppercase letter.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>L</tt></td>
	 * <td>A lowercase letter.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>A</tt></td>
	 * <td>An alphanumeric character.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>?</tt></td>
	 * <td>A letter.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>*</tt></td>
	 * <td>Any character.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt>'<i>c</i>'</tt></td>
	 * <td>Marks the literal character <tt><i>c</i></tt>.</td>
	 * </tr>
	 * <tr>
	 * <td valign="top"><tt><i>other</i></tt></td>
	 * <td>Anything else. The character is taken literally.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param mask
	 *            the mask specifier
	 */
	public InputMask(String mask) {
		this();

		this.mask = mask;
		ArrayList sl = new ArrayList();
		if (this.mask != null) {
			int ml = this.mask.length();
			for (int idx = 0; idx < ml; ++idx) {
				char ch = this.mask.charAt(idx);
				switch (ch) {
				case '#': // digit
					sl.add(new DigitSlot());
					break;
				case 'H': // hexadecimal digit
					sl.add(new HexDigitSlot());
					break;
				case 'U': // uppercase letter
					sl.add(new UpperCaseLetterSlot());
					break;
				case 'L': // lowercase letter
					sl.add(new LowerCaseLetterSlot());
					break;
				case 'A': // any alphanumeric
					sl.add(new AlphanumericSlot());
					break;
				case '?': // any letter
					sl.add(new LetterSlot());
					break;
				case '*': // any character
					sl.add(new MaskChar());
					break;
				// "''" yields a literal quote. A quote at the very end of the mask is dropped.
				case '\'': // translate the next character as a literal character
					++idx;
					if (idx < ml) {
						ch = this.mask.charAt(idx);
						sl.add(new LiteralSlot(ch));
					}
					break;
				default:// other literal
					sl.add(new LiteralSlot(ch));
					break;
				}
			}
		}
		// A null or empty mask shares EMPTY_SLOTS, so format appends nothing.
		if (sl.size() == 0) {
			slots = EMPTY_SLOTS;
		} else {
			slots = new MaskChar[sl.size()];
			sl.toArray(slots);
		}
	}

	/**
	 * Format the given data according to the mask slots.
	 * 
	 * @param buffer
	 *            the buffer that receives the formatted text
	 * @param data
	 *            the data to format
	 * @param p
	 *            single-element array holding the current position in the data
	 * @param ph
	 *            the placeholder
	 * @param slots
	 *            the mask slots
	 */
	void format(StringBuffer buffer, String data, int[] p, String ph,
			MaskChar[] slots) {
		// Example: mask "##-##" with "1234" gives "12-34", and with "12-34" it also gives "12-34".
		boolean ok = true;
		for (int s = 0; s < slots.length; s++) {
			MaskChar slot = slots[s];
			boolean hasData = p[0] < data.length();
			char ch = '\0';
			if (hasData) {
				ch = data.charAt(p[0]);
			}
			// This check comes first, so formatting always stops where the data ends. A literal
			// after the last typed character is not appended.
			if (!hasData) {
				/*
				 * End of data; all subsequent fields are empty
				 */
				ok = false;
			} else if (slot.isLiteral()) {
				/*
				 * Literal character
				 */
				buffer.append(slot.transform(ch));
				// The literal is always written. Data advances only when the typed character
				// equals it, so separators may be typed or left out.
				if (ch == slot.transform(ch)) {
					p[0]++;
				}
			} else if (p[0] < data.length()) {
				/*
				 * Data available
				 */
				if (slot.accepts(ch)) {
					/*
					 * OK to transfer
					 */
					buffer.append(slot.transform(ch));
					p[0]++;
				} else {
					/*
					 * Bad data
					 */
					ok = false;
				}
			} else {
				/*
				 * No more data available
				 */
				if (ph != null && p[0] < ph.length()) {
					// The placeholder text is indexed by data position, not by slot.
					buffer.append(ph.charAt(p[0]));
				} else {
					buffer.append(this.placeholderChar);
				}
				p[0]++;
			}
			if (!ok) {
				break;
			}
		}
	}

	/**
	 * Base class of a mask slot.
	 */
	class MaskChar {

		/**
		 * Determine if this mask char is a literal character.
		 * 
		 * @return <code>true</code> if it is a literal, <code>false</code>
		 *         otherwise
		 */
		public boolean isLiteral() {
			return false;
		}

		/**
		 * Determine if the specified character is acceptable for this mask
		 * slot.
		 * 
		 * @param c
		 *            the character to test
		 * 
		 * @return <code>true</code> if it is acceptable, <code>false</code>
		 *         otherwise
		 */
		public boolean accepts(char c) {
			boolean b;
			boolean literal = isLiteral();
			if (literal) {
				// A literal accepts only its own character.
				b = transform(c) == c;
			} else {
				// The lists are checked against the transformed character; a null list imposes no
				// limit.
				c = transform(c);
				if (allowedChars == null
						|| allowedChars.indexOf(c) != -1) {
					if (excludedChars == null
							|| excludedChars.indexOf(c) == -1) {
						b = true;
					} else {
						b = false;
					}
				} else {
					b = false;
				}
			}
			return b;
		}

		/**
		 * Transform character according to the mask slot rules.
		 * 
		 * @param c
		 *            the character to transform
		 * 
		 * @return the transformed character
		 */
		public char transform(char c) {
			return c;
		}
	}

	/**
	 * Mask slot with literal character.
	 */
	final class LiteralSlot extends MaskChar {

		/** The literal character this slot represents. */
		private char literal;

		/**
		 * Create a literal mask slot.
		 * 
		 * @param c
		 *            the literal character
		 */
		public LiteralSlot(char c) {
			literal = c;
		}

		public boolean isLiteral() {
			return true;
		}

		public char transform(char c) {
			return literal;
		}
	}

	/**
	 * Mask slot with digit transformation rule.
	 */
	final class DigitSlot extends MaskChar {

		public boolean accepts(char c) {
			boolean b = Character.isDigit(c);
			if (b) {
				b = super.accepts(c);
			}
			return b;
		}
	}

	/**
	 * Mask slot with hexadecimal transformation rule.
	 */
	final class HexDigitSlot extends MaskChar {

		public boolean accepts(char c) {
			// The raw character is tested here, and the parent then checks the uppercased one, so
			// allowedChars must list hex letters in uppercase.
			boolean b = "0123456789abcedfABCDEF".indexOf(c) != -1;
			if (b) {
				b = super.accepts(c);
			}
			return b;
		}

		public char transform(char c) {
			if (!Character.isDigit(c)) {
				c = Character.toUpperCase(c);
			}
			return c;
		}
	}

	/**
	 * Mask slot with uppercase transformation rule.
	 */
	final class UpperCaseLetterSlot extends MaskChar {

		public boolean accepts(char c) {
			// Any letter is accepted, lowercase included; transform turns "b" into "B".
			boolean b = Character.isLetter(c);
			if (b) {
				b = super.accepts(c);
			}
			return b;
		}

		public char transform(char c) {
			return Character.toUpperCase(c);
		}
	}

	/**
	 * Mask slot with lowercase transformation rule.
	 */
	final class LowerCaseLetterSlot extends MaskChar {

		public boolean accepts(char c) {
			// Any letter is accepted; transform lowercases it.
			boolean b = Character.isLetter(c);
			if (b) {
				b = super.accepts(c);
			}
			return b;
		}

		public char transform(char c) {
			return Character.toLowerCase(c);
		}
	}

	/**
	 * Mask slot with alphanumeric transformation rule.
	 */
	final class AlphanumericSlot extends MaskChar {

		public boolean accepts(char c) {
			boolean b = Character.isLetterOrDigit(c);
			if (b) {
				b = super.accepts(c);
			}
			return b;
		}
	}

	/**
	 * Mask slot with letter transformation rule.
	 */
	final class LetterSlot extends MaskChar {

		public boolean accepts(char c) {
			boolean b = Character.isLetter(c);
			if (b) {
				b = super.accepts(c);
			}
			return b;
		}
	}
}
