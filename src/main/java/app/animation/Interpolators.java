/*
 * Builds Android PathInterpolator timing curves, either from two cubic Bezier control points or
 * from an arbitrary Path. The outer static methods delegate to the nested factory, so both entry
 * points return the same kind of object.
 */
package app.animation;

import android.graphics.Path;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

public abstract class Interpolators {

    public abstract static class PathInterpolatorFactory {
        /**
         * The curve always runs from (0,0) to (1,1), so the four arguments give only the two inner
         * control points.
         */
        public static android.view.animation.Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
            return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
        }

        public static android.view.animation.Interpolator createFromPath(Path path) {
            return new PathInterpolator(path);
        }
    }

    public static android.view.animation.Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
        return PathInterpolatorFactory.create(controlX1, controlY1, controlX2, controlY2);
    }

    public static android.view.animation.Interpolator createFromPath(Path path) {
        return PathInterpolatorFactory.createFromPath(path);
    }
}
