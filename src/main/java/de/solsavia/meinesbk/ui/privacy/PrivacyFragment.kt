/*
 * Hosts the imprint and privacy pages as two tabs of a view pager. onCreate fetches the privacy
 * manager, enables the options menu and tracks the screen. onViewCreated attaches a
 * PrivacyPagerAdapter, links the tab layout and opens the page named by the selected_item
 * argument.
 */
package de.solsavia.meinesbk.ui.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_privacy.*

class PrivacyFragment : BaseFragment() {
	companion object

	private var privacyManager: SCPrivacyManager? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		sbkApplication()?.let { privacyManager = it.privacyManager }

		setHasOptionsMenu(true)
		trackingManager()?.trackView(SCTrackingView.ImprintAndDataPrivacy)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		// The search menu appears only for logged-in users outside the interested-user group; the
		// service menu is always added.
		sbkApplication()?.userManager?.let { userManager ->
			if (userManager.isLoggedIn && !userManager.isInInterestedUserGroup) {
				inflater.inflate(R.menu.menu_search, menu)
			}
		}

		inflater.inflate(R.menu.menu_service, menu)

		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_privacy, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val privacyPagerAdapter = PrivacyPagerAdapter()
		viewpager.adapter = privacyPagerAdapter
		tabLayoutActivityPagerTabs.setupWithViewPager(viewpager)
		arguments?.let {
			// Defaults to page 0, the imprint; with no arguments the pager also stays on the first
			// page.
			val selectedItem = it.getInt("selected_item", 0)
			viewpager.currentItem = selectedItem
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	inner class PrivacyPagerAdapter :
		FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
		override fun getCount(): Int {
			return 2
		}

		override fun getItem(position: Int): Fragment {
			// getCount returns 2, so the pager requests only positions 0 and 1, and each call
			// creates a new child fragment.
			return when (position) {
				0 -> {
					ImprintFragment()
				}
				1 -> {
					PrivacyContentFragment()
				}
				else -> Fragment()
			}
		}

		override fun getPageTitle(position: Int): CharSequence? {
			// Titles follow getItem's order: imprint first, privacy second.
			return when (position) {
				0 -> getString(R.string.about_tab_imprint)
				1 -> getString(R.string.about_tab_privacy)
				else -> super.getPageTitle(position)
			}
		}
	}
}
