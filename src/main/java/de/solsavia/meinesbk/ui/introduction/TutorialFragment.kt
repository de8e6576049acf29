/*
 * Shows the tutorial as a swipeable pager of five fixed pages with tab dots, each page built from
 * string and drawable resources. When the close button of the last page calls onNext, a yes/no
 * dialog activity is started for a result. onActivityResult tracks the answer, stores it in the
 * introduction manager and then tells IntroActivity to continue with what's-new or to end the
 * intro.
 */
package de.solsavia.meinesbk.ui.introduction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.introduction.SCIntroductionPage
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.dialog.DialogActivity

class TutorialFragment : IntroFragment() {

    override fun onNext() {
        // The fragment's arguments, which may be null, are the base bundle handed to DialogFactory
        // together with title, message and both button labels.
        val baseData: Bundle? = arguments
        val title = getString(R.string.tutorial_dialog_title)
        val message = getString(R.string.tutorial_dialog_message)
        val positiveButton = getString(R.string.common_yes)
        val negativeButton = getString(R.string.common_no)
        val args: Bundle = DialogFactory.buildDialogBundle(baseData, title, message, positiveButton, negativeButton, false)
        val dialog = Intent(context, DialogActivity::class.java)
        dialog.putExtras(args)
        // 277 is the request code of the "show tutorial again" dialog, answered in onActivityResult
        launchActivityOnce(dialog, 277)
    }

    /*
     * Private methods
     */

    private fun setTutorialDisplay(display: Boolean) {
        // Stores the answer, then leaves the tutorial whatever the answer was.
        introductionManager?.setDisplayTutorial(display)
        refreshIntroActivity()
    }

    /**
     * Gives IntroActivity a new WhatsNewFragment when the manager says what's-new is due,
     * otherwise null, which opens the offline screen; a null manager counts as no what's-new. The
     * cast needs the host to be IntroActivity.
     */
    private fun refreshIntroActivity() {
        (activity as IntroActivity).onFragmentSelected(if (introductionManager?.shouldDisplayWhatsNew() == true) WhatsNewFragment() else null)
    }


    /**
     * The list order is the pager order; the adapter marks the fifth page, index 4, as last, so
     * only it gets the close button.
     */
    protected fun createTutorialPages(context: Context): List<SCIntroductionPage<Int>> {
        val pages: MutableList<SCIntroductionPage<Int>> = ArrayList()
        pages.add(SCIntroductionPage(context.getString(R.string.tutorial_page_1_title),
                context.getString(R.string.tutorial_page_1_message),
                R.drawable.tutorial_berater))
        pages.add(SCIntroductionPage(context.getString(R.string.tutorial_page_2_title),
                context.getString(R.string.tutorial_page_2_message),
                R.drawable.tutorial_kacheln))
        pages.add(SCIntroductionPage(context.getString(R.string.tutorial_page_3_title),
                context.getString(R.string.tutorial_page_3_message),
                R.drawable.tutorial_schloss))
        pages.add(SCIntroductionPage(context.getString(R.string.tutorial_page_4_title),
                context.getString(R.string.tutorial_page_4_message),
                R.drawable.tutorial_menu))
        pages.add(SCIntroductionPage(context.getString(R.string.tutorial_page_5_title),
                context.getString(R.string.tutorial_page_5_message),
                R.drawable.tutorial_familie))
        return pages
    }

    /**
     * Called from onViewCreated, so the inflated layout contains the pager and the tab dots;
     * without an activity, pager is still assigned but gets no adapter.
     */
    protected fun setupPager(root: View) {
        pager = root.findViewById(R.id.tutorial_pager)
        val tabLayout = root.findViewById<TabLayout>(R.id.tutorial_tab_dots)
        val activity: Activity? = activity
        if (activity != null) {
            val context = root.context
            val pages = createTutorialPages(context)
            val dataIntent = activity.intent
            // The host activity's intent extras, or an empty bundle, become the base arguments of
            // every page.
            val arguments: Bundle = dataIntent.extras ?: Bundle()
            // childFragmentManager is used because the page fragments are nested in this fragment;
            // only the visible page is resumed.
            val pagerAdapter = TutorialPagerAdapter(childFragmentManager, pages, arguments, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            pager.adapter = pagerAdapter
            // One tab dot is created per adapter page, five here.
            tabLayout.setupWithViewPager(pager)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 277) {
            // POSITIVE means show again; NEGATIVE and CANCELED both mean not again; any other
            // result changes nothing and keeps the tutorial open.
            when (DialogResult.fromValue(resultCode)) {
                DialogResult.POSITIVE -> {
                    trackingManager()?.trackEvent(SCTrackingView.Tutorial, SCTrackingEvent.TutorialShowAgain)
                    setTutorialDisplay(true)
                }
                DialogResult.NEGATIVE, DialogResult.CANCELED -> {
                    trackingManager()?.trackEvent(SCTrackingView.Tutorial, SCTrackingEvent.TutorialShowNotAgain)
                    setTutorialDisplay(false)
                }
                else -> {
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tracked each time the view is created, before the pager is built.
        trackingManager()?.trackView(SCTrackingView.Tutorial)
        setupPager(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {}

    /**
     * Reading it before setupPager assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var pager: ViewPager
}
