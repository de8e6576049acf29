package de.valvono.ui.components;

/**
 * Tells the live scan rectangle how preview coordinates map onto the screen.
 */
public interface AnimatedRectangleCoordinator {

    float getPreviewScalingFactor();

    boolean isPreviewAvailable();
}
