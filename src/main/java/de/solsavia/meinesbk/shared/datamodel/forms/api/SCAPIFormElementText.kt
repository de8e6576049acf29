/*
 * Holds a text element with an optional link and passes the shared element settings to
 * SCAPIFormElement.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver.SCFormElementDependencyObserverConfiguration
import kotlinx.serialization.json.JsonObject

/**
 * linkText and linkReference are separate nullable values, so either may be set without the other;
 * only text and identifier are required.
 */
class SCAPIFormElementText (
    val text: String,
    val linkText: String? = null,
    val linkReference: String? = null,
    identifier: String,
    jsonObject: JsonObject? = null,
    hidden: Boolean = true,
    autoHidden: Boolean = false,
    optional: Boolean = false,
    dependencyObserverConfiguration: SCFormElementDependencyObserverConfiguration? = null
) :
    SCAPIFormElement(identifier, jsonObject, hidden, autoHidden, optional, dependencyObserverConfiguration)
