/*
 * Checks the Globalization text store, keyed by name and language Suffix, and the per-locale
 * display of GlobalizationBean.
 */
package com.norrito.platform.globalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norrito.platform.globalization.LocaleType.Suffix;

import org.junit.Test;

public class GlobalizationTest {

	@Test
	public void textIsStoredUpdatedAndFilled() throws Exception {
		Globalization.setGlData("gl_greet", Suffix.EN, "Hi");
		// A second setGlData for the same name and Suffix replaces the first text.
		Globalization.setGlData("gl_greet", Suffix.EN, "Hi {name}, {n} new, {price} at {path}");
		Globalization.setGlData("gl_greet", Suffix.CN, "你好 {name}");
		assertEquals("你好 {name}", Globalization.getGlobalization().get("gl_greet").get(Suffix.CN));
		// ENGLISH and AMERICAN share the EN text; replacement syntax in an option is taken as text
		assertEquals("Hi Ann, 3 new, $5 at C:\\data",
				Globalization.getSysGl("gl_greet", LocaleType.AMERICAN, "Ann", "3", "$5", "C:\\data"));
		// Values fill the placeholders in order of appearance; null comes back when the text has
		// no entry for the locale's suffix or when the name is unknown.
		assertNull(Globalization.getSysGl("gl_greet", LocaleType.JAPAN));
		assertNull(Globalization.getSysGl("gl_missing", LocaleType.ENGLISH));
	}

	@Test
	public void beanDisplayFallsBackToRefnameAndStoresChanges() throws Exception {
		GlobalizationBean bean = new GlobalizationBean();
		bean.setRefname("gl_bean");
		// Until a display is set for a locale, the refname is shown.
		assertEquals("gl_bean", bean.getDisplay(LocaleType.GERMANY));
		bean.setDisplay(LocaleType.GERMANY, "Kunde");
		bean.setDisplay(LocaleType.GERMANY, "Kunden");
		assertEquals("Kunden", bean.getDisplay(LocaleType.GERMANY));
		assertEquals("gl_bean", bean.getDisplay(LocaleType.FRANCE));
		assertEquals(LocaleType.values().length, Globalization.supportLocale().length);
	}
}
