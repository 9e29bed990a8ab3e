package structured;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedex.lp_structured_content.data.model.actions.Action;
import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;
import com.evdedex.lp_structured_content.logger.StructuredContentLog;
import com.evdedex.lp_structured_content.ui.QRActionClickListener;
import com.evdedex.lp_structured_content.ui.visitor.StructuredContentContainerOperations;
import com.selvilor.specialtyrx.R;

import action.ActionFactory;
import app.content.elements.ButtonElement;
import app.content.elements.ContainerElement;
import app.content.elements.ImageElement;
import app.content.elements.LayoutElement;
import app.content.elements.PaddingElement;
import app.content.elements.QuickRepliesElement;
import app.content.elements.TextElement;
import app.logging.LogLevel;
import icons.IconTransformersProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import structuredcontent.BaseElement;
import structuredcontent.ClickableElement;

/**
 * Draws an agent's structured content (its JSON element tree) as views in a container: layouts as
 * rows and columns, texts, buttons and images; a tapped element's click actions go to the action
 * listener. The container's content description reads the content's texts.
 */
public class StructuredContentRenderer implements ElementVisitor {
    public final Context context;
    public final IconTransformersProvider iconTransformersProvider;
    public final QRActionClickListener actionClickListener;
    public final StructuredContentContainerOperations operations;
    public ViewGroup container;
    public StructuredContentLog logListener;
    /** The view group that the visited element's view goes into. */
    public ViewGroup current;
    public LayoutElement currentLayout;
    public final StringBuilder description = new StringBuilder();

    public StructuredContentRenderer(Context context, IconTransformersProvider iconTransformersProvider,
                                     QRActionClickListener actionClickListener, StructuredContentContainerOperations operations) {
        this.context = context;
        this.iconTransformersProvider = iconTransformersProvider;
        this.actionClickListener = actionClickListener;
        this.operations = operations;
    }

    public void setLogListener(StructuredContentLog logListener) {
        this.logListener = logListener;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /** Content whose element list is empty has nothing to show: its row collapses. */
    public boolean shouldHide(JSONObject json) {
        JSONArray elements = json.optJSONArray("elements");
        return elements != null && elements.length() == 0;
    }

    /** Adds the content's views to the container; a root element of no known type throws. */
    public void render(JSONObject json) throws JSONException {
        BaseElement root = ActionFactory.factory.parse(json);
        if (root == null) {
            throw new JSONException("Unknown structured content type: " + json.optString("type"));
        }
        log(LogLevel.DEBUG, "render: " + root);
        current = container;
        root.accept(this);
        container.setContentDescription(description.toString().trim());
    }

    public void log(LogLevel level, String message) {
        if (logListener != null) {
            logListener.a(level, message);
        }
    }

    /** Puts the view in the current group: full width in a column, its percentage (or an equal share) in a row. */
    public void add(View view) {
        LinearLayout.LayoutParams params;
        if (current instanceof LinearLayout && ((LinearLayout) current).getOrientation() == LinearLayout.HORIZONTAL) {
            int index = current.getChildCount();
            float weight = currentLayout != null && index < currentLayout.getPercentages().size()
                    ? ((Integer) currentLayout.getPercentages().get(index)) : 1f;
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        current.addView(view, params);
    }

    /** Visits the container's elements with their views going into group. */
    public void visitChildren(ContainerElement element, LinearLayout group, LayoutElement layout) {
        add(group);
        ViewGroup parent = current;
        LayoutElement parentLayout = currentLayout;
        current = group;
        currentLayout = layout;
        for (Object child : element.getElements()) {
            ((BaseElement) child).accept(this);
        }
        current = parent;
        currentLayout = parentLayout;
    }

    public LinearLayout group(boolean vertical) {
        LinearLayout group = new LinearLayout(context);
        group.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        return group;
    }

    /** A tap runs the element's actions, in their priority order. */
    public void setClick(View view, ClickableElement element) {
        if (!TextUtils.isEmpty(element.getTooltip())) {
            view.setTooltipText(element.getTooltip());
        }
        if (actionClickListener == null || element.getActions() == null) {
            return;
        }
        view.setOnClickListener(v -> {
            for (Action action : element.getActions()) {
                log(LogLevel.DEBUG, "click: " + action.getType());
                actionClickListener.onActionClick(action);
            }
        });
    }

    @Override
    public void visit(LayoutElement element) {
        visitChildren(element, group(element.isVertical()), element);
    }

    /** A carousel: its cards side by side with its padding between them, across the row's full width. */
    @Override
    public void visit(PaddingElement element) {
        LinearLayout group = group(false);
        group.setPadding(element.getPadding(), element.getPadding(), element.getPadding(), element.getPadding());
        operations.e();
        visitChildren(element, group, null);
    }

    /** Quick replies: rows of itemsPerRow replies. */
    @Override
    public void visit(QuickRepliesElement element) {
        LinearLayout rows = group(true);
        add(rows);
        ViewGroup parent = current;
        LayoutElement parentLayout = currentLayout;
        current = rows;
        currentLayout = null;
        LinearLayout row = null;
        for (int i = 0; i < element.getElements().size(); i++) {
            if (i % Math.max(1, element.getItemsPerRow()) == 0) {
                row = group(false);
                add(row);
            }
            current = row;
            ((BaseElement) element.getElements().get(i)).accept(this);
            current = rows;
        }
        current = parent;
        currentLayout = parentLayout;
    }

    @Override
    public void visit(TextElement element) {
        TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.lpmessaging_ui_chat_bubble_sc_element_text_view, current, false);
        text.setText(element.getText());
        add(text);
        description.append(element.getText()).append(' ');
    }

    @Override
    public void visit(ButtonElement element) {
        Button button = new Button(context);
        button.setText(element.getTitle());
        setClick(button, element);
        add(button);
        description.append(element.getTitle()).append(' ');
    }

    @Override
    public void visit(ImageElement element) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setContentDescription(element.getCaption());
        setClick(image, element);
        add(image);
        operations.a(image, element.getUrl());
        description.append(element.getCaption()).append(' ');
    }
}
