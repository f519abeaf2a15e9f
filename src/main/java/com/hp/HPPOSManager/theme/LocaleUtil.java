/*
 * Keeps the app's display language in step with a language saved in a private preferences file.
 * `applySavedLanguage` is the entry point. On a first run it only records the system language, and
 * only when that language is es, en or pt. On later runs it sets the saved language as the process
 * default locale and writes it into the context's resource configuration. Both private helpers
 * change the `Configuration` object returned by the context's resources in place.
 */
package com.hp.HPPOSManager.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Sets the locale on the resources' own configuration object, then builds a context from that
     * configuration.
     */
    private static Context localizedContext(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * Applies the language saved in the user preferences to the context's resources.
     * If none is saved yet, stores the system language when it is a supported one.
     */
    public static void applySavedLanguage(Context context) {
        String currentAppLanguage = context.getResources().getConfiguration().locale.getLanguage();
        String defaultLanguage = Locale.getDefault().getLanguage();
        SharedPreferences settings = context.getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE);
        // An empty default means no language has been saved yet.
        String userLanguage = settings.getString("language", "");
        if (userLanguage.equals("")) {
            // Any other system language leaves the preference empty, so this first-run branch runs
            // again on every call.
            if (defaultLanguage.equals("es") || defaultLanguage.equals("en") || defaultLanguage.equals("pt")) {
                SharedPreferences.Editor editor = context.getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE).edit();
                editor.putString("language", defaultLanguage);
                editor.apply();
            }
        } else if (!userLanguage.equalsIgnoreCase(currentAppLanguage) || !userLanguage.equalsIgnoreCase(defaultLanguage)) {
            // Reached when the saved language differs, case-insensitively, from the resources'
            // language or from the default locale. For example, saved "pt" with both at "en" is
            // applied, while saved "es" with both at "es" skips all updates.
            Locale userLocale = new Locale(userLanguage);
            Locale.setDefault(userLocale);

            // `Configuration.setLocale` exists from API 24 (N). The `updateResourcesLocale` call
            // below runs on every version.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localizedContext(context, userLocale);
            }
            updateResourcesLocale(context, userLocale);
        }
    }

    /**
     * Writes the deprecated `locale` field and pushes the configuration through
     * `updateConfiguration`, then returns the same context it was given.
     */
    private static Context updateResourcesLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
