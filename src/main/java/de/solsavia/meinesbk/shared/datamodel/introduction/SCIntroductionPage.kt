/*
 * Introduction page text plus an image reference whose type T callers choose.
 */
package de.solsavia.meinesbk.shared.datamodel.introduction

open class SCIntroductionPage<T>(
    val headline: String,
    val content: String,
    val imageResId: T
)
