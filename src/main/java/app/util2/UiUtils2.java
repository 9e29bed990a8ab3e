/*
 * Static helpers for Android views and chat text: a font taken from XML attributes, a check for a
 * few literal HTML tags, a pattern test and a count for short messages made only of pattern
 * symbols, and an endless spin of an ImageView. countEmoji first calls isEmoji on the whole
 * message and then on single characters.
 */
package app.util2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.Logger;

public abstract class UiUtils2 {
	public static final String TAG = "c";
	/**
	 * Only these four exact lowercase tags are searched for, so upper-case tags or tags with
	 * attributes are not found.
	 */
	public static final String[] htmlTags = { "<b>", "</b>", "<i>", "</i>" };


	/**
	 * The TypedArray is recycled in finally even if reading fails. A font value that contains a
	 * dot is loaded as an asset path, and any other value is loaded as a family name. The layout
	 * editor and an empty value are skipped.
	 */
	public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attrs, int[] attributeSet, int fontId) {
		TypedArray attributeArray = context.getTheme().obtainStyledAttributes(
				attrs,
				attributeSet,
				0, 0);

		String fontFamily;

		try {
			fontFamily = attributeArray.getString(fontId);
		} finally {
			attributeArray.recycle();
		}

		if ( !customFontTextView.isInEditMode() && !TextUtils.isEmpty(fontFamily) ) {
			try {
				Typeface customFont;

				if ( fontFamily.toLowerCase().contains(".") ) {
					customFont = Typeface.createFromAsset(context.getAssets(), fontFamily);
				} else {
					customFont = Typeface.create(fontFamily, customFontTextView.getTypeface().getStyle());
				}

				customFontTextView.setTypeface(customFont, customFontTextView.getTypeface().getStyle());
			} catch ( Exception e ) {
				// Any failure, such as a missing asset or a null current typeface, is only logged,
				// and the view keeps its font.
				Logger.instance.warningWithThrowable(TAG, "applyCustomFont: Error setting custom font: "+fontFamily, e);
			}
		}
	}


	public static boolean containsHtmlTag(String message) {
		boolean containsHtmlTag = false;

		for ( String tag : htmlTags ) {
			if ( message.contains(tag) ) {
				containsHtmlTag = true;
				break;
			}
		}

		return containsHtmlTag;
	}



	/**
	 * Returns 0 unless the whole message passes isEmoji and is under 5 UTF-16 chars. Otherwise it
	 * counts each char that passes alone and counts a surrogate pair once, skipping the pair's
	 * second half. A null message throws.
	 */
	public static int countEmoji(String message) {
		int length = message.length();
		boolean firstPass = UiUtils2.isEmoji(message);

		// only short emoji-only messages are counted
		if ( !firstPass || length >= 5 ) {
			return 0;
		}

		int emojiCount = 0;

		for ( int i = 0; i < length; i++ ) {
			if ( UiUtils2.isEmoji(""+message.charAt(i)) ) {
				emojiCount++;
			} else {
				if ( i < length - 1 ) {
					if ( Character.isSurrogatePair(message.charAt(i), message.charAt(i + 1)) ) {
						emojiCount++;
						i++;
					}
				}
			}
		}

		return emojiCount;
	}


	public static boolean isEmoji(String message) {
		// String.matches needs the entire text to be one or more of the alternatives, so any other
		// character makes the result false.
		return message.matches("(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)+");
	}


	/**
	 * Sets the drawable, then turns it about its centre through 360 degrees every 1000 ms at
	 * constant speed. It repeats until the animation is cleared or replaced.
	 */
	public static void startRotation(ImageView imageView, int drawableId) {
		Animation rotationAnimation = new RotateAnimation(
				0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		rotationAnimation.setInterpolator(new LinearInterpolator());
		rotationAnimation.setFillEnabled(true);
		rotationAnimation.setFillAfter(true);
		rotationAnimation.setDuration(1000);
		rotationAnimation.setRepeatCount(Animation.INFINITE);
		imageView.setImageResource(drawableId);
		imageView.startAnimation(rotationAnimation);
	}
}
