/*
 * Shows the contracts or categories to pick from and switches between a loading spinner, error,
 * empty, timeout and list state. A provider built in onCreate reports download progress through
 * the listener methods, and each of these re-runs the state choice in
 * adjustViewsForUpdatedContractData. The adapter reports taps back through didSelectContract and
 * didSelectInfoButton. The selection model is shared with the adapter and receives the chosen
 * entry, either at once or after a confirmation hint is accepted.
 */
package de.valvono.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.ContractsAdapter;
import de.valvono.app.DSBaseFragment;
import de.valvono.domain.DSContract;
import de.valvono.domain.DSContractsSelection;
import de.valvono.domain.DSHint;
import de.valvono.listener.ContractsAdapterListener;
import de.valvono.provider.contracts.DSContractsProvider;
import de.valvono.provider.contracts.DSContractsProviderBuilder;
import de.valvono.provider.contracts.DSContractsProviderListener;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialogHelper;
import de.valvono.ui.model.DSCategoryContractsSelectionModel;
import de.valvono.ui.model.DSContractContractsSelectionModel;
import de.valvono.ui.model.DSContractsSelectionModel;
import de.valvono.ui.viewmodel.DSConfirmationHintViewModel;
import de.valvono.ui.viewmodel.DSGeneralDescriptionHintViewModel;
import de.valvono.ui.viewmodel.DSHintViewModel;
import de.valvono.ui.viewmodel.HintViewModel;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSToolbarHelper;

import app.resource.ids.ViewIds;
import app.resource.ids.LayoutIds;
import app.resource.ids.StringRes;

import org.jetbrains.annotations.NotNull;

public class ContractsFragment extends DSBaseFragment implements DSContractsProviderListener, ContractsAdapterListener {

    public MultiLineLabel mErrorMessageLabel;
    public MultiLineLabel mNoContractsWarningLabel;
    public MultiLineLabel mContractRequestTimeoutWarningLabel;
    public MultiLineLabel mContractSelectionInfoLabel;
    public ImageButton mInfoButton;
    public RecyclerView mContractsRecyclerView;
    public ContractsAdapter mContractsAdapter;
    public DSContractsProvider mContractsProvider;
    /**
     * Never assigned in this class; it must be set before onCreate, because the adapter is built
     * with it there and onCreateView and onResume read it.
     */
    public DSContractsSelectionModel mContractsSelectionModel;
    /**
     * Holds the last hint opened from this screen, of whichever kind; back handling checks whether
     * it is still visible.
     */
    public HintFragment hintFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        DSContractsProviderBuilder builder = new DSContractsProviderBuilder();
        builder.withProviderDelegate(this);
        mContractsProvider = builder.createProvider();

        // When the configuration flag is on, three fixed sample contracts are imported into the
        // provider right after it is created.
        if (DSConfigurationUtils.isContractDefaultDataListEnabled()) {
            LOG.debug("contract default data list is enabled, importing contracts");
            DSContract[] contracts = new DSContract[]{
                    new DSContract("Haftpflicht", "Vers-Nr.: 854321649", "1"),
                    new DSContract("Lebensversicherung", "Vers-Nr.: 672984922", "2"),
                    new DSContract("Private Krankenversicherung", "Vers-Nr.: 475321694", "3")};
            mContractsProvider.importContractList(contracts);
        }

        // Built before any view exists and attached to the recycler view in onCreateView.
        mContractsAdapter = new ContractsAdapter(this, mContractsSelectionModel);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing removes every item, so this screen shows no options menu entries even if the
        // activity contributed some.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(LayoutIds.fragment_contracts, container, false);
        mContractsRecyclerView = inflatedView.findViewById(ViewIds.contracts_recycler_view);
        mContractSelectionInfoLabel = inflatedView.findViewById(ViewIds.contract_selection_info_label);
        mNoContractsWarningLabel = inflatedView.findViewById(ViewIds.no_contracts_warning_label);
        mErrorMessageLabel = inflatedView.findViewById(ViewIds.error_message_label);
        mContractRequestTimeoutWarningLabel = inflatedView.findViewById(ViewIds.contract_request_timeout_warning_label);
        mInfoButton = inflatedView.findViewById(ViewIds.contract_info_button);

        mContractSelectionInfoLabel.setText(mContractsSelectionModel.getDescriptionText());

        mContractsRecyclerView.setAdapter(mContractsAdapter);
        mContractsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Tapping the timeout warning retries the download; the provider's callbacks then update
        // the views.
        mContractRequestTimeoutWarningLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContractsProvider.doFetchContractList();
            }
        });

        // The info button appears only for a non-null, non-empty description, and tapping it shows
        // that HTML in a dialog hint that its button closes.
        if (mContractsProvider.getContractDescriptionHtml() != null && !mContractsProvider.getContractDescriptionHtml().isEmpty()) {
            mInfoButton.setVisibility(View.VISIBLE);

            mInfoButton.setColorFilter(DSConfigurationUtils.contractSelectionInfoButtonColor());
            mInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DSGeneralDescriptionHintViewModel viewModel = new DSGeneralDescriptionHintViewModel(mContractsProvider.getContractDescriptionHtml());

                    hintFragment = HintFragment.newInstance(viewModel, new HintFragmentCallback() {
                        @Override
                        public void onClickHintButton(@NotNull HintFragment fragment, @NotNull HintViewModel viewModel) {
                            fragment.dismiss();
                        }
                    });
                    // Shown through the fragment manager as a dialog, with no tag.
                    hintFragment.show(getFragmentManager(), null);
                }
            });
        } else {
            mInfoButton.setVisibility(View.GONE);
        }

        return inflatedView;
    }

    @Override
    public void onHardwareBackPressed() {
        super.onHardwareBackPressed();
        if (shouldCancelContractSelection()) {
            DSWorkflow.getInstance().onContractSelectionCanceled();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the adapter and the view state on each resume, because refresh calls made while
        // the fragment is not visible are ignored.
        refreshContractsData();
        DSToolbarHelper.getInstance().setCurrentToolbarTitle(mContractsSelectionModel.getToolbarTitle());
    }

    /**
     * An open hint always blocks cancelling. Otherwise, with categories in use only the category
     * model cancels, and without them only the contract model does; any other model type returns
     * false.
     */
    private boolean shouldCancelContractSelection() {
        if (hintFragment != null && hintFragment.isVisible()) {
            return false;
        }
        if (mContractsProvider.areCategoriesUsed()) {
            return mContractsSelectionModel instanceof DSCategoryContractsSelectionModel;
        } else {
            return mContractsSelectionModel instanceof DSContractContractsSelectionModel;
        }
    }

    protected void refreshContractsData() {
        // Does nothing while the fragment is not visible; onResume repeats the refresh later.
        if (isVisible()) {
            mContractsAdapter.notifyDataSetChanged();
            adjustViewsForUpdatedContractData();
        }
    }

    private void adjustViewsForUpdatedContractData() {
        if (isVisible()) {

            // Checks run in priority order and the first match wins. A pending download with
            // entries already in the adapter keeps the list instead of the spinner; for example, a
            // download that starts while 3 contracts are shown leaves them visible.
            if (mContractsProvider.shouldShowSpinner()) {
                if (mContractsAdapter.getItemCount() > 0) {
                    showContractsList();
                } else {
                    showLoadingSpinner();
                }
            } else if (mContractsProvider.shouldShowErrorMessage()) {
                showContractsDownloadErrorMessage();
            } else if (mContractsProvider.shouldShowNoContractsWarning()) {
                showNoContractsWarning();
            } else if (mContractsProvider.shouldShowTimeoutInfo()) {
                showTimeoutWarning();
            } else if (mContractsProvider.shouldShowContractList()) {
                showContractsList();
            } else {
                LOG.warn("neither loading spinner, no contracts warning, timeout info nor contracts list has been shown!");
            }
        }
    }

    private void onContractSelected(DSContractsSelection contract) {
        // Recording the entry in the model is the point where a selection takes effect; both
        // direct and confirmed choices end here.
        mContractsSelectionModel.setContractsSelection(contract);
    }

    private void showConfirmationContractHint(final DSContractsSelection selectedContract) {
        DSHint hint = selectedContract.getHint();

        DSConfirmationHintViewModel viewModel = new DSConfirmationHintViewModel(hint);
        // The choice is recorded only when the hint button is pressed, and this callback does not
        // dismiss the hint.
        hintFragment = HintFragment.newInstance(viewModel, new HintFragmentCallback() {
            @Override
            public void onClickHintButton(HintFragment fragment, HintViewModel viewModel) {
                onContractSelected(selectedContract);
            }
        });

        // Unlike the other hints, this one is loaded as a content fragment of the current activity
        // instead of being shown as a dialog.
        DSLogic.getInstance().getCurrentActivity().loadContentFragment(hintFragment,
                false, true);

    }

    private void showContractHint(int position) {
        // Looks up the tapped row's entry and shows its hint as a dialog that its button
        // dismisses.
        DSContractsSelection contract = mContractsAdapter.getItem(position);

        DSHint hint = contract.getHint();
        DSHintViewModel viewModel = new DSHintViewModel(hint);

        hintFragment = HintFragment.newInstance(viewModel, new HintFragmentCallback() {
            @Override
            public void onClickHintButton(HintFragment fragment, HintViewModel viewModel) {
                fragment.dismiss();
            }
        });
        hintFragment.show(getFragmentManager(), null);
    }

    /**
     * Each show method makes exactly one state visible and hides the rest. The list state shows
     * the recycler view together with its info label. Only the spinner state opens the progress
     * dialog; every other state closes it.
     */
    private void showContractsDownloadErrorMessage() {
        LOG.debug("showing contracts list");
        CircularProgressDialogHelper.hideProgressSpinnerDialog();
        mContractsRecyclerView.setVisibility(View.GONE);
        mContractSelectionInfoLabel.setVisibility(View.GONE);
        mContractRequestTimeoutWarningLabel.setVisibility(View.GONE);
        mNoContractsWarningLabel.setVisibility(View.GONE);
        mErrorMessageLabel.setVisibility(View.VISIBLE);
    }

    private void showContractsList() {
        LOG.debug("showing contracts list");
        CircularProgressDialogHelper.hideProgressSpinnerDialog();
        mContractsRecyclerView.setVisibility(View.VISIBLE);
        mContractSelectionInfoLabel.setVisibility(View.VISIBLE);
        mContractRequestTimeoutWarningLabel.setVisibility(View.GONE);
        mNoContractsWarningLabel.setVisibility(View.GONE);
        mErrorMessageLabel.setVisibility(View.GONE);
    }

    private void showLoadingSpinner() {
        LOG.debug("showing loading spinner for contracts request");
        final String message = DSAssetHelper.getString(StringRes.loading_contracts_message);

        // The spinner is a dialog, not a view in this layout, so every layout view is hidden
        // beneath it.
        CircularProgressDialogHelper.showProgressSpinnerDialog(message, DSAssetHelper.getString(StringRes.loading_contracts_caption));
        mContractsRecyclerView.setVisibility(View.GONE);
        mContractSelectionInfoLabel.setVisibility(View.GONE);
        mContractRequestTimeoutWarningLabel.setVisibility(View.GONE);
        mNoContractsWarningLabel.setVisibility(View.GONE);
        mErrorMessageLabel.setVisibility(View.GONE);
    }


    private void showNoContractsWarning() {
        LOG.debug("showing no contracts warning for empty contracts list");
        CircularProgressDialogHelper.hideProgressSpinnerDialog();
        mContractsRecyclerView.setVisibility(View.GONE);
        mContractSelectionInfoLabel.setVisibility(View.GONE);
        mContractRequestTimeoutWarningLabel.setVisibility(View.GONE);
        mNoContractsWarningLabel.setVisibility(View.VISIBLE);
        mErrorMessageLabel.setVisibility(View.GONE);
    }

    private void showTimeoutWarning() {
        LOG.debug("showing timeout warning for contracts request");
        CircularProgressDialogHelper.hideProgressSpinnerDialog();
        mContractsRecyclerView.setVisibility(View.GONE);
        mContractSelectionInfoLabel.setVisibility(View.GONE);
        mContractRequestTimeoutWarningLabel.setVisibility(View.VISIBLE);
        mNoContractsWarningLabel.setVisibility(View.GONE);
        mErrorMessageLabel.setVisibility(View.GONE);
    }

    @Override
    public void didStartDownloadingContracts() {
        // Starting a download changes only the provider's state, not the data, so the adapter is
        // not notified.
        adjustViewsForUpdatedContractData();
    }

    @Override
    public void didFinishDownloadingContractsSuccessfully() {
        // Both outcomes refresh the adapter and then pick the view state from the provider's
        // flags.
        refreshContractsData();
    }

    @Override
    public void didFinishDownloadingContractsWithError() {
        refreshContractsData();
    }



    @Override
    public void didSelectContract(int position) {
        DSContractsSelection selectedContract = mContractsAdapter.getItem(position);

        // Entries with a confirmation hint defer the selection until the hint is accepted; all
        // others are recorded at once.
        if (selectedContract.hasConfirmationHint()) {
            showConfirmationContractHint(selectedContract);
        } else {
            onContractSelected(selectedContract);
        }

    }

    @Override
    public void didSelectInfoButton(int position) {
        showContractHint(position);
    }

}
