/*
 * Reads and writes localized display texts, stored per refname and language in the database, and
 * fills gaps by machine translation. getGlobalization queries every Suffix column on each call,
 * with no caching, and builds a refname-to-language map that getSysGl and GlobalizationBean read.
 * setGlData inserts a text or, when the insert fails, updates it. bingTranslate fills in the
 * missing languages of a caller's map from the default language's text.
 */
package com.norrito.platform.globalization;

import com.norrito.platform.db.DBPool;
import com.norrito.platform.db.InitRunTime;
import com.norrito.platform.globalization.LocaleType.Suffix;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.Transaction;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

public class Globalization {

	public  static LocaleType[] supportLocale(){
		return LocaleType.values();
	}

	/**
	 * Each option replaces the next {word} placeholder in order. For example, "Hi {name}, {n} new"
	 * with ("Ann", "3") gives "Hi Ann, 3 new". Returns null if no text is stored for id or language.
	 */
	public  static String getSysGl(String id, LocaleType language,String... option) {
		// Each call reloads the whole table through getGlobalization.
		Map<Suffix, String> gl = getGlobalization().get(id);
		if (gl == null) {
			return null;
		}

		String content = gl.get(language.getSuffix());
		if (content == null) {
			return null;
		}

		for (String temp : option) {
			// The pattern matches a run of word characters inside braces, and quoteReplacement
			// keeps any $ or \ in an option literal. Options beyond the last placeholder change
			// nothing, and placeholders left without an option stay in the text.
			content = content.replaceFirst("[{]\\w+[}]", Matcher.quoteReplacement(temp));
		}
		return content;
	}

	/**
	 * Tries an insert first and treats any exception as an existing row, falling back to an
	 * update. The insert is committed through a JDBC transaction that wraps the session's own
	 * connection, and the update is committed by the session commit in finally.
	 */
	public static void setGlData(String refname, Suffix language, String display) throws SQLException { 
		TransactionFactory transactionFactory = new JdbcTransactionFactory(); 
		SqlSession sqlSession = DBPool.getSqlSession();
		Transaction newTransaction = transactionFactory.newTransaction(sqlSession.getConnection());

		Map<String, String> param = new HashMap<String, String>();
		// The language is stored as the lower-case Suffix name, e.g. EN becomes "en", the same
		// form getGlobalization puts in its language list.
		param.put("language", language.name().toLowerCase());
		param.put("refname", refname);
		param.put("display", display);

		try {
			sqlSession.insert("insertGlData", param);
			
			newTransaction.commit();
			
		} catch (Exception e) {

			// Rolling back discards the failed insert before the update runs on the same
			// connection.
			newTransaction.rollback();

			sqlSession.update("updateGlData", param);
		} finally {

			sqlSession.commit();
			newTransaction.close();
		}

		sqlSession.close();
	}

	public  static Map<String, Map<Suffix, String>> getGlobalization() {

		SqlSession sqlSession = DBPool.getSqlSession();
		Map<String, Map<Suffix, String>> globalization = new HashMap<String, Map<Suffix, String>>();

		Map<String, String> param = new HashMap<String, String>();
		// Builds a comma-separated list of every lower-case suffix, e.g.
		// "cn,tw,en,ja,ko,de,fr,it". deleteCharAt then drops the trailing comma; the list is never
		// empty because Suffix has eight values.
		StringBuilder language = new StringBuilder();
		for (Suffix suffix : Suffix.values()) {
			language.append(suffix.name().toLowerCase() + ",");
		}
		language.deleteCharAt(language.length() - 1);
		param.put("language", language.toString());
		List<Map<String, String>> list = sqlSession.selectList("selectGlData",
				param);

		sqlSession.close();

		// Each row maps column names to values. The refname column names the entry, and every
		// other column is a language whose value is merged into that entry's map.
		for (Map<String,String> temp : list) {
			for (String key : temp.keySet()) {
				String refname = temp.get("refname");
				if (!"refname".equals(key)) {
					Map<Suffix, String> tempLocale = globalization.get(refname);
					if (tempLocale == null) {
						tempLocale = new HashMap<Suffix, String>();
						globalization.put(refname, tempLocale);
					}
					// A row with no text for a language still stores that language with a null
					// value, which readers treat like a missing one.
					tempLocale.putAll(getGlobalizationDataBySuffix(key, temp));
				}
			}
		}

		return globalization;
	}

	/**
	 * Turns one column name into its Suffix and returns a one-entry map holding that column's
	 * value. valueOf throws IllegalArgumentException for a column that names no Suffix, which
	 * aborts getGlobalization.
	 */
	private static Map<Suffix, String> getGlobalizationDataBySuffix(String suffix,
			Map<String, String> temp) {
		Map<Suffix, String> result = new HashMap<Suffix, String>();
		for (Suffix gt : Suffix.values()) {
			if(Suffix.valueOf(suffix.toUpperCase())==gt){
				result.put(gt, temp.get(suffix));
			}
		}
		return result;
	}

	/**
	 * userDataText maps any key to a map from lower-case suffix to text. For each non-default
	 * language, the distinct default-language texts of entries missing that language are
	 * translated in batches. The results are written back into the same maps, which are also
	 * returned.
	 */
	public static Map bingTranslate(Map userDataText) throws Exception {
		Translate.setKey("YOUR_BING_TRANSLATE_KEY");

		LocaleType defaultLanguage = InitRunTime.getDefaultLanguage();
		Language defaultLocale = defaultLanguage.getSuffix().getBingLanguage();

		for (Suffix support : Suffix.values()) {

			// The default language is the source and is never translated into itself.
			if (defaultLanguage.getSuffix() == support) {
				continue;
			}

			// Keyed by source text, so equal texts across entries are sent only once.
			Map<String, String> translate = new HashMap<String, String>();

			for (Object key : userDataText.keySet()) {
				Map temp = (Map) userDataText.get(key);
				// An entry without default-language text has nothing to translate from.
				if (temp.get(support.name().toLowerCase()) == null
						&& temp.get(defaultLanguage.getSuffix().name().toLowerCase()) != null) {
					translate.put(
							(String) temp.get(defaultLanguage.getSuffix()
									.name().toLowerCase()), null);
				}
			}

			String[] keys = translate.keySet().toArray(new String[0]);
			List<String> cache = new ArrayList<String>();
			int count = 0;
			// Texts are batched so that each request stays within 1000 characters. A text that
			// would push past the limit first flushes the pending batch. For example, lengths 600
			// and 500 go out as [600] and then [500]; a longer text goes alone.
			for (int k = 0; k < keys.length; k++) {
				count += keys[k].length();
				// The isEmpty check stops an empty batch from being sent when the first text alone
				// exceeds the limit.
				if (count > 1000 && !cache.isEmpty()) {

					String[] key = cache.toArray(new String[0]);
					String[] value = Translate.execute(key, defaultLocale,
							support.getBingLanguage());
					for (int j = 0; j < key.length; j++) {
						translate.put(key[j], value[j]);
					}
					cache.clear();
					// The new batch starts its count with the text that triggered the flush.
					count = keys[k].length();
				}
				cache.add(keys[k]);
			}

			// Sends the remaining batch. When no entry lacks this language, the batch is empty and
			// is still sent.
			String[] tmpKey = cache.toArray(new String[0]);
			String[] tmpValue = Translate.execute(tmpKey, defaultLocale,
					support.getBingLanguage());
			for (int m = 0; m < tmpKey.length; m++) {
				translate.put(tmpKey[m], tmpValue[m]);
			}

			System.out
					.println("Translate." + support + "["
							+ translate.size() + "]: " + translate);

			for (Object key : userDataText.keySet()) {
				Map<String, String> temp = (Map) userDataText.get(key);
				// An entry that also lacks default-language text looks up a null key, so it gets
				// null under this language.
				if (temp.get(support.name().toLowerCase()) == null) {
					temp.put(
							support.name().toLowerCase(),
							translate.get(temp.get(defaultLanguage.getSuffix()
									.name().toLowerCase())));
				}
			}
			
		}

		return userDataText;
	}

	
}
