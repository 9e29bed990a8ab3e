/*
 * Builds the loading row for older messages. The constructor uses the lp_progress_bar_image
 * drawable as the spinner when that resource can be loaded, and the accessibility label is just
 * the row's text.
 */
package app.chat.agentview;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import app.logging.Logger;
import com.selvilor.specialtyrx.R;
import app.chat.base.BaseSimpleViewHolder;

public class LoadMoreViewHolder extends BaseSimpleViewHolder {

    public static final String LOG_TAG = "q0";

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        try {
            // A missing resource throws NotFoundException, which is caught here, so the spinner
            // keeps its default drawable.
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.lp_progress_bar_image);
            Logger.instance.debug(LOG_TAG, "AmsLoadMoreViewHolder: lp_progress_bar_image provided by host app. Replacing...");
            progressBar.setIndeterminateDrawable(drawable);
        } catch (Resources.NotFoundException e) {
            //ignore
        }
        setupViews();
    }

    //region Public methods

    public void setupViews() {
    }

    //endregion

    //region Override methods
    @Override
    public void updateAccessibilityText() {
        setAccessibilityLabel(messageTextView.getText().toString());
    }
    //endregion
}
