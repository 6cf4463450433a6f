/*
 * Plain bean with title and data strings; data is HTML text suited to HtmlUtil.fromHtml.
 */
package model;

/** One note of a unit: its title and its text (HTML). */
public class NoteItem {
	private String title;
	private String data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
