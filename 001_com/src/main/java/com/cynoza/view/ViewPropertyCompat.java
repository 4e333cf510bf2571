/*
 * Routes each scale or translation call by ViewTransformAnimation.LEGACY. Below API level 11 the
 * value goes to the view's cached ViewTransformAnimation, which redraws the view through a matrix.
 * Otherwise it goes straight to the View's own property setter through the nested
 * ViewPropertyCompatApi. Each public method follows that same two-way branch for one property.
 */
package com.cynoza.view;

import android.view.View;
import com.cynoza.view.animation.ViewTransformAnimation;

/**
 * Sets scale and translation of Views, falling back to a transforming Animation
 * on platforms before API level 11.
 */
public final class ViewPropertyCompat {

  public static void setScaleX(final View view, final float value) {
    // getInstance reuses the animation already attached to the view, so successive calls (scaleX,
    // then translationX) accumulate in one matrix instead of replacing each other.
    if (ViewTransformAnimation.LEGACY) {
      ViewTransformAnimation.getInstance(view).setScaleX(value);
    } else {
      ViewPropertyCompatApi.setScaleX(view, value);
    }
  }

  public static void setScaleY(final View view, final float value) {
    if (ViewTransformAnimation.LEGACY) {
      ViewTransformAnimation.getInstance(view).setScaleY(value);
    } else {
      ViewPropertyCompatApi.setScaleY(view, value);
    }
  }

  public static void setTranslationX(final View view, final float value) {
    if (ViewTransformAnimation.LEGACY) {
      ViewTransformAnimation.getInstance(view).setTranslationX(value);
    } else {
      ViewPropertyCompatApi.setTranslationX(view, value);
    }
  }

  public static void setTranslationY(final View view, final float value) {
    if (ViewTransformAnimation.LEGACY) {
      ViewTransformAnimation.getInstance(view).setTranslationY(value);
    } else {
      ViewPropertyCompatApi.setTranslationY(view, value);
    }
  }


  //will only be executed with 3.0 or greater
  private static final class ViewPropertyCompatApi {
    /**
     * These View methods exist from API level 11 on; callers reach them only after LEGACY has been
     * checked as false.
     */
    static void setScaleX(final View view, final float value) {
      view.setScaleX(value);
    }
    static void setScaleY(final View view, final float value) {
      view.setScaleY(value);
    }
    static void setTranslationX(final View view, final float value) {
      view.setTranslationX(value);
    }
    static void setTranslationY(final View view, final float value) {
      view.setTranslationY(value);
    }
  }

}
