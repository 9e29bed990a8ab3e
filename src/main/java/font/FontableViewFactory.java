/*
 * A LayoutInflater factory that swaps three standard widget tags for font-aware subclasses.
 * onCreateView compares the tag with the simple names of TextView, Button and EditText, and builds
 * the matching Fontable view with the same context and attributes. For any other tag it returns
 * null, so the inflater falls back to its default creation.
 */
package font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvilor.specialtyrx.view.FontableButton;
import com.selvilor.specialtyrx.view.FontableEditText;
import com.selvilor.specialtyrx.view.FontableTextView;

/**
 * A factory for all view that needs a custom font.
 */
public class FontableViewFactory implements LayoutInflater.Factory {


    /* (non-Javadoc)
     * @see android.view.LayoutInflater.Factory#onCreateView(java.lang.String, android.content.Context, android.util.AttributeSet)
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        // TextView and Button match case-sensitively and EditText ignores case; a fully qualified
        // tag such as android.widget.TextView matches none of them.
        if (TextView.class.getSimpleName().equals(name))
            view = new FontableTextView(context, attrs);
        else if (Button.class.getSimpleName().equals(name))
            view = new FontableButton(context, attrs);
        else if(EditText.class.getSimpleName().equalsIgnoreCase(name)){
            view = new FontableEditText(context, attrs);
        }

        return view;

    }

}
