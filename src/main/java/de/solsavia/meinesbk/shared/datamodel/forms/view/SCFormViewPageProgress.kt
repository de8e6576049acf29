package de.solsavia.meinesbk.shared.datamodel.forms.view

/**
 * The position of a page among all steps of a form, both counted from 1.
 */
class SCFormViewPageProgress(
    val step: Int,
    val countOfSteps: Int
)
