package com.evdedex.lp_structured_content.data.visitor;

import app.content.elements.LayoutElement;
import app.content.elements.PaddingElement;
import app.content.elements.QuickRepliesElement;

/**
 * Visits the parsed structured-content elements (the renderer builds a view for each kind).
 */
public interface ElementVisitor {
    void visit(LayoutElement element);

    void visit(PaddingElement element);

    void visit(QuickRepliesElement element);
}
