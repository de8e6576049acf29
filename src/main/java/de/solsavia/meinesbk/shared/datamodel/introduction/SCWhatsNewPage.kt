/*
 * Introduction page that also carries an integer appVersion.
 */
package de.solsavia.meinesbk.shared.datamodel.introduction

class SCWhatsNewPage<T>(
    headline: String,
    content: String,
    imageResId: T,
    val appVersion: Int,
) : SCIntroductionPage<T>(headline, content, imageResId)
