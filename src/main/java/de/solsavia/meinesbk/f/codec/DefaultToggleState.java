/*
 * Stores ToggleState as a single boolean that starts enabled; enable and disable overwrite it, so
 * repeating either call changes nothing.
 */
package de.solsavia.meinesbk.f.codec;

public final class DefaultToggleState implements ToggleState {
  private boolean enabled = true;
  
  @Override
  public void enable() {
    this.enabled = true;
  }
  
  @Override
  public boolean isEnabled() {
    return this.enabled;
  }
  
  @Override
  public void disable() {
    this.enabled = false;
  }
}
