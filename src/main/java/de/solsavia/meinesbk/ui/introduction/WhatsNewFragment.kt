/*
 * Shows the what's-new pages in the same pager layout as the tutorial, with the pages supplied by
 * the introduction manager. The close button on the last page calls onNext, which passes null to
 * IntroActivity and so starts the offline screen. There is no dialog and no tracking here, unlike
 * TutorialFragment.
 */
package de.solsavia.meinesbk.ui.introduction

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.introduction.SCIntroductionPage

class WhatsNewFragment : IntroFragment() {

    override fun onNext() {
        (activity as IntroActivity).onFragmentSelected(null)
    }

    protected fun createWhatsNewPages(context: Context): List<SCIntroductionPage<Int>> {
        // A null manager or a null list gives an empty list, which leaves the pager with no pages;
        // the context parameter is not read.
        val pages: List<SCIntroductionPage<Int>>? = introductionManager?.whatsNewPagesForVersion()
        return pages ?: emptyList()
    }

    protected fun setupPager(root: View) {
        // Uses the same ids as TutorialFragment, because both inflate fragment_tutorial.
        pager = root.findViewById(R.id.tutorial_pager)
        val tabLayout = root.findViewById<TabLayout>(R.id.tutorial_tab_dots)
        val activity: Activity? = activity
        if (activity != null) {
            val context = root.context
            val pages = createWhatsNewPages(context)
            val dataIntent = activity.intent
            val arguments: Bundle = dataIntent.extras ?: Bundle()
            val pagerAdapter = TutorialPagerAdapter(childFragmentManager, pages, arguments, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            pager.adapter = pagerAdapter
            tabLayout.setupWithViewPager(pager)
        }
    }

    /*
     * Lifecycle
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Assigned in setupPager; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var pager: ViewPager
}
