package com.evdedex.lp_structured_content.ui.visitor;

import android.widget.ImageView;

/**
 * What the row that holds the rendered structured content does for the renderer.
 */
public interface StructuredContentContainerOperations {
    /** Loads the image at src into view. */
    void a(ImageView view, String src);

    /** A carousel's page scrolled. */
    void b(int position, float positionOffset, int positionOffsetPixels);

    /** A carousel's scroll ended. */
    void c();

    /** Content that takes the row's full width: the row hides its avatar and time. */
    void e();
}
