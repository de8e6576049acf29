/*
 * Contract for an object that reports readiness and can be reset.
 */
package de.solsavia.meinesbk.f.lifecycle;

public interface Resettable {
  boolean isReady();
  
  void reset();
}
