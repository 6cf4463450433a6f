/*
 * Plain bean for one match-game card. answer holds the paired card's text, so a pair can be
 * checked by comparing one card's answer with the other's text. visible and selected start false
 * and correct starts null, so a new card is hidden, unselected and unjudged.
 */
package model;

/** One card of the match game: its text, the text of the card it pairs with, and its state. */
public class WordCard {
    private String text;
    private String answer;
    /** "0" English, "1" Chinese. */
    private String side;
    private boolean visible;
    private boolean selected;
    /** Null until the pair is judged. */
    private Boolean correct;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }
}
