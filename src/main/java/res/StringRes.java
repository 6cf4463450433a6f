/*
 * Aliases of R.string ids; pass them to getString or setText(int), since each value is an id, not
 * the text.
 */
package res;

import com.brineria.xgnyydc.R;

/** String ids. */
public class StringRes {
    public static final int app_name = R.string.app_name;
    public static final int customerEmail = R.string.customer_email;
    public static final int okText = R.string.ok_text;
    public static final int pageKey = R.string.page_key;
    public static final int payResultFailed = R.string.pay_result_failed;
    public static final int payResultSuccess = R.string.pay_result_success;
}
