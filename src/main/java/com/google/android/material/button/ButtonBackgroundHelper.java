/*
 * Builds and restyles the background drawable of a MaterialButton from the shape model, colors,
 * stroke, insets and elevation held in its fields. g() stacks a transparent surface-stroke layer
 * under a tinted fill, adds insets and a ripple, installs the result on the button and keeps it in
 * r. The accessors b(), d() and a() pull the fill, surface-stroke and ripple drawables back out of
 * r, so that e() and h() can update them in place. They return null until g() has run.
 */
package com.google.android.material.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.jalnomex.simpegbatam.R;

import com.google.android.material.color.MaterialColors;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.ripple.RippleUtils;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

public class ButtonBackgroundHelper
{
    /**
     * True from API 21, where g() uses a platform RippleDrawable; it also decides how c() unwraps
     * r.
     */
    public static final boolean t = Build.VERSION.SDK_INT >= 21;
    /**
     * When true, the surface-stroke layer gets the theme's colorSurface as its stroke color
     * instead of 0.
     */
    public boolean n = false;
    public final MaterialButton a;
    public ShapeAppearanceModel b;
    /**
     * c, e, d and f are the left, top, right and bottom insets passed to InsetDrawable in g(), and
     * f() rewrites e and f.
     */
    public int f;
    public int e;
    public int d;
    public int c;
    public int g_3;
    /**
     * k and h are the stroke color and width applied to the fill; h is also the width of the
     * surface-stroke layer.
     */
    public ColorStateList k;
    public int h;
    /**
     * Elevation given to the fill after g() installs the background.
     */
    public int s;

    /**
     * j and i tint the fill, and i is applied only when non-null.
     */
    public ColorStateList j;
    public PorterDuff.Mode i;

    /**
     * The ripple color, passed through sanitizeRippleDrawableColor in g().
     */
    public ColorStateList l;
    /**
     * When true, f() changes insets and padding without rebuilding the background.
     */
    public boolean o = false;
    public LayerDrawable r;
    public boolean q;
    public Drawable m;
    public boolean p = false;
    public ButtonBackgroundHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearance)
    {
        this.a = materialButton;
        this.b = shapeAppearance;
    }

    public MaterialShapeDrawable b()
    {
        return c(false);
    }

    /**
     * From API 21, r is the RippleDrawable whose layer 0 is an InsetDrawable around the
     * {surface-stroke, fill} stack, so it is unwrapped first; below 21, r is the stack itself.
     * Index 1 gives the fill and index 0 gives the surface-stroke layer.
     */
    public final MaterialShapeDrawable c(boolean surfaceStroke)
    {
        LayerDrawable layerDrawable = this.r;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            layerDrawable = this.r;
            if (t)
            {
                layerDrawable = (LayerDrawable)((InsetDrawable)this.r.getDrawable(0)).getDrawable();
            }
            return (MaterialShapeDrawable) layerDrawable.getDrawable(!surfaceStroke ? 1 : 0);
        } else {
            return null;
        }
    }


    /**
     * Stores the model first so that a later g() uses it, then pushes it into whichever drawables
     * already exist. Only the fill and surface-stroke layers are invalidated.
     */
    public void e(ShapeAppearanceModel shapeAppearance)
    {
        b = shapeAppearance;
        if (b() != null)
        {
            b().setShapeAppearanceModel(shapeAppearance);
            b().invalidateSelf();
        }

        if (d() != null)
        {
            d().setShapeAppearanceModel(shapeAppearance);
            d().invalidateSelf();
        }

        if (a() != null)
        {
            a().setShapeAppearanceModel(shapeAppearance);
        }

    }

    /**
     * Picks layer 2 when r has more than two layers, as in the pre-21 stack where that layer is m,
     * and otherwise picks layer 1.
     */
    public Shapeable a()
    {
        return r != null && r.getNumberOfLayers() > 1
                ? (Shapeable)
                (r.getNumberOfLayers() > 2
                        ? (Shapeable) r.getDrawable(2)
                        : (Shapeable) r.getDrawable(1))
                : null;
    }

    public final MaterialShapeDrawable d()
    {
        return c(true);
    }

    /**
     * Padding shifts by the change in each inset so the gap to the drawn background is kept. For
     * example, paddingTop 10 with an old top inset of 4 and a new one of 6 becomes 12. The old
     * inset values must be read before e and f are overwritten.
     */
    public final void f(int top, int bottom)
    {

        int x1 = ViewCompat.getPaddingStart(a);
        int y1 = a.getPaddingTop();
        int x2 = ViewCompat.getPaddingEnd(a);
        int y2 = a.getPaddingBottom();


        int oldInsetBottom = f;
        f = bottom;

        int oldInsetTop = e;
        e = top;

        if (!o)
        {
            g();
        }

        ViewCompat.setPaddingRelative(a,x1, y1+top-oldInsetTop,x2, y2+bottom-oldInsetBottom);
    }


    public final void g()
    {
        // from API 21 on the layers are wrapped in a RippleDrawable
        MaterialButton materialButton = a;
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(b);

        materialShapeDrawable.initializeElevationOverlay(a.getContext());
        DrawableCompat.setTintList(materialShapeDrawable, j);
        if (i != null) {
            DrawableCompat.setTintMode(materialShapeDrawable, i);
        }

        materialShapeDrawable.setStroke(h, k);

        // This transparent layer (tint 0) is stroked with width h and sits under the fill.
        MaterialShapeDrawable maskDrawable = new MaterialShapeDrawable(b);
        maskDrawable.setTint(0);
        maskDrawable.setStroke(
                h, n ? MaterialColors.getColor(materialButton, R.attr.colorSurface)
                        : 0);

        Drawable drawable;

        if (t)
        {
            // m is a plain shape drawable used as the ripple's mask, so the ripple is clipped to
            // the button's shape.
            m = new MaterialShapeDrawable(b);
            DrawableCompat.setTint(m, -1);
            ColorStateList rippleColorStateList = RippleUtils.sanitizeRippleDrawableColor(l);
            LayerDrawable layerRippleDrawable = new LayerDrawable(new Drawable[] {maskDrawable, materialShapeDrawable});
            InsetDrawable insetRippleDrawable = new InsetDrawable(layerRippleDrawable, c, e, d, f);
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColorStateList, insetRippleDrawable, m);
            drawable = rippleDrawable;
            r = rippleDrawable;
        }
        else
        {
            // Below API 21 the ripple is a third layer inside the stack, and the inset wraps all
            // three layers.
            m = new RippleDrawableCompat(b);
            DrawableCompat.setTintList(m, RippleUtils.sanitizeRippleDrawableColor(l));
            r = new LayerDrawable(new Drawable[] {maskDrawable, materialShapeDrawable, m});
            InsetDrawable insetRippleDrawable = new InsetDrawable(r, c, e, d, f);
            drawable = insetRippleDrawable;
        }

        materialButton.setInternalBackground(drawable);
        // Elevation is set only after r is assigned, because b() needs r to find the fill.
        MaterialShapeDrawable backgroundDrawable = b();
        if (backgroundDrawable != null)
        {
            backgroundDrawable.setElevation(s);
        }
    }

    /**
     * Reapplies stroke width and colors without rebuilding. It does nothing before g() has run,
     * and it touches the surface-stroke layer only when the fill exists.
     */
    public final void h()
    {
        MaterialShapeDrawable backgroundDrawable = b();
        MaterialShapeDrawable strokeDrawable = d();
        if (backgroundDrawable != null)
        {
            backgroundDrawable.setStroke(h, k);
            if (strokeDrawable != null)
            {
                int fillColor = n ? MaterialColors.getColor(a, R.attr.colorSurface) : 0;
                strokeDrawable.setStroke(h, fillColor);
            }
        }
    }
}
