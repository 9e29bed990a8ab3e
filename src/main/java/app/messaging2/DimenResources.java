package app.messaging2;

import com.selvilor.specialtyrx.R;

/**
 * Dimension resource ids of the conversation rows.
 */
public abstract class DimenResources {
    public static final int consumer_bubble_stroke_width = R.dimen.consumer_bubble_stroke_width;
    public static final int regular_text_size = R.dimen.regular_text_size;
    public static final int xxxlarge_text_size = R.dimen.xxxlarge_text_size;
    public static final int xxxxlarge_text_size = R.dimen.xxxxlarge_text_size;
    public static final int brand_bubble_stroke_width = R.dimen.brand_bubble_stroke_width;
}
