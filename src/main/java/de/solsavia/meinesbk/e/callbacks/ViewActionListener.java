/*
 * Callback pair: one action with no arguments, one taking a nullable View.
 */
package de.solsavia.meinesbk.e.callbacks;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface ViewActionListener {
  void onAction();
  
  void onViewAction(@Nullable View paramView);
}
