/*
 * Parses a demographic response into transaction and quiz identifiers, a token, the header and a
 * list of quiz questions, each holding its answer choices. setFromXML walks the events of the raw
 * text, keeps the latest text node and applies it at the end tag of transactionID,
 * LNtransactionID, quizID or tokenID. A quizQuestions start tag creates the list, and each
 * question start tag hands the parser to QuizQuestion.fromXML, which in turn hands each choice
 * start tag to Choice.fromXML. Each nested reader stops on its own end tag without advancing, so
 * the caller's next() moves past it. Parsing never sets the answer fields isAnswered,
 * selectedChoiceId and isSelected.
 */
package com.selvilor.specialtyrx.api.models.response;

import android.text.TextUtils;
import android.util.Log;

import com.selvilor.specialtyrx.api.interfaces.ApiModelInterface;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DemographicResponseModel extends BaseResponse implements ApiModelInterface {
	private static final String TAG = DemographicResponseModel.class.getCanonicalName();
	private static final String XML_TRANSACTION_ID_TAG = "transactionID";
	private static final String XML_LN_TRANSACTION_ID_TAG = "LNtransactionID";
	private static final String XML_QUIZ_ID_TAG = "quizID";
	private static final String XML_TOKEN_ID_TAG = "tokenID";
	private static final String XML_QUIZ_QUESTIONS = "quizQuestions";
	/**
	 * Zero unless a quizID element is read; a non-numeric quizID also leaves it at 0.
	 */
	protected long quizId;
	protected String LNTransactionID;
	protected String transactionID;
	protected String rawResponse = null;
	protected String mTokenID;
	/**
	 * Null until a quizQuestions start tag; the question tags have to follow that container to
	 * have a list to join.
	 */
	protected List<DemographicResponseModel.QuizQuestion> mQuizQuestions = null;

	public String toXML(XmlSerializer serializer) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object fromXML(XmlPullParser parser, String rawXml) {

		if (parser == null || TextUtils.isEmpty(rawXml)) {
			Log.w(TAG, "Warning! fromXML was called with at least one empty parameter");
			return null;
		}

		// Stored before parsing, so it is kept even when fromXML goes on to return null.
		rawResponse = rawXml;
		if (setFromXML(parser, new StringReader(rawXml))) {
			return this;
		}

		return null;
	}

	private boolean setFromXML(XmlPullParser parser, StringReader reader) {
		boolean success = false;

		try {
			parser.setInput(reader);

			try {
				int eventType = parser.getEventType();
				// Latest text node seen by this loop; text inside a question is consumed by the
				// nested readers and never lands here.
				String text = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String eltName = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if (eltName.equals("header")) {
								mHeader = BaseResponse.Header.fromXML(parser);
							} else if (eltName.equals(XML_QUIZ_QUESTIONS)) {
								mQuizQuestions = new ArrayList<>();
							} else if (eltName.equals(DemographicResponseModel.QuizQuestion.XML_TAG_QUESTION)) {
								// The question reader returns only after its own end tag, so
								// questionID and choice elements are never seen by the END_TAG
								// case below.
								mQuizQuestions.add((DemographicResponseModel.QuizQuestion) new QuizQuestion().fromXML(parser, null));
							}
							break;
						// Each end tag applies the last text node; an empty element reuses
						// whatever text came before it.
						case XmlPullParser.END_TAG:
							if (eltName.equals(XML_TRANSACTION_ID_TAG)) {
								setTransactionID(text);
							} else if (eltName.equals(XML_LN_TRANSACTION_ID_TAG)) {
								setLNTransactionID(text);
							} else if (eltName.equals(XML_QUIZ_ID_TAG)) {
								// A missing or non-numeric quiz id falls back to 0. With text
								// "Q7", or no text at all, Long.valueOf throws
								// NumberFormatException and the catch parses "00", which is 0.
								try{
									setQuizId(Long.valueOf(text));
								}catch(NumberFormatException e){
									setQuizId(Long.valueOf("00"));
								}
							} else if (eltName.equals(XML_TOKEN_ID_TAG)) {
								setTokenID(text);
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
				// Returning false makes fromXML return null, although the fields read before the
				// error are already set on this object.
				return false;
			} catch (IOException e) {
				Log.e(TAG, "Caught error while parsing!", e);
				return false;
			}

			// Set only once the document was read to its end; a mid-document parse error is
			// reported as failure.
			success = true;
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Unable to initialize xml parser");
		}

		return success;
	}


	public String getLNTransactionID() {
		return LNTransactionID;
	}

	public void setLNTransactionID(String lNTransactionID) {
		LNTransactionID = lNTransactionID;
	}

	public long getQuizId() {
		return quizId;
	}

	public void setQuizId(long quiz) {
		this.quizId = quiz;
	}

	/**
	 * @return the transactionID
	 */
	public String getTransactionID() {
		return transactionID;
	}

	/**
	 * @return the mTokenID
	 */
	public String getTokenID() {
		return mTokenID;
	}

	/**
	 * @param mTokenID the mTokenID to set
	 */
	public void setTokenID(String mTokenID) {
		this.mTokenID = mTokenID;
	}


	/**
	 * @param transactionID the transactionID to set
	 */
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}


	/**
	 * @return the mQuizQuestions
	 */
	public List<DemographicResponseModel.QuizQuestion> getQuizQuestions() {
		return mQuizQuestions;
	}

	/**
	 * @return the mHeader
	 */
	@Override
	public BaseResponse.Header getHeader() {
		return mHeader;
	}


	/**
	 * One quiz question read from a question element: its id from questionID, its wording from
	 * quizQuestion and its choices from choices/choice. It is Serializable, as is Choice, so a
	 * question and its choices serialize together.
	 */
	public static class QuizQuestion implements ApiModelInterface, Serializable {

		private static final String TAG = QuizQuestion.class.getCanonicalName();
		private static final String XML_TAG_QUESTION = "question";
		private static final String XML_TAG_QUIZ_QUESTION = "quizQuestion";
		private static final String XML_TAG_QUESTION_ID = "questionID";
		private static final String XML_TAG_CHOICES = "choices";
		private static final String XML_TAG_CHOICE = "choice";

		/**
		 * These hold the caller's answer state through the setters; parsing leaves them at 0 and
		 * false.
		 */
		private long selectedChoiceId = 0;
		private boolean isAnswered = false;
		private String quizQuestion;
		private long questionID;
		/**
		 * Package-private. fromXML stores the list it creates both here, on the instance it runs
		 * on, and on the question it returns.
		 */
		List<QuizQuestion.Choice> mChoices;

		public QuizQuestion(){

		}

		/**
		 * @return the questionID
		 */
		public long getQuestionID() {
			return questionID;
		}


		/**
		 * @return the quizQuestion
		 */
		public String getQuizQuestion() {
			return quizQuestion;
		}
		/**
		 * @return the selectedChoiceId
		 */
		public long getSelectedChoiceId() {
			return selectedChoiceId;
		}

		public boolean isAnswered() {
			return isAnswered;
		}

		/**
		 * @return the mChoices
		 */
		public List<QuizQuestion.Choice> getChoices() {
			return mChoices;
		}


		/**
		 * @param isAnswered the isAnswered to set
		 */
		public void setAnswered(boolean isAnswered) {
			this.isAnswered = isAnswered;
		}


		/**
		 * @param mChoices the mChoices to set
		 */
		public void setChoices(List<QuizQuestion.Choice> mChoices) {
			this.mChoices = mChoices;
		}


		/**
		 * @param questionID the questionID to set
		 */
		public void setQuestionID(long questionID) {
			this.questionID = questionID;
		}


		/**
		 * @param quizQuestion the quizQuestion to set
		 */
		public void setQuizQuestion(String quizQuestion) {
			this.quizQuestion = quizQuestion;
		}


		/**
		 * @param selectedChoiceId the selectedChoiceId to set
		 */
		public void setSelectedChoiceId(long selectedChoiceId) {
			this.selectedChoiceId = selectedChoiceId;
		}

		/**
		 * @return the TAG
		 */
		public static String getTag() {
			return TAG;
		}

		@Override
		public Object fromXML(XmlPullParser parser, String rawXml) {

			if (parser == null) {
				Log.w(TAG, "Warning! fromXML was called with null parser");
				return null;
			}

			DemographicResponseModel.QuizQuestion quizQuestion = new DemographicResponseModel.QuizQuestion();

			try {

				int eventType = parser.getEventType();
				boolean complete = false;
				String text = null;
				while (eventType != XmlPullParser.END_DOCUMENT && !complete) {
					String name = parser.getName();
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if (name.equals(XML_TAG_CHOICES)) {
								// The new list goes both to the returned question and to this
								// instance's mChoices, and choices are appended through mChoices,
								// so both objects share one list. The choices tag has to come
								// before its choice tags.
								quizQuestion.setChoices(mChoices = new ArrayList<>());
							} else if (name.equals(XML_TAG_CHOICE)) {
								// Choice.fromXML leaves the parser on the choice end tag, which
								// this switch ignores because "choice" has no END_TAG branch here.
								mChoices.add((Choice) new QuizQuestion.Choice().fromXML(parser, null));
							}
							break;
						case XmlPullParser.END_TAG:
							if (name.equals(XML_TAG_QUESTION)) {
								complete = true;
								// leave the parser on the closing tag
								continue;
							} else if (name.equals(XML_TAG_QUESTION_ID)) {
								// An empty or non-numeric question id leaves the id at zero
								// instead of aborting the parse.
								try {
									quizQuestion.setQuestionID(Long.valueOf(text));
								} catch (NumberFormatException e) {
									Log.w(TAG, "Invalid question id", e);
								}
							}
							else if (name.equals(XML_TAG_QUIZ_QUESTION)) {
								quizQuestion.setQuizQuestion(text);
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

			return quizQuestion;
		}

		public String toXML(XmlSerializer serializer) {
			throw new UnsupportedOperationException();
		}




		/**
		 * One answer choice with an id and text. isSelected is selection state that callers set,
		 * and parsing leaves it false.
		 */
		public static class Choice implements ApiModelInterface, Serializable{

			private static final String XML_TAG_CHOICE_TEXT = "choiceText";
			private static final String XML_TAG_CHOICE_ID = "choiceID";

			private boolean isSelected;
			private String choiceText;
			private long choiceId;

			/**
			 * Leaves choiceId at 0 and isSelected false.
			 */
			public Choice(String choiceText) {
				this.choiceText = choiceText;
			}

			public Choice(){

			}

			/**
			 * @return the choiceId
			 */
			public long getChoiceId() {
				return choiceId;
			}


			/**
			 * @return the choiceText
			 */
			public String getChoiceText() {
				return choiceText;
			}

			/**
			 * @return the isSelected
			 */
			public boolean isSelected() {
				return isSelected;
			}

			/**
			 * @param choiceId the choiceId to set
			 */
			public void setChoiceId(long choiceId) {
				this.choiceId = choiceId;
			}

			/**
			 * @param choiceText the choiceText to set
			 */
			public void setChoiceText(String choiceText) {
				this.choiceText = choiceText;
			}

			/**
			 * @param isSelected the isSelected to set
			 */
			public void setSelected(boolean isSelected) {
				this.isSelected = isSelected;
			}

			/**
			 * Hashing and equality use only choiceText, so choices with the same text but
			 * different ids collapse into one entry in a Set; both require choiceText to be
			 * non-null.
			 */
			@Override
			public int hashCode() {
				return choiceText.hashCode();
			}

			@Override
			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;

				QuizQuestion.Choice choice = (QuizQuestion.Choice) o;

				return choiceText.equals(choice.choiceText);

			}

			@Override
			public Object fromXML(XmlPullParser parser, String rawXml) {

				if (parser == null) {
					Log.w(QuizQuestion.getTag(), "Warning! fromXML was called with null parser");
					return null;
				}

				DemographicResponseModel.QuizQuestion.Choice choice = new DemographicResponseModel.QuizQuestion.Choice();

				try {

					int eventType = parser.getEventType();
					boolean complete = false;
					String text = null;
					while (eventType != XmlPullParser.END_DOCUMENT && !complete) {
						String name = parser.getName();
						switch (eventType) {
							case XmlPullParser.END_TAG:
								if (name.equals(XML_TAG_CHOICE)) {
									complete = true;
									// leave the parser on the closing tag
									continue;
								} else if (name.equals(XML_TAG_CHOICE_ID)) {
									// Uses the latest text node; an empty or non-numeric id
									// leaves the id at zero instead of aborting the parse.
									try {
										choice.setChoiceId(Long.valueOf(text));
									} catch (NumberFormatException e) {
										Log.w(QuizQuestion.getTag(), "Invalid choice id", e);
									}
								}
								else if (name.equals(XML_TAG_CHOICE_TEXT)) {
									choice.setChoiceText(text);
								}
								break;
							case XmlPullParser.TEXT:
								text = parser.getText();
								break;
						}

						eventType = parser.next();
					}
				} catch (XmlPullParserException e) {
					Log.e(QuizQuestion.getTag(), "Caught error while parsing!", e);
					return null;
				} catch (IOException e) {
					Log.e(QuizQuestion.getTag(), "Caught error while parsing!", e);
					return null;
				}

				return choice;
			}

			public String toXML(XmlSerializer serializer) {
				throw new UnsupportedOperationException();
			}

		}

	}


}
