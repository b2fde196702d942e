/*
 * Checks that Globalization.bingTranslate gives every key an entry for each Suffix by translating
 * its default-language text. Texts already present are kept, and keys with no default-language
 * text are left alone. The expected translations are the target code in brackets, followed by the
 * source text.
 */
package com.norrito.platform.globalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norrito.platform.db.InitRunTime;
import com.norrito.platform.globalization.LocaleType.Suffix;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Needs the translator stub as HTTP proxy (see README). */
public class TranslateTest {

	/**
	 * Builds a map from alternating key and value arguments.
	 */
	private static Map<String, String> texts(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void missingLanguagesAreTranslatedFromTheDefault() throws Exception {
		// The cn texts act as sources only because the configured default language is CHINA.
		assertEquals(LocaleType.CHINA, InitRunTime.getDefaultLanguage());
		Map<String, Map<String, String>> data = new HashMap<String, Map<String, String>>();
		data.put("customer", texts("cn", "客户"));
		data.put("order", texts("cn", "订单", "en", "Order"));
		// no text in the default language: nothing to translate from
		data.put("menu", texts("en", "Menu"));
		// more than 1000 characters in all, sent in several requests
		for (int i = 0; i < 3; i++) {
			// Each text is 401 characters long, 1203 for the three.
			data.put("long" + i, texts("cn", i + "长".repeat(400)));
		}
		Map<String, Map<String, String>> result = Globalization.bingTranslate(data);

		assertEquals("[en] 客户", result.get("customer").get("en"));
		assertEquals("[zh-CHT] 客户", result.get("customer").get("tw"));
		assertEquals("Order", result.get("order").get("en"));
		assertEquals("[de] 订单", result.get("order").get("de"));
		assertEquals("Menu", result.get("menu").get("en"));
		// menu is taken out before the size loop, because its map holds only en.
		assertNull(result.remove("menu").get("de"));
		for (Map<String, String> entry : result.values()) {
			assertEquals(Suffix.values().length, entry.size());
		}
		assertEquals("[ja] 2" + "长".repeat(400), result.get("long2").get("ja"));
	}
}
