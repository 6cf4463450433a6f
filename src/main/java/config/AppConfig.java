/*
 * Holds app-wide constants and mutable static fields that one screen sets before starting another,
 * which reads them on arrival. The statics last only as long as the process, so a screen recreated
 * after the process dies finds their initial values.
 */
package config;

import android.text.Html;

import java.util.ArrayList;

/** App-wide settings and the values screens hand to each other. */
public class AppConfig {

    /** WeChat open-platform app id. */
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String BASE_URL = "http://localhost/";

    /** When set, the main screen does not read its tab extras (haskewen, hasbiji). */
    public static boolean ignoreTabExtras = false;

    /** Fetch word media from the media host (true) or from the local cache/proxy (false). */
    public static boolean useRemote = false;
    public static boolean useRemoteAudio = false;

    /** Games load their words with the book's words call (true) or the games' own call. */
    public static boolean useBookApi = false;

    /** Prefixes of cached media file names (cache dir + prefix + "_" + file name). */
    public static String appName = "";
    public static String unitId = "";

    /** The word list a list screen hands to the screen it starts, as JSON; never null. */
    public static String wordsJson = "";
    public static String wordCountText = "";
    /** The unit whose words the list screen shows; the spelling screen heads its results with it. */
    public static String unitName = "";
    public static String exerciseCount = "";

    /** The questions of the test the exercise screen shows, and the id of that test (its unit's id). */
    public static ArrayList questions;
    public static String testId;

    /** A note's stored text (HTML) as display text. */
    public static CharSequence formatData(String data) {
        // Null text becomes an empty string, so the result is never null; this form of fromHtml
        // needs API 24 or later.
        return Html.fromHtml(data == null ? "" : data, Html.FROM_HTML_MODE_LEGACY);
    }
}
