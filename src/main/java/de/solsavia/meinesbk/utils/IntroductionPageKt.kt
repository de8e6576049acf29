package de.solsavia.meinesbk.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import de.solsavia.meinesbk.shared.datamodel.introduction.SCIntroductionPage

/**
 * Additional extension function to obtain an instance of [Bundle] depending on the receiver [SCIntroductionPage] object.
 *
 * @param bundle Optional arguments to include in the resulting [Bundle]
 * @return The initialized [Bundle]
 */
fun SCIntroductionPage<Int>.asArgs(bundle: Bundle?): Bundle {
    val args = Bundle()
    // Caller arguments are copied first, so the three page keys below overwrite any entries with
    // the same names.
    if (bundle != null) args.putAll(bundle)

    // The keys are literal strings shared with whatever reads these arguments back, so renaming
    // one on a single side loses that value.
    args.putInt("de.solsavia.meinesbk.model.intro.TutorialPage.drawableId", imageResId)
    args.putString("de.solsavia.meinesbk.model.intro.TutorialPage.message", content)
    args.putString("de.solsavia.meinesbk.model.intro.TutorialPage.title", headline)
    return args
}

/**
 * Obtain the matching [Drawable] instance for the given receiver [SCIntroductionPage].
 *
 * @param context To use for obtaining the [Drawable] object
 * @return The [Drawable] instance for the given introduction page
 */
internal fun SCIntroductionPage<Int>.getDrawable(context: Context): Drawable? =
    ContextCompat.getDrawable(context, imageResId)
