package structuredcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;
import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.content.elements.LayoutElement;
import app.content.elements.PaddingElement;
import app.content.elements.QuickRepliesElement;

/** A structured-content message parses into its elements and click actions. */
@RunWith(RobolectricTestRunner.class)
public class StructuredContentTest {

    @Test
    public void layoutParsesItsChildrenAndSharesOutThePercentages() throws Exception {
        LayoutElement root = new LayoutElement(new JSONObject("{\"type\":\"vertical\",\"percentages\":[40],\"elements\":["
                + "{\"type\":\"horizontal\",\"elements\":[]},"
                + "{\"type\":\"carousel\",\"padding\":8,\"elements\":[]},"
                + "{\"type\":\"unknownKind\"},"
                + "{\"type\":\"quickReplies\",\"itemsPerRow\":3,\"replies\":[]}]}"));

        assertTrue(root.isVertical());
        // the element of an unknown kind is dropped
        assertEquals(3, root.getElements().size());
        assertEquals(Arrays.asList(40, 30, 30), root.getPercentages());
        LayoutElement row = (LayoutElement) root.getElements().get(0);
        assertSame(root, row.getParent());
        assertEquals(8, ((PaddingElement) root.getElements().get(1)).getPadding());
        assertEquals(3, ((QuickRepliesElement) root.getElements().get(2)).getItemsPerRow());
    }

    static ClickableElement button(String click) throws Exception {
        return new ClickableElement(new JSONObject("{\"type\":\"button\",\"tooltip\":\"Pay\",\"click\":" + click + "}")) {
            @Override
            public void accept(ElementVisitor visitor) {
            }

            @Override
            public String toString() {
                return "button";
            }
        };
    }

    @Test
    public void clickActionsPutPublishTextFirstAndDecideTheButtonKind() throws Exception {
        ClickableElement linkAndText = button("{\"metadata\":[{\"type\":\"ExternalId\",\"id\":\"1\"}],\"actions\":["
                + "{\"type\":\"link\",\"name\":\"Open\"},{\"type\":\"publishText\",\"text\":\"Pay now\"}]}");
        assertTrue(linkAndText.getActions().get(0) instanceof PublishTextAction);
        assertEquals(1, ((PublishTextAction) linkAndText.getActions().get(0)).metadata.length());
        assertEquals("link", linkAndText.getButtonType());

        assertEquals("button", button("{\"actions\":[{\"type\":\"publishText\",\"text\":\"Yes\"}]}").getButtonType());

        // one action of an unknown type drops them all
        ClickableElement unknown = button("{\"actions\":[{\"type\":\"publishText\",\"text\":\"Yes\"},{\"type\":\"dance\"}]}");
        assertNull(unknown.getActions());
        assertEquals("", unknown.getButtonType());
    }
}
