package com.evdedex.lp_structured_content.data.visitor;

/**
 * A structured-content element or action that hands itself to a visitor.
 */
public interface Visitable {
    void accept(ElementVisitor visitor);
}
