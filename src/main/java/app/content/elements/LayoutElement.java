/*
 * Describes a row or column of child elements, with an optional border and a share of space for
 * each child. The child list comes from the base constructor, which runs before percentages are
 * parsed, so the element count is already known when shares are filled in. A visitor dispatches on
 * this concrete type through accept.
 */
package app.content.elements;

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.StructuredLogDispatcher;
import structuredcontent.BaseElement;

public class LayoutElement extends ContainerElement {
    public String border;
    public boolean borderLine;
    public List percentages;
    public boolean vertical;

    public LayoutElement(JSONObject json) throws JSONException {
        super(json);
        this.border = "";
        this.borderLine = true;
        this.percentages = new ArrayList();
        // Only a type of exactly "vertical" makes the layout vertical; any other type is treated
        // as horizontal.
        this.vertical = this.type.equals("vertical");
        // A failure in these optional fields is logged, not rethrown, so the element keeps its
        // defaults or a partly filled percentages list.
        try {
            if (json.has("border")) {
                this.border = json.getString("border");
            }
            if (json.has("borderLine")) {
                this.borderLine = json.getBoolean("borderLine");
            }
            if (json.has("percentages")) {
                parsePercentages(json);
            }
        } catch (Exception e) {
            StructuredLogDispatcher.INSTANCE.error("LayoutElement", "Failed to parse layout element " + e);
        }
    }

    @Override
    public void accept(ElementVisitor elementVisitor) {
        elementVisitor.visit(this);
    }

    public final void parsePercentages(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("percentages");
        if (array.length() > 0) {
            int total = 0;
            for (int i2 = 0; i2 < array.length(); i2++) {
                // The cast to Integer throws for non-integer entries such as 33.5, and the
                // constructor's catch logs that.
                Integer num = (Integer) array.get(i2);
                this.percentages.add(num);
                total += num;
            }
            // When shares sum below 100 and some elements lack one, the remainder is split evenly
            // among them: 3 elements with [40] give 60/2, so [40, 30, 30]. Integer division can
            // leave a shortfall: 4 elements with [50] give 50/3 = 16 each, summing to 98.
            if (total < 100 && this.elements.size() != this.percentages.size()) {
                int remaining = 100 - total;
                int size = this.elements.size() - this.percentages.size();
                for (int i4 = 0; i4 < size; i4++) {
                    this.percentages.add(Integer.valueOf(remaining / size));
                }
            } else if (total < 100) {
                List list = this.percentages;
                List list2 = this.percentages;
                list.set(list2.size() - 1, Integer.valueOf(((Integer) list2.get(this.percentages.size() - 1)).intValue() + (100 - total)));
            }
        }
    }

    public List getPercentages() {
        return this.percentages;
    }

    public String getBorder() {
        return this.border;
    }

    public boolean isBorderLine() {
        return this.borderLine;
    }

    public boolean isVertical() {
        return this.vertical;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getClass().getSimpleName() + "{\n");
        stringBuilder.append("Elements[\n");
        List<BaseElement> list = this.elements;
        if (list != null) {
            for (BaseElement baseElement : list) {
                stringBuilder.append(baseElement.toString());
            }
        }
        stringBuilder.append("]\n").append("}\n");
        return stringBuilder.toString();
    }
}
