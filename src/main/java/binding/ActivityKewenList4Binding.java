package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.xgnyydc.R;

import databinding.TitleBarBinding;

/** View binding of layout/activity_kewen_list4.xml (KewenList4Activity). */
public final class ActivityKewenList4Binding {
	private final View rootView;
	public final TitleBarBinding titleBar;
	public final ExpandableListView groupListView;
	public final Button playButton, translateButton, closeButton, restoreButton, modeButton;
	public final TextView timeText, modeText, sentenceText;
	public final ImageView playPauseIcon, playRecordButton, lowScoreIcon, hintIcon, translationIcon, scoreBadge, progressIcon, scoreIcon;
	public final LinearLayout sentenceLayout, resultLayout, autoPlayLayout;

	private ActivityKewenList4Binding(View rootView) {
		this.rootView = rootView;
		titleBar = TitleBarBinding.bind(rootView.findViewById(R.id.title_bar));
		groupListView = rootView.findViewById(R.id.group_list_view);
		playButton = rootView.findViewById(R.id.play_button);
		translateButton = rootView.findViewById(R.id.translate_button);
		closeButton = rootView.findViewById(R.id.close_button);
		restoreButton = rootView.findViewById(R.id.restore_button);
		modeButton = rootView.findViewById(R.id.mode_button);
		timeText = rootView.findViewById(R.id.time_text);
		modeText = rootView.findViewById(R.id.mode_text);
		sentenceText = rootView.findViewById(R.id.sentence_text);
		playPauseIcon = rootView.findViewById(R.id.play_pause_icon);
		playRecordButton = rootView.findViewById(R.id.play_record_button);
		lowScoreIcon = rootView.findViewById(R.id.low_score_icon);
		hintIcon = rootView.findViewById(R.id.hint_icon);
		translationIcon = rootView.findViewById(R.id.translation_icon);
		scoreBadge = rootView.findViewById(R.id.score_badge);
		progressIcon = rootView.findViewById(R.id.progress_icon);
		scoreIcon = rootView.findViewById(R.id.score_icon);
		sentenceLayout = rootView.findViewById(R.id.sentence_layout);
		resultLayout = rootView.findViewById(R.id.result_layout);
		autoPlayLayout = rootView.findViewById(R.id.auto_play_layout);
	}

	public static ActivityKewenList4Binding inflate(LayoutInflater inflater) {
		return new ActivityKewenList4Binding(inflater.inflate(R.layout.activity_kewen_list4, null, false));
	}

	public View getRoot() {
		return rootView;
	}
}
