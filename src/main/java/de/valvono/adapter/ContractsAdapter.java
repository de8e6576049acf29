/*
 * Shows a list of contract selections from a DSContractsSelectionModel, one row per entry in its
 * contract selections array. onCreateViewHolder inflates the row layout, and the
 * ContractsViewHolder looks up the row's views once. onBindViewHolder then applies the configured
 * colours and text sizes and fills in title, subtitle, image and the optional info button. Taps
 * are forwarded as adapter positions to the ContractsAdapterListener. A tap on the info button
 * goes to didSelectInfoButton and a tap anywhere else on the row goes to didSelectContract.
 */
package de.valvono.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSContractsSelection;
import de.valvono.listener.ContractsAdapterListener;
import de.valvono.ui.components.AsynchronousImageView;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.model.DSContractsSelectionModel;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSLogUtils;

import app.resource.ids.DimenRes;
import app.sdk.core.resource.generated.values.ids.ViewIds;
import app.resource.ids.LayoutIds;

import org.slf4j.Logger;

public class ContractsAdapter extends RecyclerView.Adapter<ContractsAdapter.ContractsViewHolder> {

    @SuppressWarnings("FieldCanBeLocal")
    protected static final Logger LOG = DSLogUtils.getLogger(ContractsAdapter.class);

    /**
     * Holders read this field when a click happens, not when they are created, so assigning a new
     * listener also affects rows that already exist.
     */
    public ContractsAdapterListener listener;

    /**
     * Every position-based lookup indexes the contract selections array of this model, so adapter
     * positions and array indexes are the same.
     */
    private DSContractsSelectionModel mContractsSelectionModel;

    public ContractsAdapter(ContractsAdapterListener listener, DSContractsSelectionModel contractsSelectionModel) {
        super();
        this.listener = listener;
        this.mContractsSelectionModel = contractsSelectionModel;
    }


    /**
     * Returns a {@link DSContractsSelection} for the given position.
     *
     * @param position Index within the adapter's dataset.
     * @return The {@link DSContractsSelection} for the given index in the array.
     */
    public DSContractsSelection getItem(int position) {
        // Out-of-range or negative positions and a null model give null instead of an exception.
        // For example, with 3 selections, positions 0 to 2 return entries and position 3 returns
        // null.
        if (mContractsSelectionModel != null && position >= 0 && position < mContractsSelectionModel.getContractsSelections().length) {
            return mContractsSelectionModel.getContractsSelections()[position];
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Unlike getItem, this reads the model without a null check, so the model must be set
        // before the RecyclerView asks for the count.
        return mContractsSelectionModel.getContractsSelections().length;
    }

    public void setupMainText(int position, ContractsViewHolder holder) {
        // The position is used directly as an array index with no bounds check, so it must come
        // from the RecyclerView's current range.
        DSContractsSelection currentSelection = mContractsSelectionModel.getContractsSelections()[position];
        holder.contractNameLabel.setText(currentSelection.getSelectionTitle());
        holder.contractSubtitleLabel.setText(currentSelection.getSelectionSubtitle());
        holder.contractImageView.loadUrl(currentSelection.getSelectionImageUrl());
        // Holders are recycled, so both branches set visibility and enabled state. Otherwise a row
        // without a hint could keep a visible info button from an earlier binding.
        if (currentSelection.hasHint()) {
            holder.infoButton.setVisibility(View.VISIBLE);
            holder.infoButton.setEnabled(true);
            holder.infoButton.setColorFilter(DSConfigurationUtils.contractSelectionInfoButtonColor());
        } else {
            holder.infoButton.setVisibility(View.GONE);
            holder.infoButton.setEnabled(false);
        }
    }

    /**
     * Configure View styles
     */
    public void setupViewStyles(ContractsViewHolder holder) {
        // Styles are reapplied on every bind rather than once per holder, so configuration colours
        // read at bind time always win.
        holder.contractNextButton.setColorFilter(DSConfigurationUtils.contractListNextButton());
        holder.contractImageView.mImageView.setColorFilter(DSConfigurationUtils.mainColor());
        holder.contractNameLabel.setGravity(Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_PX makes the dimension value count as raw pixels, with no further scaling
        // by density.
        holder.contractNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.contractNameTextSize));
        holder.contractSubtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.contractSubtitleTextSize));
        holder.contractSubtitleLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
        holder.contractDivider.setBackgroundColor(DSConfigurationUtils.contractListHorizontalLine());
    }

    @Override
    public void onBindViewHolder(ContractsViewHolder holder, int position) {
        // Styles are applied before content, so any later per-item change, such as the info button
        // tint, is not overwritten.
        setupViewStyles(holder);
        setupMainText(position, holder);
    }

    @Override
    public ContractsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so the layout params are resolved.
        ContractsViewHolder holder = new ContractsViewHolder(inflater.inflate(LayoutIds.contractItem, parent, false));
        return holder;
    }


    /**
     * This is a non-static inner class, so each holder keeps a reference to the adapter that
     * created it and reaches its listener through outerAdapter.
     */
    public class ContractsViewHolder extends RecyclerView.ViewHolder {
        //Contract selection overview
        public AsynchronousImageView contractImageView;
        public MultiLineLabel contractNameLabel;
        public MultiLineLabel contractSubtitleLabel;
        public ImageButton contractNextButton;
        public ImageButton infoButton;
        public View contractDivider;


        public ContractsViewHolder(View cellLayout) {
            super(cellLayout);
            contractDivider = cellLayout.findViewById(ViewIds.contractDivider);
            contractImageView = (AsynchronousImageView) cellLayout.findViewById(ViewIds.contractImage);
            contractNameLabel = (MultiLineLabel) cellLayout.findViewById(ViewIds.contractName);
            contractSubtitleLabel = (MultiLineLabel) cellLayout.findViewById(ViewIds.contractSubtitle);
            contractNextButton = (ImageButton) cellLayout.findViewById(ViewIds.contractNextButton);
            infoButton = (ImageButton) cellLayout.findViewById(ViewIds.contractInfoButton);
            // getAdapterPosition is read at click time, so the reported position reflects any
            // moves since the row was bound.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outerAdapter().listener.didSelectInfoButton(getAdapterPosition());
                }
            });
            // The info button handles its own clicks, so this row listener receives only taps
            // outside that button.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outerAdapter().listener.didSelectContract(getAdapterPosition());
                }
            });
        }


        final ContractsAdapter outerAdapter() {
            return ContractsAdapter.this;
        }
    }

}
