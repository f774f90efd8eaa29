/*
 * Loads localized strings from bundled strings.xml resources into one shared map and answers
 * lookups from it. setLocale clears the map and tries resource folders from most to least
 * specific, stopping at the first file that parses into a non-empty map. get loads the default
 * locale on first use. Both methods are synchronized on the class, so a lookup never sees a reload
 * that is half done.
 */
package jp.ralravex.smaad.util.locale;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import jp.ralravex.smaad.util.FileUtil;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.StringUtils;
import jp.ralravex.smaad.util.locale.parser.SAStringsXmlParser;

import org.xml.sax.InputSource;

/**
 * 言語を解決
 */
public final class SALocaleManager {

	/** 言語 */
	private static HashMap LANGUAGE;

	public static synchronized String get(String key, String defaultValue) {
		if (null == LANGUAGE) {
			SALocaleManager.setLocale(Locale.getDefault());
		}
		String value = (String)LANGUAGE.get(key);
		// An empty value counts as missing and yields defaultValue.
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	/**
	 * 言語リソースを読込
	 */
	private static boolean loadLanguageResource(String language) {
		LogUtil.logDebug("load language resource:" + language);
		final String strLanguage;
		if (StringUtils.isEmpty(language)) {
			strLanguage = "values";
		}
		else {
			strLanguage = "values-" + language;
		}

		BufferedReader br = null;
		try {
			InputStream is;
			is = SALocaleManager.class.getResourceAsStream("resource/" + strLanguage + "/strings.xml");
			// The lookup falls back to the full path through the class loader. If both lookups
			// fail, the reader constructor throws and the method returns false.
			if (null == is) {
				is = SALocaleManager.class.getClassLoader().getResourceAsStream("jp/ralravex/smaad/util/locale/resource/" + strLanguage + "/strings.xml");
			}
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			final InputSource in = new InputSource();
			in.setCharacterStream(br);
			final SAStringsXmlParser xmlParser = new SAStringsXmlParser();
			SAXParserFactory.newInstance().newSAXParser().parse(in, xmlParser);
			final HashMap dic = xmlParser.getMap();
			if (dic.size() > 0) {
				LANGUAGE.putAll(dic);
			}
			else {
				// An empty result lets setLocale fall back to the next folder.
				return false;
			}
		}
		catch (Exception e) {
			LogUtil.logDebug(strLanguage, e);
			return false;
		}
		finally {
			FileUtil.closeAll(br);
		}

		return true;
	}

	/** 言語設定 */
	public static synchronized void setLocale(Locale locale) {
		if (null == LANGUAGE) {
			LANGUAGE = new HashMap();
		}
		// Clearing first means the strings of only one file are held. For ja_JP the loads try
		// values-ja-JP, then values-ja, then values, and keys absent from the file that loads are
		// not taken from a broader one.
		LANGUAGE.clear();

		// 言語指定
		if (!StringUtils.isEmpty(locale.getCountry())) {
			if (loadLanguageResource(locale.getLanguage() + "-" + locale.getCountry())) {
				return;
			}
		}
		if (loadLanguageResource(locale.getLanguage())) {
			return;
		}

		// 言語未指定
		loadLanguageResource(null);
	}
}
