/*
 * Builds vector painters from a document tree and caches them inside composition.
 * rememberVectorPainter keys the cached painter on the document id and the current density. On a
 * rebuild, copyVectorChildren recursively copies the document's styles and blocks into a fresh
 * root group, and createPainter sizes and configures a painter around that root. Sizes pass
 * between the helpers as two floats packed into one long and are read back with PackedSize.
 */
package app.text.model;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.r1_2;
import androidx.compose.ui.graphics.vector.VectorPainter;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.Density;

import geometry.PackedSize;
import geometry.Sizes;

public abstract class VectorPainters {
    public static final VectorPainter createPainter(Density density, VectorDocument vectorDocument, androidx.compose.ui.graphics.vector.a_2 rootGroup) {
        // The default width and height go through density.j1 and are packed into one long. The
        // viewport dimensions then replace that packed size on each axis where they are not NaN.
        long viewportSizePx = dpSizeToPx(density, vectorDocument.getDefaultWidth(), vectorDocument.getDefaultHeight());
        long defaultViewportSize = sizeOrDefault(viewportSizePx, vectorDocument.getViewportWidth(), vectorDocument.getViewportHeight());
        return configurePainter(new VectorPainter(rootGroup), viewportSizePx, defaultViewportSize, vectorDocument.getName(), colorFilterOf(vectorDocument.getTintColor(), vectorDocument.getTintBlendMode()), vectorDocument.isAutoMirror());
    }

    public static final long dpSizeToPx(Density density, float widthDp, float heightDp) {
        return Sizes.pack(density.j1(widthDp), density.j1(heightDp));
    }

    public static final VectorPainter configurePainter(VectorPainter painter, long sizePx, long viewportSize, String name, r1_2 colorFilter, boolean autoMirror) {
        // These calls act on the painter passed in, and the method returns that same object.
        painter.u(sizePx);
        painter.q(autoMirror);
        painter.r(colorFilter);
        painter.v(viewportSize);
        painter.t(name);
        return painter;
    }

    public static final long sizeOrDefault(long sizePx, float widthDp, float heightDp) {
        // Each axis falls back independently: with sizePx holding 48 by 48, a NaN widthDp and a
        // heightDp of 24, the result packs 48 and 24.
        return Sizes.pack(Float.isNaN(widthDp) ? PackedSize.width(sizePx) : widthDp, Float.isNaN(heightDp) ? PackedSize.height(sizePx) : heightDp);
    }

    public static final androidx.compose.ui.graphics.vector.a_2 copyVectorChildren(androidx.compose.ui.graphics.vector.a_2 target, TextBlock group) {
        int n = group.getChildCount();
        for (int i = 0; i < n; i++) {
            TextElement child = group.get(i);
            if (child instanceof TextStyle) {
                androidx.compose.ui.graphics.vector.b_2 component = new androidx.compose.ui.graphics.vector.b_2();
                TextStyle style = (TextStyle) child;
                component.k(style.getFeatures());
                component.l(style.getWeight());
                component.j(style.getName());
                component.h(style.getBrush());
                component.i(style.getAlpha());
                component.m(style.getShadow());
                component.n(style.getFontSize());
                component.r(style.getLetterSpacing());
                component.o(style.getFontStyle());
                component.p(style.getTextAlign());
                component.q(style.getLineHeight());
                component.u(style.getTextDirection());
                component.s(style.getTextIndent());
                component.t(style.getDecoration());
                target.i(i, component);
            } else if (child instanceof TextBlock) {
                androidx.compose.ui.graphics.vector.a_2 childGroup = new androidx.compose.ui.graphics.vector.a_2();
                TextBlock block = (TextBlock) child;
                childGroup.r(block.getText());
                childGroup.u(block.getLeft());
                childGroup.v(block.getBottom());
                childGroup.w(block.getAscent());
                childGroup.x(block.getDescent());
                childGroup.y(block.getBaseline());
                childGroup.s(block.getTop());
                childGroup.t(block.getRight());
                childGroup.q(block.getLines());
                // Recursing before the insert means the child group is fully filled when target
                // receives it, and the recursion depth follows how deeply the blocks nest.
                copyVectorChildren(childGroup, block);
                target.i(i, childGroup);
            }
        }
        return target;
    }

    public static final VectorPainter rememberVectorPainter(VectorDocument vectorDocument, Composer composer, int changedFlags) {
        if (ComposerKt.G()) {
            ComposerKt.traceEventStart(1413834416, changedFlags, -1, "androidx.compose.ui.graphics.vector.rememberVectorPainter (VectorPainter.kt:171)");
        }
        Density density = (Density) composer.s(CompositionLocalsKt.d());
        float documentId = vectorDocument.getId();
        float densityValue = density.getDensity();
        // The id supplies the high 32 bits. The density bits are masked to the low 32 bits because
        // widening an int to a long sign-extends it, and without the mask a set sign bit would
        // fill the high half and erase the id bits.
        long highBits = Float.floatToRawIntBits(documentId);
        // Both floats packed into one long form the remember key
        boolean changed = composer.d((Float.floatToRawIntBits(densityValue) & 0xFFFFFFFFL) | (highBits << 32));
        Object cached = composer.y();
        // A new painter is built when changed is true or when the cached slot equals
        // Composer.a.a(). Document fields other than the id are not part of the key.
        if (changed || cached == Composer.a.a()) {
            androidx.compose.ui.graphics.vector.a_2 root = new androidx.compose.ui.graphics.vector.a_2();
            // The root group is filled before createPainter is called, so the painter receives the
            // complete copied tree.
            copyVectorChildren(root, vectorDocument.getRoot());
            cached = createPainter(density, vectorDocument, root);
            composer.o(cached);
        }
        VectorPainter painter = (VectorPainter) cached;
        // The closing trace call sits behind the same ComposerKt.G() check as traceEventStart, so
        // the two stay paired.
        if (ComposerKt.G()) {
            ComposerKt.N();
        }
        return painter;
    }

    // A tint of 16L means no color filter
    public static final r1_2 colorFilterOf(long tint, int tintBlendMode) {
        // createPainter passes this result straight to configurePainter, so a null here reaches
        // painter.r.
        return tint != 16L ? r1_2.b.a(tint, tintBlendMode) : null;
    }
}
