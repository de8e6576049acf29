package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * View animations of the scan and edit screens.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class AnimRes {
  public static final int floating_button_animation = R.anim.floating_button_animation;
  
  public static final int release_button_capture = R.anim.release_button_capture;

  private AnimRes() {
  }
}
