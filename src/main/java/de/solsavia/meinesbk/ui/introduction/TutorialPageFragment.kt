/*
 * Shows one page of the tutorial or of what's-new. onViewCreated reads headline, message, drawable
 * id and last-page flag from the arguments written by TutorialPagerAdapter and binds them to the
 * layout. On the last page the next hint is hidden and a close button is shown, whose click calls
 * onNext on the parent IntroFragment. The introduction manager, read in onCreateView, only decides
 * the label of that button.
 */
package de.solsavia.meinesbk.ui.introduction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.utils.getDrawable
import de.solsavia.meinesbk.shared.datamodel.introduction.SCIntroductionPage
import de.solsavia.meinesbk.shared.logic.introduction.SCIntroductionManager
import de.solsavia.meinesbk.ui.custom.TextView

class TutorialPageFragment : Fragment() {
    /**
     * Set from the arguments before bindPage reads it; it stays false when the flag is absent, so
     * the page shows the next hint.
     */
    private var isLastPage = false

    private var introductionManager: SCIntroductionManager<Int>? = null

    /**
     * Called from onViewCreated, after onCreateView returned the view, so requireView() gives the
     * same view that is passed here.
     */
    private fun bindPage(view: View, page: SCIntroductionPage<Int>) {
        val context = view.context
        view.findViewById<ImageView>(R.id.tutorial_image).setImageDrawable(page.getDrawable(context))
        val head = view.findViewById<TextView>(R.id.tutorial_head)
        head.text = page.headline
        val desc = view.findViewById<TextView>(R.id.tutorial_description)
        desc.text = page.content
        if (isLastPage) {
            val tutorialNext = requireView().findViewById<TextView>(R.id.tutorial_next)
            tutorialNext.visibility = View.GONE
            val tutorialClose = requireView().findViewById<Button>(R.id.tutorial_close)
            tutorialClose.visibility = View.VISIBLE
            // When what's-new follows, the close button reads as next step instead of its layout
            // text.
            if (introductionManager?.shouldDisplayWhatsNew() == true) requireView().findViewById<Button>(R.id.tutorial_close).text = getString(R.string.common_next_step)
            // The parent is the TutorialFragment or WhatsNewFragment hosting the pager, because
            // the adapter runs on their childFragmentManager.
            requireView().findViewById<Button>(R.id.tutorial_close).setOnClickListener { (parentFragment as IntroFragment).onNext() }
        } else {
            val tutorialNext = requireView().findViewById<TextView>(R.id.tutorial_next)
            tutorialNext.visibility = View.VISIBLE
            val tutorialClose = requireView().findViewById<Button>(R.id.tutorial_close)
            tutorialClose.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_tutorial_pager, container, false)

        // Read in onCreateView, so it is set before onViewCreated binds the page.
        sbkApplication()?.let { app ->
            app.introductionManager.let { introductionManager ->
                this.introductionManager = introductionManager
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /*
         * check for the fragment arguments containing the page's content:
         */
        arguments?.let { args ->
            val title = args.getString("de.solsavia.meinesbk.model.intro.TutorialPage.title")
            val message = args.getString("de.solsavia.meinesbk.model.intro.TutorialPage.message")
            // getInt gives 0 when the key is absent.
            val drawableId = args.getInt("de.solsavia.meinesbk.model.intro.TutorialPage.drawableId")
            isLastPage = args.getBoolean("de.solsavia.meinesbk.model.intro.TutorialPage.isLast")
            // The page is bound only when both texts are present; otherwise the layout stays as
            // inflated.
            if (title != null && message != null) {
                bindPage(view, SCIntroductionPage(title, message, drawableId))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
