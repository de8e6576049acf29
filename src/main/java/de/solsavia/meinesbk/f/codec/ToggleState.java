/*
 * Contract for an on/off switch whose state isEnabled reports.
 */
package de.solsavia.meinesbk.f.codec;

public interface ToggleState {
  void disable();
  
  void enable();
  
  boolean isEnabled();
}
