/*
 * Runs a word-matching game: words fetched over the network come back through the main-thread
 * handler, get filtered, and become shuffled English and Chinese cards in a grid. The handler
 * hands the word list to setupGame, which picks random words, builds two cards per word and
 * installs a fresh GameCardAdapter. The adapter's click listener shares pendingIndex,
 * selectedPositions and noMismatch with the activity. The first tap stores a pending card, the
 * second compares the pair, and a delayed callback then hides or resets both. Refresh reruns
 * setupGame on the same list.
 */
package com.brineria.xgnyydc.game;

import ui.ActivityNavigator;

import databinding.ActivityGameBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter.BaseListAdapter;

import com.brineria.xgnyydc.BaseActivity;
import com.brineria.xgnyydc.http.AsyncHttpPost;
import com.brineria.xgnyydc.util.ActivityUtil;
import com.brineria.xgnyydc.util.AppPrefs;
import com.brineria.xgnyydc.word.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import model.WordCard;

import org.json.JSONArray;

import res.ButtonDrawableRes;
import res.IconRes;
import res.LayoutRes;
import res.ResId;

import toast.ToastUtil;
import config.AppConfig;

public class GameLianActivity extends BaseActivity
{
	// 游戏单词
	public ArrayList wordList;
	public String bookId;
	public String unitId;
	// 本局是否没有配错
	public Boolean noMismatch;
	// 已选项目的位置
	public ArrayList selectedPositions;
	// 待处理的项目的位置
	public int pendingIndex = -1;

	public GridView gridView;

	public TextView titleView;
	public LinearLayout backButton;
	public LinearLayout rootLayout;
	public Button refreshButton;

    public ActivityGameBinding binding;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stops before using any view or starting the request when isPrepared reports false.
		if(!isPrepared()){
			return;
		}
		titleView.setText("单词连连看");
		Intent intent = getIntent();
		bookId = intent.getStringExtra("book_id");
		unitId = intent.getStringExtra("unit_id");
		String unitName = intent.getStringExtra("unit_name");
		if (unitName != null && !unitName.equals("")) {
			titleView.setText(unitName);
		}

		// Either request answers through handler, which accepts a Word list (what 3) or a JSON
		// array (what 154) and shows a toast for anything else.
		if (AppConfig.useBookApi) {
			AsyncHttpPost.getInstance(handler).words(AppPrefs.getUserId(this), bookId, unitId);
		} else {
			AsyncHttpPost.getInstance(handler).gamewords(unitId);
		}
		// Math.random() is in [0,1), so this is 1 to 10; for example 0.37 gives 3.7 + 1, truncated
		// to 4, which selects bg4.
		int randomOrder = (int) ((Math.random() * 10) + 1);
		if (randomOrder == 0 || randomOrder == 11 || randomOrder == 1)
		{
			rootLayout.setBackgroundResource(IconRes.bg1);
		}
		else if (randomOrder == 2)
		{
			rootLayout.setBackgroundResource(IconRes.bg2);
		}
		else if (randomOrder == 3)
		{
			rootLayout.setBackgroundResource(IconRes.bg3);
		}
		else if (randomOrder == 4)
		{
			rootLayout.setBackgroundResource(IconRes.bg4);
		}
		else if (randomOrder == 5)
		{
			rootLayout.setBackgroundResource(IconRes.bg5);
		}
		else if (randomOrder == 6)
		{
			rootLayout.setBackgroundResource(IconRes.bg6);
		}
		else if (randomOrder == 7)
		{
			rootLayout.setBackgroundResource(IconRes.bg7);
		}
		else if (randomOrder == 8)
		{
			rootLayout.setBackgroundResource(IconRes.bg8);
		}
		else if (randomOrder == 9)
		{
			rootLayout.setBackgroundResource(IconRes.bg9);
		}
		else if (randomOrder == 10)
		{
			rootLayout.setBackgroundResource(IconRes.bg10);
		}
	}

	@Override
	public void bindListeners()
	{
		super.bindListeners();
		refreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the pending card lets the next tap start a pair. setupGame then reshuffles
				// the same words into a new adapter, so delayed callbacks from the old board do nothing.
				pendingIndex = -1;
				// If no word list has arrived yet, wordList is null and setupGame shows its toast
				// and finishes the activity.
				setupGame(wordList);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

    @Override
    public void initAdBanner() {
        super.initAdBanner();
        ActivityNavigator.setStatusBar(this, binding.content.adContainer);
    }

    @Override
	public void initViews()
	{
		super.initViews();
        // The fields used by the rest of the class are assigned from this binding.
        this.binding = ActivityGameBinding.inflate(getLayoutInflater());
		setContentView(this.binding.getRoot());
		titleView = this.binding.content.titleView;
		rootLayout = this.binding.rootLayout;
		refreshButton = this.binding.refreshButton;
		backButton = this.binding.content.backButton;
		gridView = this.binding.gridView;
	}

	/**
	 * Builds one board: two cards per chosen word, shuffled, with selection state reset, in a new
	 * adapter.
	 */
	public final void setupGame(ArrayList<Word> words)
	{
		noMismatch = true;
		ArrayList indices = new ArrayList();
		// With fewer than 3 words, indices stays empty, so the size check below skips building the
		// board.
		if (words == null || words.size() < 3)
		{
            ToastUtil.show("单词太少，不能完成游戏！");
            this.finish();
		}
		else if (words.size() > 8)
		{
			// Nine or more words give 8 pairs, so 16 cards.
			indices = pickRandomIndices(8, words.size());
		}
		else
		{
			// Three to eight words give size minus 2 pairs; for example 5 words give 3 pairs and 6
			// cards.
			indices = pickRandomIndices(words.size() - 2, words.size());
		}
		if (indices.size() > 0)
		{
			List<WordCard> cards = new ArrayList<>();
			for (int i = 0; i < indices.size(); i++)
			{
				// The Chinese text is cleaned of markup in the Word object itself, so the list
				// keeps the cleaned text for later rounds.
				words.get((Integer) indices.get(i)).setZh(words.get((Integer) indices.get(i)).getZh().replaceAll("<br>", "").replaceAll("#", "").replaceAll("<i>", "").replaceAll("</i>", ""));
				WordCard enCard = new WordCard();
				enCard.setText(words.get((Integer) indices.get(i)).getEn());
				// Each card's answer is the other card's text, so a pair matches whichever card is
				// tapped first.
				enCard.setAnswer(words.get((Integer) indices.get(i)).getZh());
				enCard.setSide("0");
				enCard.setVisible(true);
				enCard.setSelected(false);
				enCard.setCorrect(null);
				WordCard zhCard = new WordCard();
				zhCard.setText(words.get((Integer) indices.get(i)).getZh());
				zhCard.setAnswer(words.get((Integer) indices.get(i)).getEn());
				zhCard.setSide("1");
				zhCard.setVisible(true);
				zhCard.setSelected(false);
				zhCard.setCorrect(null);
				cards.add(enCard);
				cards.add(zhCard);
			}
			Collections.shuffle(cards);
			// A fresh selection list and adapter per board stop stale taps or callbacks from
			// mixing with the new cards.
			selectedPositions = new ArrayList();
			GameCardAdapter adapter = new GameCardAdapter(this, (ArrayList) cards);
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * Bound to the main looper so the game can be built on the UI thread from the network result.
	 */
	public Handler handler = new Handler(Looper.getMainLooper())
    {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg != null)
			{
				switch (msg.what)
				{
					case 3:
					{
						ArrayList<Word> words = (ArrayList<Word>) msg.obj;
						if (words != null && words.size() > 0)
						{
							wordList = new ArrayList<Word>();
							for (int i = 0; i < words.size(); i++)
							{
								// Words whose Chinese text contains either marker string are
								// dropped; if none remain, setupGame ends the activity.
								if(!words.get(i).getZh().contains("男名") && !words.get(i).getZh().contains("女名"))
									wordList.add(words.get(i));
							}
							setupGame(wordList);
						}
						break;
					}
					case 154: {
						JSONArray array = (JSONArray) msg.obj;
						if (array != null) {
							wordList = new ArrayList<Word>();
							// Each element is an array of id, English, Chinese; missing entries
							// default to 0 or an empty string.
							for (int i = 0; i < array.length(); i++) {
								JSONArray item = array.optJSONArray(i);
								int wordId = item.optInt(0, 0);
								String en = item.optString(1, "");
								String zh = item.optString(2, "");
								if(!zh.contains("男名") && !zh.contains("女名")) {
										Word word = new Word();
										word.setBook_id(bookId);
										word.setUnit_id(unitId);
										word.setWord_id(String.valueOf(wordId));
										word.setEn(en);
										// The '|' separator is shown as a full-width semicolon in
										// the Chinese text.
										word.setZh(zh.replace("|", "；"));
										wordList.add(word);
								}
							}
							setupGame(wordList);
						}
						break;
					}
					default:
					{
                        ToastUtil.show("未获取到单词！");
						break;
					}
				}
			}
		}
	};

	/**
	 * Loops until count distinct indices in [0, bound) exist; count must not exceed bound, which
	 * setupGame keeps by asking for 8 of more than 8 or for size minus 2.
	 */
	public final ArrayList pickRandomIndices(int count, int bound)
	{
		ArrayList indices = new ArrayList();
		while (indices.size() < count)
		{
			addUniqueRandom(bound, indices);
		}
		return indices;
	}

	public final void addUniqueRandom(int maxValueExclusive, ArrayList accumulator)
	{
		boolean duplicate = false;
		// A duplicate draw is discarded, so each call adds at most one value and the caller must
		// loop.
		int candidate = new Random().nextInt(maxValueExclusive);
		for (int i = 0; i < accumulator.size(); i++)
		{
			if (((Integer) accumulator.get(i)).intValue() == candidate)
			{
				duplicate = true;
			}
		}
		if (!duplicate)
		{
			accumulator.add(candidate);
		}
	}

	// 自定义适配器类：负责管理和绑定 GridView 中的词卡数据
	public class GameCardAdapter extends BaseListAdapter {

		public GameCardAdapter(Context context, ArrayList cards) {
			super(context, cards);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder itemViewHolder = null;
			final View view;
			// Cells are recycled: a new view stores its holder in its tag, and a reused view reads
			// it back.
			if (convertView == null) {
				view = inflater.inflate(LayoutRes.itemLayout, parent,
						false);
				TextView textView = (TextView) view
						.findViewById(ResId.itemText);
				itemViewHolder = new ItemViewHolder(textView);
				view.setTag(itemViewHolder);
			} else {
				view = convertView;
				itemViewHolder = (ItemViewHolder) view.getTag();
			}

			final WordCard card = (WordCard) items.get(position);
			itemViewHolder.label.setText(card.getText());
			// INVISIBLE keeps the cell's space, so matched cards leave gaps and the other
			// positions do not shift.
			if (card.isVisible()) {
				itemViewHolder.label.setVisibility(View.VISIBLE);

				if (card.isSelected()) {
					// The selected look is set first and replaced by the correct or wrong look
					// once the pair has been judged.
					itemViewHolder.label
							.setBackgroundResource(ButtonDrawableRes.btnSelected);
					if (card.getCorrect() != null) {
						if (card.getCorrect()) {
							itemViewHolder.label
									.setBackgroundResource(ButtonDrawableRes.btnCorrect);
						} else {
							itemViewHolder.label
									.setBackgroundResource(ButtonDrawableRes.btnWrong);
						}
					}
				} else {
					itemViewHolder.label
							.setBackgroundResource(ButtonDrawableRes.btnNormal);
				}
			} else {
				itemViewHolder.label.setVisibility(View.INVISIBLE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an already selected card, or tapping while two cards await their
					// delayed reset, does nothing.
					if (card.isSelected()) {
						return;
					}

					if (selectedPositions.size() == 2) {
						return;
					}

					selectedPositions.add(position);
					card.setSelected(true);

					// First card of a pair: it is only remembered and highlighted.
					if (pendingIndex == -1) {
						pendingIndex = position;
						notifyDataSetChanged();
					} else {
						WordCard previousCard = (WordCard) items
								.get(pendingIndex);
						// For example, an English card "apple" followed by the Chinese card whose
						// answer is "apple" matches; two cards from the same side compare English
						// with Chinese and fail.
						if (previousCard.getText().equals(card.getAnswer())) {
							((WordCard) items.get(pendingIndex))
									.setCorrect(true);
							card.setCorrect(true);

							notifyDataSetChanged();

							onPairMatched();

							// Both cards show as correct for 2 seconds before hiding;
							// selectedPositions still holds two, so taps are blocked meanwhile.
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
                                    if (!ActivityUtil.isActivityValid(GameLianActivity.this)) return;
									// A callback left over from a board that refresh replaced
									// does nothing.
									if (gridView.getAdapter() != GameCardAdapter.this) return;
									// pendingIndex must still name a real card; it is -1 if the
									// state was reset before this callback ran.
									if (pendingIndex < items.size()
											&& pendingIndex != -1) {
										((WordCard) items.get(pendingIndex)).setVisible(false);
										card.setVisible(false);
										notifyDataSetChanged();

										pendingIndex = -1;
										selectedPositions.clear();

										// The win message appears only if every pair on this board
										// was matched with no wrong attempt; any card still
										// visible ends the check.
										if (noMismatch) {
											for (int i = 0; i < items.size(); i++) {
												if (((WordCard) items.get(i)).isVisible()) {
													return;
												}
											}
											onGameComplete();
										}
									}
								}
							}, 2000);
						} else {
							((WordCard) items.get(pendingIndex))
									.setCorrect(false);
							card.setCorrect(false);

							notifyDataSetChanged();
							onPairMismatched();

							// One wrong pair turns off the win message for this board until
							// setupGame resets the flag.
							noMismatch = false;

							Handler mHandler = new Handler();
							// After 1 second both cards lose their wrong mark and selection, so
							// they can be tapped again.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
                                    if (!ActivityUtil.isActivityValid(GameLianActivity.this)) return;
									if (gridView.getAdapter() != GameCardAdapter.this) return;
									if (pendingIndex < items.size()
											&& pendingIndex != -1) {
										((WordCard) items.get(pendingIndex))
												.setCorrect(null);
										card.setCorrect(null);
										((WordCard) items.get(pendingIndex))
												.setSelected(false);
										card.setSelected(false);
										pendingIndex = -1;
										selectedPositions.clear();

										notifyDataSetChanged();
									}
								}
							}, 1000);
						}
					}
				}
			});

			return view;
		}
	}

	/** A pair was matched: the right sound. */
	public void onPairMatched() {
		playRightAudio();
	}

	/** A pair did not match: the wrong sound. */
	public void onPairMismatched() {
		playErrorAudio();
	}

	/** The board was cleared without a mismatch: the win. */
	public void onGameComplete() {
		playRightAudio();
		ToastUtil.showLong("恭喜你，全部配对正确！");
	}

	/**
	 * Caches the label of a recycled grid cell so getView does not search for it again.
	 */
	public static class ItemViewHolder {
		public TextView label;

		public ItemViewHolder(TextView label) {
			super();
			this.label = label;
		}

	}
}
