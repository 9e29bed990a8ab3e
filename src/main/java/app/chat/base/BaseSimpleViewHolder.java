package app.chat.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.state.ViewHolderState;

import com.selvilor.specialtyrx.R;

/**
 * A conversation row with one message text view; the row's accessibility text follows its
 * content.
 */
public abstract class BaseSimpleViewHolder extends RecyclerView.ViewHolder {
    public final TextView messageTextView;

    public BaseSimpleViewHolder(View itemView) {
        super(itemView);
        messageTextView = itemView.findViewById(R.id.lpui_message_text);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** Sets the row's accessibility text from what it shows. */
    public abstract void updateAccessibilityText();

    public void setAccessibilityLabel(String label) {
        itemView.setContentDescription(label);
    }

    public void setTextContent(String text) {
        messageTextView.setText(text);
    }

    /** Restores what the row showed before it was recreated. */
    public void restoreFromBundle(Bundle state, ViewHolderState viewHolderState) {
    }
}
