/*
 * Holds one score value, read with getScore once the reply has filled it.
 */
package lib.base.core.audio;

/**
 * Pronunciation score of one recording (0-100), as AsyncHttpPost.audioscore delivers it.
 */
public class ScoreResult {
	private double score;

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
