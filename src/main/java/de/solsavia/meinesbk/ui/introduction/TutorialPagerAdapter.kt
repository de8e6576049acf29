package de.solsavia.meinesbk.ui.introduction

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import de.solsavia.meinesbk.utils.asArgs
import de.solsavia.meinesbk.shared.datamodel.introduction.SCIntroductionPage

/**
 * An adapter used for showing the content in a [ViewPager]. This type of adapter transforms a list of
 * [SCIntroductionPage] content model into a set of [TutorialPageFragment] (via the index based approach of [FragmentPagerAdapter]).
 */
class TutorialPagerAdapter(fm: FragmentManager, private val pages: List<SCIntroductionPage<Int>>, private val arguments: Bundle, behavior: Int) :
        FragmentPagerAdapter(fm, behavior) {

    /**
     * With an empty list the pager shows no pages.
     */
    override fun getCount(): Int = pages.size

    override fun getItem(position: Int): Fragment {

        val fragment = TutorialPageFragment()

        /*
         * write the content data into the fragment's arguments:
         */
        val args: Bundle = pages[position].asArgs(arguments).apply {
            // Only the final position is marked, for example position 4 of 5 pages.
            // TutorialPageFragment then swaps the next hint for the close button.
            putBoolean("de.solsavia.meinesbk.model.intro.TutorialPage.isLast", position == pages.size - 1)
        }
        fragment.arguments = args

        return fragment
    }
}
