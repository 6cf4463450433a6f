/*
 * Holds a unit's lesson text in two shapes. Callers fill the nested UnitGroup, SentenceItem and
 * WordItem classes through their setters, and the lesson rows read them back. Sentence, Extra,
 * Word and Source are beans that fastjson fills by property name when AsyncHttpPost.loadKewen
 * converts its reply. Source can also fetch its audio file into the app's files directory on a
 * background thread.
 */
package com.brineria.xgnyydc.kewen;

import com.brineria.xgnyydc.application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * A unit's lesson text. KewenList4Activity builds it from the sentancelist rows as sections
 * (UnitGroup), their sentences (SentenceItem) and each sentence's key words (WordItem). The older
 * screens read it as Sentence items with timed Word lines, from AsyncHttpPost.loadKewen.
 */
public class KewenData {
	private int bookId, unitId;
	private String unitName;
	/**
	 * A raw list: nothing here checks what it holds, so readers must cast its elements themselves.
	 */
	private ArrayList groups;

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setGroups(ArrayList groups) {
		this.groups = groups;
	}

	/** One section of the text, with its sentences. */
	public static class UnitGroup {
		private String number, page, title;
		private ArrayList sentences;

		public void setNumber(String number) {
			this.number = number;
		}

		public String getPage() {
			return page;
		}

		public void setPage(String page) {
			this.page = page;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Returns the list itself, so changes a caller makes to it show up in this group.
		 */
		public ArrayList getSentences() {
			return sentences;
		}

		public void setSentences(ArrayList sentences) {
			this.sentences = sentences;
		}

		/** One sentence row: its text, audio segment (seconds), translation, note and key words. */
		public static class SentenceItem {
			private String id, sentence, audioName, translation, note, groupNumber;
			private boolean wordMarked;
			private ArrayList<WordItem> words;
			/**
			 * These public fields are read and written directly, without accessors; startTime and
			 * endTime bound the sentence's segment in its audio.
			 */
			public String audioUrl;
			public double startTime, endTime;
			public boolean sentenceChanged, nextSentenceChanged;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getSentence() {
				return sentence;
			}

			public void setSentence(String sentence) {
				this.sentence = sentence;
			}

			/** The speech scorer compares English speech, so a sentence without a Latin letter is not scored. */
			public boolean isScorable() {
				// matches needs the whole text to match, and (?s) lets . cross line breaks. So
				// "你好\nHi" is scorable, while "你好。" and null are not.
				return sentence != null && sentence.matches("(?s).*[A-Za-z].*");
			}

			public String getAudioName() {
				return audioName;
			}

			public void setAudioName(String audioName) {
				this.audioName = audioName;
			}

			public String getTranslation() {
				return translation;
			}

			public void setTranslation(String translation) {
				this.translation = translation;
			}

			public void setWordMarked(boolean wordMarked) {
				this.wordMarked = wordMarked;
			}

			public void setGroupNumber(String groupNumber) {
				this.groupNumber = groupNumber;
			}

			public String getNote() {
				return note;
			}

			public void setNote(String note) {
				this.note = note;
			}

			public ArrayList<WordItem> getWords() {
				return words;
			}

			public void setWords(ArrayList<WordItem> words) {
				this.words = words;
			}

			/**
			 * A key word of a sentence. The parser fills it under the column names and the word row
			 * reads it under the label names; each getter returns the one column named beside it.
			 */
			public static class WordItem {
				private String id, bookId, unitId, unitNumber, sentenceId, type;
				private String headword, phonetic, phoneticAlt, explanation, audioFile, sampleText;
				private String extraInfo, extraNote, summary, reference, exerciseHtml, level;
				/**
				 * audioName and tag are open fields with no accessors, written and read directly.
				 */
				public String audioName, tag;

				public void setId(String id) {
					this.id = id;
				}

				public void setBookId(String bookId) {
					this.bookId = bookId;
				}

				public void setUnitId(String unitId) {
					this.unitId = unitId;
				}

				public void setUnitNumber(String unitNumber) {
					this.unitNumber = unitNumber;
				}

				public void setSentenceId(String sentenceId) {
					this.sentenceId = sentenceId;
				}

				public void setType(String type) {
					this.type = type;
				}

				public void setHeadword(String headword) {
					this.headword = headword;
				}

				public void setPhonetic(String phonetic) {
					this.phonetic = phonetic;
				}

				public void setPhoneticAlt(String phoneticAlt) {
					this.phoneticAlt = phoneticAlt;
				}

				public void setExplanation(String explanation) {
					this.explanation = explanation;
				}

				public void setAudioFile(String audioFile) {
					this.audioFile = audioFile;
				}

				public void setSampleText(String sampleText) {
					this.sampleText = sampleText;
				}

				public void setExtraInfo(String extraInfo) {
					this.extraInfo = extraInfo;
				}

				public void setExtraNote(String extraNote) {
					this.extraNote = extraNote;
				}

				public void setSummary(String summary) {
					this.summary = summary;
				}

				public void setReference(String reference) {
					this.reference = reference;
				}

				public void setExerciseHtml(String exerciseHtml) {
					this.exerciseHtml = exerciseHtml;
				}

				public void setLevel(String level) {
					this.level = level;
				}

				/** headword */
				public String getTitle() {
					return headword;
				}

				/** phonetic */
				public String getPinyin() {
					return phonetic;
				}

				/** explanation */
				public String getTranslation() {
					return explanation;
				}

				/** phoneticAlt */
				public String getWord() {
					return phoneticAlt;
				}

				/** exerciseHtml (HTML built by the parser) */
				public String getUsage() {
					return exerciseHtml;
				}

				/** summary */
				public String getMeaning() {
					return summary;
				}

				/** sampleText */
				public String getExample() {
					return sampleText;
				}

				/** reference */
				public String getSource() {
					return reference;
				}

				/** extraNote */
				public String getNote() {
					return extraNote;
				}

				/** extraInfo: "1" marks the word */
				public String getMark() {
					// Both marker getters return raw text that may be null, so compare with
					// "1".equals(...) rather than calling equals on the result.
					return extraInfo;
				}

				/** level: "1" is a key word */
				public String getKeyWord() {
					return level;
				}
			}
		}
	}

	/** The older screens' form: a passage with one audio file, and its lines timed in seconds. */
	public static class Sentence {
		private String title, audioName;
		private Source source;
		private Extra extra;
		/**
		 * Starts as an empty list, so a reply without a words key still gives an empty list rather
		 * than null.
		 */
		private ArrayList<Word> words = new ArrayList<>();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAudioName() {
			return audioName;
		}

		public void setAudioName(String audioName) {
			this.audioName = audioName;
		}

		/** Where the audio is fetched from when it is not at the default address; null otherwise. */
		public Source getSource() {
			return source;
		}

		public void setSource(Source source) {
			this.source = source;
		}

		/** Set when the passage shares the recording of an earlier passage; null otherwise. */
		public Extra getExtra() {
			return extra;
		}

		public void setExtra(Extra extra) {
			this.extra = extra;
		}

		public ArrayList<Word> getWords() {
			return words;
		}

		public void setWords(ArrayList<Word> words) {
			this.words = words;
		}
	}

	/** A Sentence that shares a recording: its lines are timed in the recording of the passage at begin_position. */
	public static class Extra {
		/**
		 * The underscore matches the JSON key: fastjson derives the property name begin_position
		 * from setBegin_position.
		 */
		private int begin_position;

		public int getBegin_position() {
			return begin_position;
		}

		public void setBegin_position(int begin_position) {
			this.begin_position = begin_position;
		}
	}

	/** One timed line of a Sentence. */
	public static class Word {
		private double start;
		private String text, translation;

		public double getStart() {
			return start;
		}

		public void setStart(double start) {
			this.start = start;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTranslation() {
			return translation;
		}

		public void setTranslation(String translation) {
			this.translation = translation;
		}
	}

	/** A Sentence's audio kept at its own address; download() saves it under the Sentence's audio name in the files directory. */
	public static class Source {
		/**
		 * Only setters exist because fastjson fills these; download reads them and names the file
		 * after this Source's own audioName.
		 */
		private String audioUrl, audioName;

		public void setAudioUrl(String audioUrl) {
			this.audioUrl = audioUrl;
		}

		public void setAudioName(String audioName) {
			this.audioName = audioName;
		}

		public void download() {
			// getFilesDir is the app's private storage, so writing there needs no storage
			// permission.
			final File dir = MyApplication.getInstance().getFilesDir();
			final File target = new File(dir, audioName);
			// The target must sit directly in the files directory, and the paths are compared as
			// given, not normalized. A name holding a separator, such as "sub/a.mp3" or
			// "../a.mp3", gives a different parent, and the method returns without downloading.
			if (!dir.getAbsoluteFile().equals(target.getAbsoluteFile().getParentFile())) {
				return;
			}
			// A plain thread, so the download reports nothing to the caller; success shows only as
			// the file appearing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Writing to a .part file and moving it afterwards means the target name never
					// holds a half-written file; REPLACE_EXISTING lets a repeat download overwrite
					// both.
					File part = new File(target.getPath() + ".part");
					try (InputStream in = new URL(audioUrl).openStream()) {
						Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
						Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						// A failed download removes the partial file and leaves any earlier target
						// as it was.
						part.delete();
					}
				}
			}).start();
		}
	}
}
