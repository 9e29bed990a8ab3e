package locale;

import java.util.Locale;

/**
 * The language the SDK talks to the server in: the device's locale unless the host set one.
 */
public class LocaleManager {
    public static volatile LocaleManager instance;

    public volatile Locale locale;

    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                }
            }
        }
        return instance;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** The locale as a language tag, e.g. "en-US". */
    public String getLocale() {
        return (locale != null ? locale : Locale.getDefault()).toLanguageTag();
    }

    /** The language code, e.g. "en". */
    public String getLanguage() {
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }
}
