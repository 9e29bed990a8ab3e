package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** XML for the stand-in server: reads request bodies with the JDK's parser and writes replies. */
final class Xml {

    private final StringBuilder out = new StringBuilder();

    /** Opens an element; close it with end(). */
    Xml open(String name) { out.append('<').append(name).append('>'); return this; }

    Xml open(String name, String attributes) { out.append('<').append(name).append(' ').append(attributes).append('>'); return this; }

    Xml end(String name) { out.append("</").append(name).append('>'); return this; }

    /** A text element; a null value writes nothing (the app's parsers read stale text for empty ones). */
    Xml el(String name, Object value) {
        if (value == null) return this;
        return open(name).text(String.valueOf(value)).end(name);
    }

    Xml text(String s) {
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                default: out.append(c);
            }
        }
        return this;
    }

    /** The header the app's BaseResponse.Header reads. */
    Xml header(int statusCode, String statusDesc) {
        return open("header").el("statusCode", statusCode).el("statusDesc", statusDesc)
                .el("refId", Long.toHexString(System.nanoTime())).end("header");
    }

    @Override public String toString() { return out.toString(); }

    /** A reply that holds only a header, under the given root. */
    static String status(String root, int statusCode, String statusDesc) {
        return new Xml().open(root).header(statusCode, statusDesc).end(root).toString();
    }

    // ---- reading ----

    /** The parsed body, or null when it is empty or no XML. */
    static Element parse(String body) {
        if (body == null || body.trim().isEmpty()) return null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setExpandEntityReferences(false);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.trim().getBytes(StandardCharsets.UTF_8)));
            return d.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** Text of the first element of that name under root (any depth), or null. */
    static String first(Element root, String name) {
        if (root == null) return null;
        if (root.getTagName().equals(name)) return root.getTextContent().trim();
        NodeList l = root.getElementsByTagName(name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    static List<Element> all(Element root, String name) {
        List<Element> r = new ArrayList<>();
        if (root == null) return r;
        NodeList l = root.getElementsByTagName(name);
        for (int i = 0; i < l.getLength(); i++) r.add((Element) l.item(i));
        return r;
    }
}
