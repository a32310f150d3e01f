/*
 * Reformats an editable text field against a mask each time its text changes. InputMask formats
 * the current text, the result is trimmed, and the field is replaced when it differs. lastText
 * keeps the last result, so the replace, which calls afterTextChanged again, ends without a second
 * pass because the new text equals lastText.
 */
package unnamed;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

public final class MaskingTextWatcher implements TextWatcher {
	private String mask = null;
	String lastText = "";

	public MaskingTextWatcher(String mask) {
		this.mask = mask;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

		String text = s.toString();

		InputFilter[] filters = s.getFilters();
		// Filters are cleared so they cannot block the reformatted text, and put back at the end.
		s.setFilters(new InputFilter[0]);
		if (!text.equals(lastText)) {
			InputMask inputMask = new InputMask(mask);
			// Char 1 stands in for empty positions, so the indexOf(1) below can look for where the
			// data ran out.
			inputMask.placeholderChar = 1;
			String data = null;
			if (text == null) {
				data = "";
			} else {
				data = text;
			}
			StringBuffer buff = new StringBuffer();
			// new int[1] starts the read position at 0; placeholder is never set here, so it is
			// null.
			inputMask.format(buff, data, new int[1], inputMask.placeholder, inputMask.slots);
			String result = buff.toString();
			try {
				// cut at the first placeholder and drop a trailing literal
				result = result.substring(0, result.indexOf(1));
				char lastChar = result.charAt((result.length() - 1));
				char maskChar = mask.charAt((result.length() - 1));

				if (lastChar == maskChar) {
					result = result.substring(0, (result.length() - 1));
				}
			} catch (Exception e) {
			}

			lastText = result;

			String currentText = s.toString();
			// The field is replaced only when it differs from the result by more than letter case.
			if (!currentText.equalsIgnoreCase(lastText)) {
				s.replace(0, s.length(), result);
			}
		}
		s.setFilters(filters);
	}
}
