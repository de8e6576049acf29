/*
 * Callback interface whose one method receives a boolean flag value.
 */
package de.solsavia.meinesbk.activation;

public interface FlagListener {
  void onFlagChanged(boolean paramBoolean);
}
