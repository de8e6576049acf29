/*
 * Single-method callback that takes one boolean argument per call.
 */
package de.solsavia.meinesbk.e.callbacks;

public interface ToggleListener {
  void onToggled(boolean paramBoolean);
}
