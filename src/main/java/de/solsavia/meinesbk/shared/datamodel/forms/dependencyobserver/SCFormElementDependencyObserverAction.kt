package de.solsavia.meinesbk.shared.datamodel.forms.dependencyobserver

/**
 * What an element does when the value of the element it refers to changes.
 */
enum class SCFormElementDependencyObserverAction {
    SHOW_IF_REFERRER_EQUALS,
    SHOW_IF_REFERRER_IS_GREATER_OR_EQUALS,
    SHOW_IF_REFERRER_IS_LESS_OR_EQUALS,
    REQUIRED_IF_REFERRER_EQUALS,
    OPTIONAL_IF_REFERRER_EQUALS
}
