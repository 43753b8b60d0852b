/*
 * Drives ButtonBackgroundHelper on a real MaterialButton and checks, through assertions only, the
 * background it installs, how it shifts padding, and how later stroke and shape changes reach the
 * drawables returned by b() and d().
 */
package com.google.android.material.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.view.ContextThemeWrapper;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.jalnomex.simpegbatam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonBackgroundHelperTest {

  @Test public void buildsLayeredBackgroundAndMovesInsetsAndStroke() {
    MaterialButton button = new MaterialButton(new ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light));
    // Padding of 10 on every side is the base that the later padding assertions add to.
    button.setPadding(10, 10, 10, 10);
    ShapeAppearanceModel shape = ShapeAppearanceModel.builder().setAllCornerSizes(8f).build();
    ButtonBackgroundHelper helper = new ButtonBackgroundHelper(button, shape);
    helper.j = ColorStateList.valueOf(Color.BLUE);
    helper.l = ColorStateList.valueOf(Color.RED);
    helper.k = ColorStateList.valueOf(Color.BLACK);
    helper.h = 2;

    // After g() the test expects the button's background to be the RippleDrawable held in r, with
    // the drawable from b() carrying the given shape and the stroke width 2 taken from h.
    helper.g();
    assertTrue(button.getBackground() instanceof RippleDrawable);
    assertSame(helper.r, button.getBackground());
    assertSame(shape, helper.b().getShapeAppearanceModel());
    assertEquals(2f, helper.b().getStrokeWidth(), 0f);

    helper.f(4, 6);
    // 10 + 4 = 14 and 10 + 6 = 16: the test expects the arguments of f to be added to the top and
    // bottom padding while the background object stays the same.
    assertEquals(14, button.getPaddingTop());
    assertEquals(16, button.getPaddingBottom());
    assertSame(helper.r, button.getBackground());

    helper.h = 5;
    helper.h();
    assertEquals(5f, helper.b().getStrokeWidth(), 0f);
    assertEquals(5f, helper.d().getStrokeWidth(), 0f);

    ShapeAppearanceModel rounder = ShapeAppearanceModel.builder().setAllCornerSizes(20f).build();
    helper.e(rounder);
    assertSame(rounder, helper.b().getShapeAppearanceModel());
    assertSame(rounder, helper.d().getShapeAppearanceModel());
  }
}
