/*
 * Holds one dependency rule: referrer identifier, referred value and its action.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver

class SCFormElementDependencyObserverConfiguration(
    val referrerIdentifier: String,
    val referredValue: String,
    val action: SCFormElementDependencyObserverAction
) {
}
