/*
 * Html.fromHtml with a flags argument exists from API level 24, so this needs a minimum SDK of 24.
 */
package res;

import android.text.Html;
import android.text.Spanned;

/** Text with HTML markup (notes, key-word fields) as styled text. */
public class HtmlUtil {
	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}
}
