package SolroZo;

import java.util.Map;

/** The API's language code of a DisplayLanguage name. */
public class LanguageCodeResolver {
	private static final Map<String, String> CODES = Map.of("english us", "en_us", "english uk", "en_UK",
			"german", "de_DE", "french", "fr_FR", "spanish", "es_ES", "italian", "it_it", "dutch", "nl_NL",
			"portuguese brazilian", "pt_BR", "japanese", "ja_JP", "chinese", "zh_CN");

	/** Null for a name it doesn't know. */
	public static String resolve(String language) {
		return CODES.get(language);
	}
}
