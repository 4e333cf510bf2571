/*
 * Emulates View scale and translation below API level 11 by attaching to each view a zero-duration
 * animation that keeps its final transformation. getInstance hands out one instance per view,
 * cached weakly. Each setter stores its value between updateBounds and invalidateParent, so the
 * parent redraws both the old and the new screen area. While drawing, the framework calls
 * applyTransformation, which rebuilds the matrix from the stored fields through computeMatrix.
 */
package com.cynoza.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Transforms Views through a zero-length, fill-after Animation on platforms before API level 11.
 */
public final class ViewTransformAnimation extends Animation {

  /**
   * Build.VERSION.SDK is a string, so it is parsed before being compared with API level 11.
   */
  public static final boolean LEGACY = Integer.valueOf(Build.VERSION.SDK) < 11;

  /**
   * Keys are held weakly, so a discarded view can be collected with its entry; the value refers
   * back to the view only through a WeakReference, because a strong reference would keep the key
   * reachable.
   */
  private static final WeakHashMap<View,ViewTransformAnimation> CACHE = new WeakHashMap<View, ViewTransformAnimation>();

  private final Camera camera = new Camera();

  private final WeakReference<View> view;

  private float scaleX;
  private float scaleY;
  private float translationX;
  private float translationY;

  private float pivotX;
  private float pivotY;

  private float rotationX;
  private float rotationY;
  private float rotationZ;

  private float alpha;

  /**
   * While false, computeMatrix pivots on the view's centre and ignores pivotX and pivotY.
   */
  private boolean pivotSet;

  /**
   * Area in parent coordinates before the latest change, captured by updateBounds and merged into
   * the invalidated region.
   */
  private final RectF bounds;
  /**
   * Scratch rect for the area after the change, so bounds keeps the old one.
   */
  private final RectF dirtyBounds;

  /**
   * Scratch matrix reused by computeBounds, separate from the Transformation's own matrix.
   */
  private final Matrix matrix;

  private ViewTransformAnimation(final View view) {
    this.alpha = 1f;
    this.scaleX = 1f;
    this.scaleY = 1f;
    this.bounds = new RectF();
    this.dirtyBounds = new RectF();
    this.matrix = new Matrix();
    this.view = new WeakReference<View>(view);
    // Zero duration ends the animation at once, and fill-after keeps its transformation applied
    // afterwards, so the stored values act as a standing transform until changed.
    setDuration(0);
    setFillAfter(true);
    // Attaching replaces any animation the view had; getInstance detects the reverse case by
    // comparing with getAnimation.
    view.setAnimation(this);
  }

  public static ViewTransformAnimation getInstance(final View view) {
    //reuse the cached instance as long as it is still the view's current animation
    ViewTransformAnimation viewTransformAnimation = CACHE.get(view);
    if (viewTransformAnimation == null || viewTransformAnimation != view.getAnimation()) {
      //first call for this view, or the view's animation has been replaced
      viewTransformAnimation = new ViewTransformAnimation(view);
      CACHE.put(view, viewTransformAnimation);
    }
    return viewTransformAnimation;
  }

  /**
   * Before we px-propertize one of our dirty little fields, call me so we can prepare for a dirty invalidate operation
   */
  private void updateBounds() {
    // The view may already have been collected, in which case no bounds are taken.
    final View view = this.view.get();
    if (view != null) {
      computeBounds(bounds, view);
    }
  }

  /**
   * When rotating, the Camera overwrites transformMatrix; otherwise the method builds onto
   * whatever it already holds, which is why computeBounds resets its matrix first.
   */
  private void computeMatrix(final Matrix transformMatrix, final View view) {

    final float width = view.getWidth();
    final float height = view.getHeight();

    final float pivotX = this.pivotSet ? this.pivotX : width / 2;
    final float pivotY = this.pivotSet ? this.pivotY : height / 2;

    final float rotationX = this.rotationX;
    final float rotationY = this.rotationY;
    final float rotationZ = this.rotationZ;

    if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
      final Camera camera = this.camera;
      camera.save();
      camera.rotateX(rotationX);
      camera.rotateY(rotationY);
      camera.rotateZ(-rotationZ);
      camera.getMatrix(transformMatrix);
      camera.restore();
      // Moving the pivot to the origin before the rotation and back after makes the view turn
      // about the pivot rather than its top-left corner.
      transformMatrix.preTranslate(-pivotX, -pivotY);
      transformMatrix.postTranslate(pivotX, pivotY);
    }

    final float scaleX = this.scaleX;
    final float scaleY = this.scaleY;

    if (scaleX != 1 || scaleY != 1) {

      //scale, then shift so that the pivot point stays in place
      transformMatrix.postScale(scaleX, scaleY);

      // For width 100, default pivot 50 and scaleX 2, scaling moves the pivot to 100, and dx =
      // -(50/100)*(200-100) = -50 brings it back to 50.
      final float dx = -(pivotX / width) * ((width * scaleX) - width);
      final float dy = -(pivotY / height) * ((height * scaleY) - height);
      transformMatrix.postTranslate(dx, dy);

    }

    // Translation is added last, so it is not scaled.
    transformMatrix.postTranslate(translationX, translationY);
  }

  private void computeBounds(final RectF bounds, final View view) {
    bounds.set(0, 0, view.getWidth(), view.getHeight());
    //get the view's bounds and let it be our starting point
    final Matrix matrix = this.matrix;
    matrix.reset();
    computeMatrix(matrix, view);
    // mapRect yields the transformed rect's bounding box in view coordinates; the offset moves it
    // into the parent's coordinates, where invalidate expects it.
    matrix.mapRect(bounds);
    bounds.offset(view.getLeft(), view.getTop());
    // Keeps left ≤ right and top ≤ bottom before the rect is unioned and invalidated.
    if (bounds.right < bounds.left) {
      final float f = bounds.right;
      bounds.right = bounds.left;
      bounds.left = f;
    }
    if (bounds.bottom < bounds.top) {
      final float f = bounds.top;
      bounds.top = bounds.bottom;
      bounds.bottom = f;
    }
  }

  /**
   * After we px-propertize one of our dirty little fields, call me so we can invalidate our parent
   */
  private void invalidateParent() {
    final View view = this.view.get();
    // With no parent there is nothing to invalidate; the cast below takes the parent to be a View.
    if (view != null && view.getParent() != null) {
      final RectF dirtyBounds = this.dirtyBounds;
      computeBounds(dirtyBounds, view);
      // For a 100-wide view at left 0 moved by translationX 30, the old area is 0..100 and the new
      // one 30..130, so 0..130 is redrawn and the old pixels are cleared too.
      dirtyBounds.union(bounds);
      final float left = dirtyBounds.left;
      final float top = dirtyBounds.top;
      final float right = dirtyBounds.right;
      final float bottom = dirtyBounds.bottom;
      View parent = (View) view.getParent();
      // floor and ceil round outwards, so pixels only partly covered at fractional edges are
      // included.
      parent.invalidate((int) Math.floor(left),
                        (int) Math.floor(top),
                        (int) Math.ceil(right),
                        (int) Math.ceil(bottom));
    }
  }

  public void setScaleX(final float scaleX) {
    // An equal value returns with no redraw. updateBounds must run before the field changes so
    // that it captures the old area, and invalidateParent must run after.
    if (this.scaleX != scaleX) {
      updateBounds();
      this.scaleX = scaleX;
      invalidateParent();
    }
  }

  @Override
  protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
    // Runs during drawing and sets alpha and the matrix from the current fields each time, with
    // interpolatedTime unused.
    final View view = this.view.get();
    if (view != null) {
      transformation.setAlpha(alpha);
      computeMatrix(transformation.getMatrix(), view);
    }
  }

  public void setScaleY(final float scaleY) {
    if (this.scaleY != scaleY) {
      updateBounds();
      this.scaleY = scaleY;
      invalidateParent();
    }
  }

  public void setTranslationX(final float translationX) {
    if (this.translationX != translationX) {
      updateBounds();
      this.translationX = translationX;
      invalidateParent();
    }
  }

  /**
   * The same capture, set and invalidate sequence as setScaleX, applied to the vertical offset.
   */
  public void setTranslationY(final float translationY) {
    if (this.translationY != translationY) {
      updateBounds();
      this.translationY = translationY;
      invalidateParent();
    }
  }

}
