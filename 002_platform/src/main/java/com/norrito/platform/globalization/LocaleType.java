/*
 * Lists the supported locales, each pairing a native display name, a Java Locale, a code string, a
 * country and a Suffix. Suffix is the storage and translation key: Globalization stores texts by
 * lower-case Suffix name and maps each Suffix to a translation Language.
 */
package com.norrito.platform.globalization;

import com.memetix.mst.language.Language;

import java.util.Locale;

public enum LocaleType {
	/**
	 * ENGLISH and AMERICAN share Suffix.EN, so both read and write the same stored text, giving
	 * nine locale types but only eight suffixes.
	 */
	CHINA("汉语", Locale.CHINA, "zh_CN", Country.CN, Suffix.CN), TAIWAN("繁體中文",
			Locale.TAIWAN, "zh_TW", Country.TW, Suffix.TW), ENGLISH("English",
			Locale.UK, "en_GB", Country.UK, Suffix.EN), AMERICAN("American",
			Locale.US, "en", Country.US, Suffix.EN), JAPAN("日本語の言語", Locale.JAPAN,
			"ja", Country.JP, Suffix.JA), KOREA("한국의", Locale.KOREA, "ko",
			Country.KR, Suffix.KO),

	GERMANY("Deutsch", Locale.GERMANY, "de", Country.DE, Suffix.DE), FRANCE(
			"française", Locale.FRANCE, "fr", Country.FR, Suffix.FR), ITALY(
			"italiano", Locale.ITALY, "it", Country.IT, Suffix.IT),
	
	;
	
	private enum Country {
		CN, TW, UK, US, JP, KR, DE, FR, IT
	}
	
	/**
	 * Globalization iterates these values, so each constant here becomes a queried column and a
	 * translation target.
	 */
	public enum Suffix {
		
		CN(Language.CHINESE_SIMPLIFIED),
		TW(Language.CHINESE_TRADITIONAL),
		EN(Language.ENGLISH),
		JA(Language.JAPANESE),
		KO(Language.KOREAN),
		DE(Language.GERMAN),
		FR(Language.FRENCH),
		IT(Language.ITALIAN),
		
		;
		
		private Language bingLanguage;

		Suffix(Language lang){
			bingLanguage = lang;
		}
		
		public Language getBingLanguage() {
			return bingLanguage;
		}
	}

	LocaleType(String display, Locale locale, String extCode, Country country,
			Suffix suffix) {
		this.display = display;
		this.locale = locale;
		this.extCode = extCode;
		this.country = country;
		this.suffix = suffix;
	}

	private String display;
	private Locale locale;
	private String extCode;
	private Country country;
	private Suffix suffix;

	public String getDisplay() {
		return display;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getExtCode() {
		return extCode;
	}

	/**
	 * Returns the name of the country constant, e.g. "UK" for ENGLISH, not the Locale's country.
	 */
	public String getCountry() {
		return country.name();
	}

	public Suffix getSuffix() {
		return suffix;
	}
	
}
