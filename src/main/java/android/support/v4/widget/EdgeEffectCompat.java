/*
 * Wraps a platform edge-glow effect behind one API that works across Android releases. A static
 * block picks an EdgeEffectImpl once from the SDK level. Every instance forwards its calls to it,
 * passing the opaque effect object it created in the constructor. From level 14 calls go to
 * EdgeEffectCompatIcs; below that, Base makes each call a no-op.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

public class EdgeEffectCompat {
    /**
     * Chosen once in the static block and shared by all instances.
     */
    private static EdgeEffectImpl IMPL;
    /**
     * Opaque effect created by IMPL; null under Base, whose methods ignore it.
     */
    private Object edgeEffect;

    interface EdgeEffectImpl {
        Object newEdgeEffect(Context context);

        void setSize(Object edgeEffect, int width, int height);

        boolean isFinished(Object edgeEffect);

        boolean onPull(Object edgeEffect, float deltaDistance);

        boolean draw(Object edgeEffect, Canvas canvas);

        void finish(Object edgeEffect);

        boolean onRelease(Object edgeEffect);
    }

    /**
     * Fallback with no effect: isFinished reports true, and draw and onPull return false, so
     * callers see nothing to animate or redraw.
     */
    static class Base implements EdgeEffectImpl {
        @Override
        public Object newEdgeEffect(Context context) {
            return null;
        }

        @Override
        public void setSize(Object edgeEffect, int width, int height) {
        }

        @Override
        public boolean onPull(Object edgeEffect, float deltaDistance) {
            return false;
        }

        @Override
        public boolean isFinished(Object edgeEffect) {
            return true;
        }

        @Override
        public boolean draw(Object edgeEffect, Canvas canvas) {
            return false;
        }

        @Override
        public void finish(Object edgeEffect) {
        }

        @Override
        public boolean onRelease(Object edgeEffect) {
            return false;
        }
    }

    static class Api14 implements EdgeEffectImpl {
        @Override
        public Object newEdgeEffect(Context context) {
            return EdgeEffectCompatIcs.newEdgeEffect(context);
        }

        @Override
        public void setSize(Object edgeEffect, int width, int height) {
            EdgeEffectCompatIcs.setSize(edgeEffect, width, height);
        }

        @Override
        public boolean onPull(Object edgeEffect, float deltaDistance) {
            return EdgeEffectCompatIcs.onPull(edgeEffect, deltaDistance);
        }

        @Override
        public boolean isFinished(Object edgeEffect) {
            return EdgeEffectCompatIcs.isFinished(edgeEffect);
        }

        @Override
        public boolean draw(Object edgeEffect, Canvas canvas) {
            return EdgeEffectCompatIcs.draw(edgeEffect, canvas);
        }

        @Override
        public void finish(Object edgeEffect) {
            EdgeEffectCompatIcs.finish(edgeEffect);
        }

        @Override
        public boolean onRelease(Object edgeEffect) {
            return EdgeEffectCompatIcs.onRelease(edgeEffect);
        }
    }

    /**
     * Adds nothing to Api14, so level 21 and above behave as 14 does.
     */
    static class Api21 extends Api14 {
    }

    static {
        // The highest level is tested first so a device gets the newest implementation it
        // supports.
        if (Build.VERSION.SDK_INT >= 21) {
            IMPL = new Api21();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new Api14();
        } else {
            IMPL = new Base();
        }
    }

    public EdgeEffectCompat(Context context) {
        this.edgeEffect = IMPL.newEdgeEffect(context);
    }

    public void setSize(int width, int height) {
        IMPL.setSize(this.edgeEffect, width, height);
    }

    public boolean isFinished() {
        return IMPL.isFinished(this.edgeEffect);
    }

    public boolean onPull(float deltaDistance) {
        return IMPL.onPull(this.edgeEffect, deltaDistance);
    }

    public boolean draw(Canvas canvas) {
        return IMPL.draw(this.edgeEffect, canvas);
    }

    public void finish() {
        IMPL.finish(this.edgeEffect);
    }

    public boolean onRelease() {
        return IMPL.onRelease(this.edgeEffect);
    }
}
