package com.evdedex.lp_structured_content.data.visitor;

import app.content.elements.ButtonElement;
import app.content.elements.ImageElement;
import app.content.elements.LayoutElement;
import app.content.elements.PaddingElement;
import app.content.elements.QuickRepliesElement;
import app.content.elements.TextElement;

/**
 * Visits the parsed structured-content elements (the renderer builds a view for each kind).
 */
public interface ElementVisitor {
    void visit(LayoutElement element);

    void visit(PaddingElement element);

    void visit(QuickRepliesElement element);

    void visit(TextElement element);

    void visit(ButtonElement element);

    void visit(ImageElement element);
}
