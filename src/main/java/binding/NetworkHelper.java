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

/** View binding of layout/activity_kewen_list4.xml (KewenList4Activity), despite its name. */
public final class NetworkHelper {
	private final View rootView;
	public final TitleBarBinding titleBar;
	public final ExpandableListView groupListView;
	public final Button playButton, translateButton, closeButton, restoreButton, modeButton;
	public final TextView timeText, modeText, sentenceText;
	public final ImageView playPauseIcon, playRecordButton, lowScoreIcon, hintIcon, translationIcon, scoreBadge, progressIcon, scoreIcon;
	public final LinearLayout sentenceLayout, resultLayout, autoPlayLayout;

	private NetworkHelper(View rootView) {
		this.rootView = rootView;
		titleBar = TitleBarBinding.bind(rootView.findViewById(R.id.title_bar));
		groupListView = rootView.findViewById(R.id.groupListView);
		playButton = rootView.findViewById(R.id.playButton);
		translateButton = rootView.findViewById(R.id.translateButton);
		closeButton = rootView.findViewById(R.id.closeButton);
		restoreButton = rootView.findViewById(R.id.restoreButton);
		modeButton = rootView.findViewById(R.id.modeButton);
		timeText = rootView.findViewById(R.id.timeText);
		modeText = rootView.findViewById(R.id.modeText);
		sentenceText = rootView.findViewById(R.id.sentenceText);
		playPauseIcon = rootView.findViewById(R.id.playPauseIcon);
		playRecordButton = rootView.findViewById(R.id.playRecordButton);
		lowScoreIcon = rootView.findViewById(R.id.lowScoreIcon);
		hintIcon = rootView.findViewById(R.id.hintIcon);
		translationIcon = rootView.findViewById(R.id.translationIcon);
		scoreBadge = rootView.findViewById(R.id.scoreBadge);
		progressIcon = rootView.findViewById(R.id.progressIcon);
		scoreIcon = rootView.findViewById(R.id.scoreIcon);
		sentenceLayout = rootView.findViewById(R.id.sentenceLayout);
		resultLayout = rootView.findViewById(R.id.resultLayout);
		autoPlayLayout = rootView.findViewById(R.id.autoPlayLayout);
	}

	public static NetworkHelper inflate(LayoutInflater inflater) {
		return new NetworkHelper(inflater.inflate(R.layout.activity_kewen_list4, null, false));
	}

	public View getRoot() {
		return rootView;
	}
}
