/*
 * Cubic easing curves: each returns start plus end times a cubic of time/duration, so end acts as
 * the total change rather than the final value.
 */
package com.garrivo.photopicker.crop.util;

public final class CubicEasing {
  public static float easeOut(float time, final float start, final float end, final float duration) {
    return end * ((time = time / duration - 1) * time * time + 1) + start;
  }
  
  public static float easeIn(float time, final float start, final float end, final float duration) {
    return end * (time /= duration) * time * time + start;
  }
  
  public static float easeInOut(float time, final float start, final float end, final float duration) {
    if ((time /= duration / 2) < 1) return end / 2 * time * time * time + start;
    // At the midpoint, time becomes -1 here, which yields start + end/2.
    return end / 2 * ((time -= 2) * time * time + 2) + start;
  }
}
