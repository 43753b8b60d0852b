package w3;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import com.jalnomex.simpegbatam.R;
import com.google.android.material.button.MaterialButton;

import g.d_2;

import k0.x_2;

import m4.b_2;

import o4.f_2;
import o4.j_2;
import o4.n_2;

/**
 * Builds and updates the layered background of a MaterialButton. t selects the API 21+ layout.
 */
public class a_2
{
    public static final boolean t = Build.VERSION.SDK_INT >= 21;
    public boolean n = false;
    public final MaterialButton a;
    public j_2 b;
    public int f;
    public int e;
    public int d;
    public int c;
    public int g_3;
    public ColorStateList k;
    public int h;
    public int s;

    public ColorStateList j;
    public PorterDuff.Mode i;

    public ColorStateList l;
    public boolean o = false;
    public LayerDrawable r;
    public boolean q;
    public Drawable m;
    public boolean p = false;
    public a_2(MaterialButton materialButton, j_2 shapeAppearance)
    {
        this.a = materialButton;
        this.b = shapeAppearance;
    }

    public f_2 b()
    {
        return c(false);
    }

    /**
     * From API 21, r is a RippleDrawable whose layer 0 is an InsetDrawable around [mask, shape].
     * Below API 21, r is [mask, shape, m]. Returns null until g() has built r.
     */
    public final f_2 c(boolean surfaceStroke)
    {
        LayerDrawable layerDrawable = this.r;
        if (layerDrawable != null && layerDrawable.getNumberOfLayers() > 0) {
            layerDrawable = this.r;
            if (t)
            {
                layerDrawable = (LayerDrawable)((InsetDrawable)this.r.getDrawable(0)).getDrawable();
            }
            // surfaceStroke true picks layer 0 (the mask/stroke shape). False picks layer 1 (the
            // fill shape).
            return (f_2) layerDrawable.getDrawable(!surfaceStroke ? 1 : 0);
        } else {
            return null;
        }
    }


    /**
     * The new shape goes to the fill, the stroke layer and the ripple mask so all outlines match.
     * Missing layers are skipped.
     */
    public void e(j_2 shapeAppearance)
    {
        b = shapeAppearance;
        if (b() != null)
        {
            b().j.a = shapeAppearance;
            b().invalidateSelf();
        }

        if (d() != null)
        {
            d().j.a = shapeAppearance;
            d().invalidateSelf();
        }

        if (a() != null)
        {
            a().setShapeAppearanceModel(shapeAppearance);
        }

    }

    public n_2 a()
    {
        // A RippleDrawable with a mask has two layers, so m is at index 1. The pre-21 layout has
        // three layers with m at index 2.
        return r != null && r.getNumberOfLayers() > 1
                ? (n_2)
                (r.getNumberOfLayers() > 2
                        ? (n_2) r.getDrawable(2)
                        : (n_2) r.getDrawable(1))
                : null;
    }

    public final f_2 d()
    {
        return c(true);
    }

    /**
     * Padding shifts by the inset change, so content stays put. For example, top inset 4 to 6 with
     * padding 10 gives padding 12. The background is rebuilt unless o is set.
     */
    public final void f(int top, int bottom)
    {

        int x1 = x_2.q(a);
        int y1 = a.getPaddingTop();
        int x2 = x_2.p(a);
        int y2 = a.getPaddingBottom();


        int oldInsetBottom = f;
        f = bottom;

        int oldInsetTop = e;
        e = top;

        if (!o)
        {
            g();
        }

        x_2.M(a,x1, y1+top-oldInsetTop,x2, y2+bottom-oldInsetBottom);
    }


    public final void g()
    {
        // from API 21 on the layers are wrapped in a RippleDrawable
        MaterialButton materialButton = a;
        f_2 materialShapeDrawable = new f_2(b);

        materialShapeDrawable.n(a.getContext());
        e0.a_2.k(materialShapeDrawable, j);
        if (i != null) {
            e0.a_2.l(materialShapeDrawable, i);
        }

        materialShapeDrawable.s(h, k);

        f_2 maskDrawable = new f_2(b);
        // The mask shape has a transparent fill. Its stroke uses colorSurface only when n is set,
        // otherwise color 0.
        maskDrawable.setTint(0);
        maskDrawable.r(
                h, n ? d_2.g(materialButton, R.attr.colorSurface)
                        : 0);

        Drawable drawable;

        if (t)
        {
            m = new f_2(b);
            // The tint -1 is opaque white. The ripple mask uses only its shape and alpha.
            e0.a_2.j(m, -1);
            ColorStateList rippleColorStateList = b_2.a(l);
            LayerDrawable layerRippleDrawable = new LayerDrawable(new Drawable[] {maskDrawable, materialShapeDrawable});
            // c, e, d and f are the left, top, right and bottom insets, in InsetDrawable argument
            // order.
            InsetDrawable insetRippleDrawable = new InsetDrawable(layerRippleDrawable, c, e, d, f);
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColorStateList, insetRippleDrawable, m);
            drawable = rippleDrawable;
            r = rippleDrawable;
        }
        else
        {
            m = new m4.a_2(b);
            e0.a_2.k(m, b_2.a(l));
            r = new LayerDrawable(new Drawable[] {maskDrawable, materialShapeDrawable, m});
            InsetDrawable insetRippleDrawable = new InsetDrawable(r, c, e, d, f);
            drawable = insetRippleDrawable;
        }

        materialButton.setInternalBackground(drawable);
        f_2 backgroundDrawable = b();
        if (backgroundDrawable != null)
        {
            backgroundDrawable.o(s);
        }
    }

    /**
     * Reapplies stroke width h and color k, and keeps the mask stroke in step with them. Does
     * nothing before g() has run.
     */
    public final void h()
    {
        f_2 backgroundDrawable = b();
        f_2 strokeDrawable = d();
        if (backgroundDrawable != null)
        {
            backgroundDrawable.s(h, k);
            if (strokeDrawable != null)
            {
                // This uses the same surface-color rule as g(), so a refresh matches a full
                // rebuild.
                int fillColor = n ? d_2.g(a, R.attr.colorSurface) : 0;
                strokeDrawable.r(h, fillColor);
            }
        }
    }
}
