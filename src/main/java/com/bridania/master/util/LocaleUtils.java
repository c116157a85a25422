/*
 * Maps the device locale to one of eight supported languages and turns the result into a request
 * parameter and a bingo-cards JSON URL. detectLanguage reads the three-letter language of the app
 * context's configured locale, and toLanguage converts it to the two-letter code enum.
 * getLocaleQuery and getBingoCardsUrl each repeat that pair of calls, so they follow the current
 * device locale on every call.
 */
package com.bridania.master.util;

import com.bridania.master.R;
import java.util.Locale;

import com.bridania.master.config.PrefsRegistry;

public class LocaleUtils {
    public static final String TAG = LocaleUtils.class.getSimpleName();

    public enum Iso3Language {
        ENGLISH("eng"),
        CROATIAN("hrv"),
        SPANISH("spa"),
        PORTUGUESE("por"),
        GERMAN("deu"),
        FRENCH("fra"),
        FINNISH("fin"),
        CHINESE("zho");

        /**
         * Three-letter code stored with each constant; detectLanguage matches against string
         * literals rather than these fields.
         */
        public String iso3Code;

        private Iso3Language(String iso) {
            this.iso3Code = iso;
        }
    }

    public enum Language {
        ENGLISH("en"),
        CROATIAN("cr"),
        SPANISH("es"),
        PORTUGUESE("pt"),
        GERMAN("de"),
        FRENCH("fr"),
        FINNISH("fi"),
        CHINESE("zh");


        String code;
        private Language(String code){
            this.code = code;
        }
    }

    public static Iso3Language detectLanguage(){
        final Locale locale = AppContext.context.getResources().getConfiguration().locale;
        final String iso3CountryCode = locale.getISO3Language();
        Iso3Language language;
        // Substring checks run in this order, and anything unmatched falls back to English.
        // Example: a Spanish locale gives "spa" and maps to SPANISH, while a Japanese one gives
        // "jpn" and maps to ENGLISH.
        if (iso3CountryCode.contains("esp") || iso3CountryCode.contains("spa")) {
            language = Iso3Language.SPANISH;
        } else if (iso3CountryCode.contains("hrv")) {
            language = Iso3Language.CROATIAN;
        } else if (iso3CountryCode.contains("por")) {
            language = Iso3Language.PORTUGUESE;
        } else if (iso3CountryCode.contains("deu")) {
            language = Iso3Language.GERMAN;
        } else if (iso3CountryCode.contains("fra")) {
            language = Iso3Language.FRENCH;
        } else if(iso3CountryCode.contains("zho")) {
            language = Iso3Language.CHINESE;
        } else if (iso3CountryCode.contains("fin")) {
            language = Iso3Language.FINNISH;
        } else {
            language = Iso3Language.ENGLISH;
        }
        return language;
    }

    public static Language toLanguage(Iso3Language iso3Language){
        // Each constant maps to the Language of the same name.
        switch(iso3Language){
            case ENGLISH:    return Language.ENGLISH;
            case CROATIAN:   return Language.CROATIAN;
            case SPANISH:    return Language.SPANISH;
            case PORTUGUESE: return Language.PORTUGUESE;
            case GERMAN:     return Language.GERMAN;
            case FRENCH:     return Language.FRENCH;
            case FINNISH:    return Language.FINNISH;
            case CHINESE:    return Language.CHINESE;
        }


        return Language.ENGLISH;
    }

    public static String getLocaleQuery() {
        final Iso3Language language = detectLanguage();
        Language detectedLanguage = toLanguage(language);
        String query = "";
        // Every Language constant has a case, so the result is "?loc=" plus its code, e.g.
        // "?loc=de" for German, and never the empty initial value.
        switch (detectedLanguage) {
            case CROATIAN:   query = "?loc=" + detectedLanguage.code; break;
            case PORTUGUESE: query = "?loc=" + detectedLanguage.code; break;
            case SPANISH:    query = "?loc=" + detectedLanguage.code; break;
            case ENGLISH:    query = "?loc=" + detectedLanguage.code; break;
            case GERMAN:     query = "?loc=" + detectedLanguage.code; break;
            case FRENCH:     query = "?loc=" + detectedLanguage.code; break;
            case FINNISH:    query = "?loc=" + detectedLanguage.code; break;
            case CHINESE:    query = "?loc=" + detectedLanguage.code; break;
        }

        return query;
    }

    public static String getBingoCardsUrl(){
        final Iso3Language language = detectLanguage();
        Language detectedLanguage = toLanguage(language);
        // Example: with a localized package and a French locale, the file part is
        // "photo_bingo_cards_fr.json"; otherwise it is "photo_bingo_cards.json". The app id is
        // appended directly after the base URL resource.
        String bingoCardsjsonFile = PrefsRegistry.getAccountPrefs().isLocalizedPackage() ? "_"+detectedLanguage.code : "";
        return PrefsRegistry.getConfig().getResString(R.string.GP_BINGO_CARDS_URL)+PrefsRegistry.getConfig().getAppId()+"/photo_bingo_cards"+bingoCardsjsonFile+".json";
    }
}
