/*
 * Three activation phases: first activation, reactivation, and activation in progress.
 */
package de.solsavia.meinesbk.logic.ast.activation;

/**
 * Der Aktivierungsstatus.
 */
public enum ActivationState {

    INITIAL,

    REACTIVATION,

    IN_PROGRESS,
}
