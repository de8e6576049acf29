/*
 * Hosts a document's tabs in a ViewPager with a TabLayout, keeps a DocumentFragmentModel in an
 * activity-scoped DocumentInfoViewModel, and routes back and delete actions to the model and the
 * workflow singleton. onCreateView creates and initializes a fresh model, builds the pager adapter
 * and wires up the tabs. onViewCreated then looks up the views again, sets the toolbar title and
 * updates the badge on the second tab. Selecting the second tab hides the first tab's floating
 * action button and calls the document provider's viewAppeared. The pager returns to the first tab
 * on the first resume after view creation, and before saving or deleting.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.DocumentTabbarAdapter;
import de.valvono.app.DSBaseFragment;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.singleton.DSWorkflow;
import de.valvono.ui.components.DocumentFragmentViewPager;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.utils.DSUiUtils;
import de.valvono.viewmodel.DocumentInfoViewModel;

import app.resource.ids.Ids;
import app.resource.ids.LayoutIds;
import app.resource.ids.StringRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DocumentFragment extends DSBaseFragment {
    /**
     * Set when the view is created and cleared by showFirstTab, so onResume jumps to the first tab
     * only once per view creation.
     */
    private boolean mShouldShowFirstTab;
    private DocumentInfoViewModel mViewModel;
    private FragmentPagerAdapter mTabbarAdapter;
    private DocumentFragmentViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity rather than this fragment, so any fragment of the same activity
        // that asks for DocumentInfoViewModel gets this instance and its documentFragmentModel.
        mViewModel = new ViewModelProvider(requireActivity()).get(DocumentInfoViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View documentFragmentView = inflater.inflate(LayoutIds.fragmentDocument, container, false);
        // Each new view gets a new model, replacing any earlier one in the shared view model. init
        // must run before setToolbarTitle reads the current document.
        mViewModel.documentFragmentModel = new DocumentFragmentModel();
        mViewModel.documentFragmentModel.init();

        mTabLayout = (TabLayout) documentFragmentView.findViewById(Ids.documentTabLayout);
        mViewPager = (DocumentFragmentViewPager) documentFragmentView.findViewById(Ids.documentViewPager);

        mShouldShowFirstTab = true;
        mTabbarAdapter = createFragmentPagerAdapter();

        setToolbarTitle();
        initTabLayout();
        return documentFragmentView;
    }

    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        return true;
    }

    public void onBackPressed() {
        // Order matters: buffered input and the document are saved first, then the pager returns
        // to the first tab, and only then is the workflow notified through onSaveDocument.
        mViewModel.documentFragmentModel.saveDocument();
        showFirstTab();
        DSWorkflow.getInstance().onSaveDocument();
    }

    public void onDeleteDocument() {
        showDeleteDocumentAlert();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mShouldShowFirstTab) {
            showFirstTab();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle();
        initTabLayout(view);
    }

    protected FragmentPagerAdapter createFragmentPagerAdapter() {
        // Uses the child fragment manager, so the tab fragments are nested inside this fragment.
        return new DocumentTabbarAdapter(getChildFragmentManager());
    }

    public DocumentInfoViewModel getDocumentInfoViewModel() {
        return mViewModel;
    }

    protected DocumentFragmentModel getModel() {
        return mViewModel.documentFragmentModel;
    }

    protected void initTabLayout(View documentFragmentView) {
        mTabLayout = (TabLayout) documentFragmentView.findViewById(Ids.documentTabLayout);
        mViewPager = (DocumentFragmentViewPager) documentFragmentView.findViewById(Ids.documentViewPager);

        // Runs after onCreateView has set the adapter and linked the tab layout, so tab 1 already
        // exists when the badge is updated.
        showBadgeOnStatusTabIfNecessary();

        FragmentManager fragmentManager = getChildFragmentManager();
        // Reads back the adapter that initTabLayout() set on the pager.
        mTabbarAdapter = (FragmentPagerAdapter) mViewPager.getAdapter();
    }

    protected void setToolbarTitle() {
        // The stored creation value is multiplied by 1000 because Date takes milliseconds, so it
        // is treated as seconds (for example, 60 becomes 60000 ms). It is then formatted as
        // dd.MM.yy in the default locale and inserted into the title format string.
        Date createdDate = new Date(mViewModel.documentFragmentModel.getCurrentDocument().getDateCreated() * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        String title = String.format(DSAssetHelper.getString(StringRes.documentToolbarTitleFormat), sdf.format(createdDate));
        DSToolbarHelper.getInstance().setCurrentToolbarTitle(title);
    }

    private void markDocumentAsRead() {
        DSDocumentProvider documentProvider = mViewModel.documentFragmentModel.getDocumentProvider();
        // Reached only when the second tab is selected, through the page change listener.
        documentProvider.viewAppeared();
    }

    /**
     * Initializes the TabLayout to scroll within the ViewPager.
     */
    protected void initTabLayout() {
        mViewPager.setAdapter(mTabbarAdapter);
        // Removes listeners added by earlier calls so repeated setup does not stack duplicate page
        // handlers.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // At position 0, the first tab's floating action button is shown only while the
                // document is not sent, meaning it is not in the sent state and is still editable.
                // At position 1 the button is hidden and the provider is notified. Both branches
                // check that item 0 is a DocumentInfoFragment before casting.
                if (0 == position) {
                    if (mTabbarAdapter.getItem(0) instanceof DocumentInfoFragment && !mViewModel.documentFragmentModel.isDocumentSent()) {
                        ((DocumentInfoFragment) mTabbarAdapter.getItem(0)).showFloatingActionButton();
                    }
                } else if (1 == position) {
                    if (mTabbarAdapter.getItem(0) instanceof DocumentInfoFragment) {
                        DocumentInfoFragment documentInfoFragment = (DocumentInfoFragment) mTabbarAdapter.getItem(0);
                        documentInfoFragment.hideFloatingActionButton();
                        markDocumentAsRead();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, so the soft keyboard is hidden once
                // scrolling settles on tab 0 or tab 1.
                if (0 == state && (0 == mViewPager.getCurrentItem() || 1 == mViewPager.getCurrentItem())) {
                    DSUiUtils.hideSoftKeyboard(getContext(), mViewPager.getWindowToken());
                }
            }
        });
        // Tab titles and the tab count come from the pager's adapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setSelectedTabIndicatorColor(DSConfigurationUtils.documentTabbarIndicatorColor());

        int navigationBarTitleTintColor = DSConfigurationUtils.navigationBarTitleTintColor();
        // Unselected tabs use the title tint at alpha 128 of 255, about half opacity, and the
        // selected tab uses the full tint.
        int tintColorTransparent = ColorUtils.setAlphaComponent(navigationBarTitleTintColor, 128);
        mTabLayout.setTabTextColors(tintColorTransparent, navigationBarTitleTintColor);
        mTabLayout.setBackgroundColor(DSConfigurationUtils.navigationBarBackgroundColor());
    }

    private void showBadgeOnStatusTabIfNecessary() {
        // Index 1 is the second tab. getTabAt returns null when fewer tabs exist, and then nothing
        // changes. A count of 0 removes the badge, a positive count shows it, and a negative count
        // leaves the badge as it was.
        TabLayout.Tab tabItem = mTabLayout.getTabAt(1);
        int documentUnreadCount = getDocumentInfoViewModel().documentFragmentModel.getCurrentDocument().getUnreadCount();
        if (tabItem != null) {
            if (0 == documentUnreadCount) {
                tabItem.removeBadge();
            } else if (0 < documentUnreadCount) {
                BadgeDrawable badgeDrawable = tabItem.getOrCreateBadge();
                badgeDrawable.setNumber(documentUnreadCount);
                badgeDrawable.setBackgroundColor(DSConfigurationUtils.badgeBackgroundColor());
                badgeDrawable.setBadgeTextColor(DSConfigurationUtils.badgeTextColor());
            }
        }
    }

    private void showDeleteDocumentAlert() {
        String alertMessage = DSAssetHelper.getString(StringRes.deleteDocumentAlertMessage);
        // Cancel does nothing. Confirm deletes through the model, returns the pager to the first
        // tab, and then tells the workflow to delete the current document.
        DSAlertHelper.showAlert(DSAssetHelper.getString(StringRes.deleteDocumentAlertTitle), alertMessage, null, null, DSAssetHelper.getString(StringRes.deleteDocumentAlertCancel),
                (dialog, which) -> { }, DSAssetHelper.getString(StringRes.deleteDocumentAlertConfirm), (dialog, which) -> {
                    mViewModel.documentFragmentModel.deleteDocument();
                    showFirstTab();
                    DSWorkflow.getInstance().deleteCurrentDocument();
                });
    }

    private void showFirstTab() {
        // The pager can still be null if this runs before onCreateView; the flag is cleared either
        // way.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }

        mShouldShowFirstTab = false;
    }
}
