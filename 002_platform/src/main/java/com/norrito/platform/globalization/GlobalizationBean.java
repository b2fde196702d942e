/*
 * Adds display text to Bean, kept either as a plain field or, per language, in the globalization
 * store under the bean's refname.
 */
package com.norrito.platform.globalization;

import com.norrito.platform.common.Bean;
import com.norrito.platform.globalization.LocaleType.Suffix;

import java.sql.SQLException;
import java.util.Map;

public class GlobalizationBean extends Bean {

	private static final long serialVersionUID = 1L;
	
	protected String display;

	/**
	 * Writes to the store only when the text differs from what getDisplay returns, which may be
	 * the refname fallback. A null display throws NullPointerException.
	 */
	public void setDisplay(LocaleType language, String display) throws SQLException {
		if (!display.equals(getDisplay(language))) {
			Globalization.setGlData(getRefname(), language.getSuffix(), display);
		}
	}

	/**
	 * Reloads the whole store on each call and falls back to the refname when no text exists.
	 */
	public String getDisplay(LocaleType language) {

		Map<Suffix, String> temp = Globalization.getGlobalization().get(getRefname());

		if (temp == null) {
			return getRefname();
		}
		String display = temp.get(language.getSuffix());
		if (display == null) {
			return getRefname();
		}
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}
}
