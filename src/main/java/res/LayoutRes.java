/*
 * Aliases of R.layout ids, for LayoutInflater.inflate or setContentView. Some names differ from
 * their files, so search by both: wordListItem is word_list2_item, adPage is ad_page, itemOrder is
 * item_order and listItem is list_item.
 */
package res;

import com.brineria.xgnyydc.R;

/** Layout ids. */
public class LayoutRes {
    public static final int activity_app_market = R.layout.activity_app_market;
    public static final int adPage = R.layout.ad_page;
    public static final int bookItem = R.layout.book_item;
    public static final int dialog_qrcode = R.layout.dialog_qrcode;
    public static final int dialog_update = R.layout.dialog_update;
    public static final int item_app = R.layout.item_app;
    public static final int item_game_unit = R.layout.item_game_unit;
    public static final int item_note = R.layout.item_note;
    public static final int itemLayout = R.layout.item_layout;
    public static final int itemOrder = R.layout.item_order;
    public static final int itemTestHistory = R.layout.item_test_history;
    public static final int kewenChildItem = R.layout.kewen_child_item;
    public static final int kewenGroupItem = R.layout.kewen_group_item;
    public static final int kewenWordItem = R.layout.kewen_word_item;
    public static final int layoutWordItem = R.layout.layout_word_item;
    public static final int listItem = R.layout.list_item;
    public static final int payResult = R.layout.pay_result;
    public static final int typeItem = R.layout.type_item;
    public static final int wordListItem = R.layout.word_list2_item;
    public static final int wordResultItem = R.layout.word_result_item;
}
