/*
 * Lets an animation listener be written by implementing only onAnimationEnd. The start and repeat
 * callbacks are default methods that forward to empty static methods in the nested DefaultImpls
 * holder, so they do nothing.
 */
package de.valvono.ui.components.hint;

import android.view.animation.Animation;

import org.jetbrains.annotations.Nullable;

/**
 * The interface {@link AnimationEndListener} extends {@link Animation.AnimationListener} and defaults
 * everything but onAnimationEnd.
 */
interface AnimationEndListener extends Animation.AnimationListener {

    @Override
    default void onAnimationStart(@Nullable Animation animation) { DefaultImpls.onAnimationStart(this, animation); }

    /**
     * This is the only abstract method left, so a lambda can implement the interface.
     */
    @Override
    void onAnimationEnd(@Nullable Animation animation);

    @Override
    default void onAnimationRepeat(@Nullable Animation animation) { DefaultImpls.onAnimationRepeat(this, animation); }

    /**
     * Defaults everything but {@link #onAnimationEnd(Animation)}.
     */
    final class DefaultImpls {

        /**
         * Does nothing; this is the shared body behind the default onAnimationStart.
         */
        public static void onAnimationStart(AnimationEndListener listener, @Nullable Animation animation) {
        }

        public static void onAnimationRepeat(AnimationEndListener listener, @Nullable Animation animation) {
        }
    }

}
