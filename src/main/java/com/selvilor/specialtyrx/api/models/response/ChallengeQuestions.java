/*
 * Turns an XML challenge-questions response into the response header plus a list of Question
 * objects. fromXML keeps the raw text and passes it to setFromXML, which points the given pull
 * parser at it and walks its events. A challengeQuestions start tag creates the list, and each
 * question start tag hands the parser to Question.fromXML. That method reads up to the question's
 * own end tag and leaves the parser there, so the outer loop's next() moves past it. Neither class
 * writes XML, because toXML throws.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ChallengeQuestions extends BaseResponse implements ApiModelInterface {
	public static final String TAG = ChallengeQuestions.class.getCanonicalName();

	private static final String XML_TAG_CHALLENGE_QUESTIONS = "challengeQuestions";
	private static final String XML_TAG_AGP_RESPONSE = "getChallengeQuestionsResponse";

	/**
	 * Null until a challengeQuestions start tag is met, and each later question start tag appends
	 * to it, so the container tag has to come before its questions.
	 */
	List<Question> mChallengeQuestions;

	public static class Question implements ApiModelInterface {
		private static final String TAG = Question.class.getCanonicalName();

		private static final String XML_TAG_DESC = "description";
		private static final String XML_TAG_QUESTION = "question";
		private static final String XML_TAG_CATEGORY_ID = "categoryId";
		private static final String XML_TAG_QUESTION_ID = "questionId";

		String mDesc;
		long mCategoryId;
		long mQuestionId;
		private boolean isChecked;
		private boolean isSelected;

		/**
		 * Both ids start at -1, and stay -1 when the XML omits the matching id element.
		 */
		public Question() {
			mCategoryId = -1;
			mQuestionId = -1;
			mDesc = null;
		}

		public Question(int categoryId, int questionId, String desc) {
			this.mCategoryId = categoryId;
			this.mQuestionId = questionId;
			this.mDesc = desc;
		}

		@Override
		public Object fromXML(XmlPullParser parser, String rawXml) {
			if (parser == null) {
				Log.w(TAG, "Warning! fromXML was called with null parser");
				return null;
			}

			ChallengeQuestions.Question question = new ChallengeQuestions.Question();

			try {
				int eventType = parser.getEventType();

				boolean complete = false;
				// Holds the most recent text node; an element with no text of its own reuses
				// whatever text came before it.
				String text = null;
				while (eventType != XmlPullParser.END_DOCUMENT && !complete) {
					String name = parser.getName();
					switch (eventType) {
						case XmlPullParser.END_TAG:
							if (name.equals(XML_TAG_QUESTION)) {
								// Skipping parser.next() here hands the closing question tag back
								// to setFromXML, whose own next() then steps past it.
								complete = true;
								// leave the parser on the closing tag
								continue;
							} else if (name.equals(XML_TAG_CATEGORY_ID)) {
								question.setCategoryId(Long.valueOf(text));
							} else if (name.equals(XML_TAG_QUESTION_ID)) {
								question.setQuestionId(Long.valueOf(text));
							} else if (name.equals(XML_TAG_DESC)) {
								question.setDesc(text);
							}
							break;
						case XmlPullParser.TEXT:
							text = parser.getText();
							break;
					}

					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Caught error while parsing!", e);
				return null;
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
				return null;
			}

			return question;
		}

		public String toXML(XmlSerializer serializer) {
			throw new UnsupportedOperationException();
		}

		/**
		 * @return the desc
		 */
		public String getDesc() {
			return mDesc;
		}

		/**
		 * @return the questionId
		 */
		public long getQuestionId() {
			return mQuestionId;
		}

		/**
		 * @param mCategoryId the categoryId to set
		 */
		public void setCategoryId(long mCategoryId) {
			this.mCategoryId = mCategoryId;
		}

		/**
		 * @param isChecked the isChecked to set
		 */
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		/**
		 * @param mDesc the desc to set
		 */
		public void setDesc(String mDesc) {
			this.mDesc = mDesc;
		}

		/**
		 * @param mQuestionId the questionId to set
		 */
		public void setQuestionId(long mQuestionId) {
			this.mQuestionId = mQuestionId;
		}

		/**
		 * Hashing and equality use only the description, so two questions with the same text but
		 * different ids count as equal; both require mDesc to be non-null.
		 */
		@Override
		public int hashCode() {
			return mDesc.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Question question = (Question) o;

			return mDesc.equals(question.mDesc);

		}

		/**
		 * @return the isChecked
		 */
		public boolean isChecked() {
			return isChecked;
		}

		/**
		 * @return the isSelected
		 */
		public boolean isSelected() {
			return isSelected;
		}

		/**
		 * @param isSelected the isSelected to set
		 */
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}

	public ChallengeQuestions() {
	}


	/**
	 * Saved before parsing starts, so it still holds the text when fromXML returns null.
	 */
	String rawResponse;

	public String toXML(XmlSerializer serializer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object fromXML(XmlPullParser parser, String rawXml) {
		if ((parser == null) || (TextUtils.isEmpty(rawXml))) {
			Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
			return null;
		}

		rawResponse = rawXml;
		if (setFromXML(parser, new StringReader(rawXml))) {
			return this;
		}

		return null;
	}

	/**
	 * Returns false only when setInput rejects the reader. An error while walking the events is
	 * logged and ends the loop, but success is still set, so the caller gets this object with
	 * whatever was read so far.
	 */
	private boolean setFromXML(XmlPullParser parser, StringReader reader) {
		boolean success = false;

		try {
			parser.setInput(reader);

			try {
				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					String eltName = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if (eltName.equals("header"))
								mHeader = (BaseResponse.Header) BaseResponse.Header.fromXML(parser);
							else if (eltName.equals(XML_TAG_CHALLENGE_QUESTIONS)) {
								mChallengeQuestions = new ArrayList<>();
							} else if (eltName.equals(ChallengeQuestions.Question.XML_TAG_QUESTION)) {
								mChallengeQuestions.add((ChallengeQuestions.Question) new Question().fromXML(parser, null));
							} else if (!eltName.equals(XML_TAG_AGP_RESPONSE) && !eltName.equals("details")) {
								skip(parser);
							}
							break;
					}

					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
			}

			success = true;
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Unable to initialize xml parser");
		}

		return success;
	}

	/**
	 * @return the mChallengeQuestions
	 */
	public List<ChallengeQuestions.Question> getChallengeQuestionsList() {
		return mChallengeQuestions;
	}
}
