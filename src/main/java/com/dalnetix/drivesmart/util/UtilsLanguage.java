/*
 * Manages the app's language and country. It reads the supported codes from string-array resources
 * and maps them to display-name string ids. It picks a locale at startup and switches the process
 * default Locale and resource configuration when the user chooses another. initDefaultLanguage and
 * setUserCountry both end in setUserLanguage, which calls setAppLanguage. When the language really
 * changes, setUserLanguage saves it and, for a profile with a user id, resyncs account, badges and
 * experience points. Codes are either two letters ("es") or language_COUNTRY ("es_ES").
 */
package com.dalnetix.drivesmart.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;
import com.dalnetix.drivesmart.webservices.WebServicesUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UtilsLanguage implements Constants{

    private static final String TAG = UtilsLanguage.class.getSimpleName();

    /**
     * Caches filled from resources on first use and kept for the life of the process; each id list
     * lines up index for index with its code array.
     */
    private static String[] languageCodes = null;
    private static List<Integer> languageIds = null;

    private static String[] countriesCodes = null;
    private static List<Integer> countriesIds = null;

    //Countries listener
    private static List<CountryChangeListener> _listeners;
    /**
     * The listener list is created on first add; nulls are ignored, and a listener added twice is
     * notified twice.
     */
    public static void addCountryChangeListener(CountryChangeListener l) {
        if(l != null) {
            if(_listeners == null) {
                _listeners = new ArrayList<CountryChangeListener>();
            }
            _listeners.add(l);
        }
    }
    public static void removeListener(CountryChangeListener l) {
        if(l != null && _listeners != null) {
            _listeners.remove(l);
        }
    }
    /**
     * Listeners run synchronously on the caller's thread, in the order they were added.
     */
    private static void notifyCountryChanged(String counCode) {
        if (_listeners == null) {
            return;
        }
        for (CountryChangeListener l : _listeners) {
            l.onCountryChanged(counCode);
        }
    }
    public static interface CountryChangeListener {
        void onCountryChanged(String counCode);
    }
    /**
     * The country is saved and the locale reapplied before listeners are told, so they already see
     * the new locale.
     */
    public static void setCountry(String counCode){
        setUserCountry(counCode);
        notifyCountryChanged(counCode);
    }


    /**
     * Builds a resource name per language and looks up its string id. Codes longer than two
     * characters are used whole ("pt_BR" → "language_pt_BR"); two-letter codes go through Locale.
     * getIdentifier yields 0 for a name with no resource, and that 0 is stored.
     */
    public static List<Integer> getLanguagesIds(){
        if(languageIds==null){
            languageIds=new ArrayList<Integer>();
            String idString = "language_";
            String packageName = Application.getContext().getPackageName();
            for (String code : getLanguagesCodes()) {
                String lang;
                if(code.length()>2) {
                    lang = code;
                }else{
                    Locale loc = getLocaleByCode(code);
                    lang = getLanguageCode(loc).substring(0, 2);
                }
                int id = Application.getContext().getResources().getIdentifier(idString + lang, "string", packageName);
                languageIds.add(id);
            }
        }
        return languageIds;
    }
    public static String[] getLanguagesCodes() {
        if(languageCodes ==null){
            languageCodes = Application.getContext().getResources().getStringArray(R.array.languages);
        }
        return languageCodes;
    }

    public static List<Integer> getCountriesIds(){
        if(countriesIds ==null){
            countriesIds=new ArrayList<Integer>();
            String idString = "country_";
            String packageName = Application.getContext().getPackageName();
            for (String code : getCountriesCodes()) {
                // Country codes are lowercased for the resource name, e.g. "ES" → "country_es".
                int id = Application.getContext().getResources().getIdentifier(idString + code.toLowerCase(), "string", packageName);
                countriesIds.add(id);
            }
        }
        return countriesIds;
    }

    public static String[] getCountriesCodes() {
        if(countriesCodes ==null){
            countriesCodes = Application.getContext().getResources().getStringArray(R.array.countries);
        }
        return countriesCodes;
    }

    /**
     * If there is no stored country and the country list is not empty, it adopts the mobile
     * network's country when not roaming and listed. Stored language plus country are then applied
     * as "ll_CC", and a stored language alone is applied as is. Otherwise the current locale's
     * language is saved if it is listed, else the first listed language, with any stored country
     * appended.
     */
    public static void initDefaultLanguage(){
        UserProfile user = Persistence.getUserProfile();
        if ((user ==null || user.getCountry()==null) && isMultiCountry()) {
            TelephonyManager tel = (TelephonyManager) Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getNetworkCountryIso gives a lowercase code, which isValidCountry matches ignoring
            // case.
            String countryCode = tel.getNetworkCountryIso();
            if(countryCode!=null && !tel.isNetworkRoaming() && isValidCountry(countryCode)) {
                Persistence.saveUserCountry(countryCode);
                user = Persistence.getUserProfile();
                user.setCountry(countryCode);
            }
        }
        if (user != null && user.getLanguage() != null && user.getCountry()!=null) {
            setAppLanguage(user.getLanguage().substring(0,2)+"_"+user.getCountry());
        } else if(user != null && user.getLanguage() != null){
            setAppLanguage(user.getLanguage());
        } else {
            String langCode = UtilsLanguage.getCurrentLanguageCountryCode();
            // isValidLanguage compares whole list entries, so only two-letter entries can match
            // here.
            if (isValidLanguage(langCode.substring(0,2))) {

                if(user.getCountry()!=null) {
                    UtilsLanguage.setUserLanguage(langCode.substring(0, 2)+"_"+user.getCountry());
                }else{
                    UtilsLanguage.setUserLanguage(langCode.substring(0, 2));
                }
            } else {
                if(user.getCountry()!=null) {
                    UtilsLanguage.setUserLanguage(getLanguagesCodes()[0]+"_"+user.getCountry());
                }else{
                    UtilsLanguage.setUserLanguage(getLanguagesCodes()[0]);
                }
            }
        }
    }

    /**
     * Returns true only when code is non-null and differs, ignoring case, from the current default
     * language. Because that value holds only the language, any code with a country part counts as
     * a change. It updates both the default Locale and the resources configuration, then stores
     * the code.
     */
    @SuppressLint("DefaultLocale")
    public static boolean setAppLanguage(String code) {
        Log.d(TAG, "setAppLanguage, code:" + code);
        String currentCode = getCurrentLanguageCode();

        Log.d(TAG, "setAppLanguage, old:" + currentCode);

        boolean changed = false;

        if (code != null && !currentCode.equalsIgnoreCase(code)) {
            Locale.setDefault(getLocaleByCode(code));

            Resources res = Application.getContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = getLocaleByCode(code);

            res.updateConfiguration(conf, dm);
            Persistence.setAppLocale(code);
            changed = true;

            Log.d(TAG, "setAppLanguage, new:" + code);
        }
        return changed;
    }

    /**
     * Expects "ll" or "ll_CC": two characters give a language-only Locale; otherwise characters
     * 0–1 are the language and 3–4 the country, so "es_ES" gives Locale("es","ES"); other lengths
     * below five throw from substring.
     */
    public static Locale getLocaleByCode(String code){
        Locale locale;
        if(code.length()==2) {
            locale = new Locale(code);
        }else{
            String lang = code.substring(0, 2);
            String coun = code.substring(3, 5);
            locale = new Locale(lang, coun);
        }
        return locale;
    }

    @SuppressLint("DefaultLocale")
    public static void setUserLanguage(String code) {
        setUserLanguage(code, null, null);
    }
    /**
     * Stores the country, then reapplies the current language with it, e.g. "es" and "MX" →
     * "es_MX".
     */
    public static void setUserCountry(String counCode) {
        UserProfile user = Persistence.getUserProfile();
        user.setCountry(counCode);
        Persistence.saveUserCountry(counCode);
        setUserLanguage(getCurrentLanguageCode()+"_"+counCode);
    }

    @SuppressLint("DefaultLocale")
    public static void setUserLanguage(String code, final Context context, final ChangeLanguageCallback callback) {
        if(setAppLanguage(code)) {
            UserProfile user = Persistence.getUserProfile();
            String codeLang=code.substring(0, 2);
            if(!codeLang.equals(user.getLanguage())) {
                Persistence.saveUserLanguage(codeLang);
                user.setLanguage(codeLang);

                if (user.getUserId()!=null) {
                    WebServicesUtil.showConnectingDialog(context, R.string.message_connecting_connecting);
                    Persistence.deleteAllTripsExperiencePoints();
                    WebServices.updateAccount(user, null);
                    Persistence.deleteAllBadges();
                    UtilsBadges.checkUpdates();

                    WebServices.getUserExperience(new WebServiceRequest.WebServicesCallback() {
                        @Override
                        public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] xml, JSONObject JSON) {
                            // Points are stored only on success; the callback still reports true
                            // and the dialog is hidden either way.
                            if (error == WebServices.ServiceError.ServiceErrorNone) {
                                UserPoints userPoints = UtilsJSON.getUserPointsFromJSON(JSON);
                                UserProfile user = Persistence.getUserProfile();
                                user.setUserPoints(userPoints);
                                Persistence.saveUserProfile(user);
                            }
                            if(callback!=null){
                                callback.callback(true);
                            }
                            WebServicesUtil.hideConnectingDialog();
                        }
                    });
                }else{
                    if(callback!=null){
                        callback.callback(true);
                    }
                }
            }else if(callback!=null){
                callback.callback(true);
            }
        }else if(callback!=null){
            callback.callback(false);
        }
    }

    /**
     * Gives "es_ES" when a country list is configured, otherwise just "es".
     */
    public static String getCurrentLanguageCountryCode(){
        String code;
        if(UtilsLanguage.isMultiCountry()) {
            code = getCurrentLanguageCode()+"_"+getCurrentCountryCode();
        }else {
            code = getCurrentLanguageCode();
        }
        return code;
    }
    public static String getCurrentLanguageCode(){
        return getLanguageCode(Locale.getDefault());
    }
    public static String getCurrentCountryCode(){
        return getCountryCode(Locale.getDefault());
    }
    public static String getLanguageCode(Locale locale){
        return locale.getLanguage();
    }
    public static String getCountryCode(Locale locale){
        return locale.getCountry();
    }

    /**
     * With a country, an exact "ll_CC" entry is needed; without one, an entry whose first two
     * letters equal the language matches. Falls back to 0, the first entry, on no match or any
     * exception.
     */
    public static int getCurrentLanguageIndex(){
        try {
            String code = getCurrentLanguageCode();
            String country = getCurrentCountryCode();
            if (country != null && !country.isEmpty()) {
                code+="_"+country;
            }
            for (int i = 0; i < getLanguagesCodes().length; i++) {
                String lang = getLanguagesCodes()[i];
                if ((country.isEmpty() && lang.substring(0, 2).equalsIgnoreCase(code)) || lang.equalsIgnoreCase(code)) {
                    return i;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Returns 0 both for the first entry and when the country is absent.
     */
    public static int getCurrentCountryIndex(){
        String code = getCurrentCountryCode();
        int i=0;
        for(i=0; i< getCountriesCodes().length; i++){
            String lang = getCountriesCodes()[i];
            if(lang.equalsIgnoreCase(code)){
                return i;
            }
        }
        return 0;
    }

    private static boolean isValidLanguage(String code) {
        for (String lang : getLanguagesCodes()) {
            if (lang.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidCountry(String code) {
        for (String country : getCountriesCodes()) {
            if (country.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a language containing "el", NFD splits the uppercased letters into base letters plus
     * combining marks. The regex then drops everything but letters, whitespace, digits and the
     * listed punctuation, which strips the accents. Other languages get a plain locale-aware
     * uppercase.
     */
    public static String toUpperCase(String string, Locale locale){
        if(locale.getLanguage().contains("el")){ //Greek
            string =
                    Normalizer
                            .normalize(string.toUpperCase(locale), Normalizer.Form.NFD)
                            .replaceAll("[[^\\p{L}]&&[^\\p{Space}]&&[^\\p{Digit}]&&[^.,;:/\u00A1!\u00BF?$%&]]", "");
        }else{
            string=string.toUpperCase(locale);
        }
        return string;
    }

    public static interface ChangeLanguageCallback {
        public void callback(boolean success);
    }

    public static interface ChangeCountryCallback {
        public void callback(boolean success);
    }

    /**
     * True when the countries array has any entry; it reads the array on every call rather than
     * using the cache.
     */
    public static boolean isMultiCountry(){
        return Application.getContext().getResources().getStringArray(R.array.countries).length>0;
    }


    /**
     * Each digit is replaced by the table entry at its value, so '7' (code 55, minus 48) picks
     * index 7. Digits whose code point lies in 1536–1760 are copied unchanged, as are all
     * non-digits.
     */
    public static String latinToArabic(String str) {
        char[] arabicChars = { '\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665', '\u0666', '\u0667', '\u0668', '\u0669' };
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i ++) {
            if (Character.isDigit(str.charAt(i))) {
                int c = str.codePointAt(i);
                if (c >= 1536 && c <= 1760) {
                    builder.append(str.charAt(i));
                } else {
                    builder.append(arabicChars[str.charAt(i) - 48]);
                }
            } else {
                builder.append(str.charAt(i));
            }
        }
        return builder.toString();
    }
}
