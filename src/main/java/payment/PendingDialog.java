/*
 * Reads the order array by position with defaults, so a short array gives an empty number, amount
 * 0 or empty time instead of an exception. For example, an amount of 1990 shows as ￥19.90.
 */
package payment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;

import java.util.Locale;

/**
 * Shows the user's unpaid order for this book (payorder reply 9: order number, Alipay order
 * string, amount in fen, time placed). "继续支付" hands the order back to the page's order
 * handler as a new-order reply (110), so it is paid like a fresh one; the order number stays
 * here for the list-mode activation.
 */
public class PendingDialog extends AlertDialog {
    private final String orderNo;

    public PendingDialog(Context context, final JSONArray order, final Handler orderHandler) {
        super(context);
        orderNo = order.optString(0, "");
        setTitle("您有一笔未完成的订单");
        setMessage(String.format(Locale.getDefault(), "订单号：%s\n金额：￥%.2f\n下单时间：%s",
                orderNo, order.optInt(2, 0) / 100.0, order.optString(3, "")));
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dialog.dismiss());
        // Sends the same JSONArray as the message object, so the handler's 110 branch receives it
        // in this positional layout.
        setButton(BUTTON_POSITIVE, "继续支付", (dialog, which) -> orderHandler.obtainMessage(110, order).sendToTarget());
    }

    public String getOrderNo() {
        return orderNo;
    }
}
