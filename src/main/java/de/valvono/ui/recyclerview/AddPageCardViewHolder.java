package de.valvono.ui.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.valvono.ui.AddPageCard;
import de.valvono.ui.DocumentFragmentModel;
import de.valvono.ui.DocumentInfoFragment;
import de.valvono.utils.DSUiUtils;

/**
 * The "add page" card after a document's pages: a tap keeps what was entered and goes to the
 * camera for one more page.
 */
public class AddPageCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private DocumentFragmentModel mModel;
    private DocumentInfoFragment mInfoFragment;

    public AddPageCardViewHolder(AddPageCard addPageCard) {
        super(addPageCard);
        addPageCard.setOnClickListener(this);
    }

    public void setModel(DocumentFragmentModel model) {
        mModel = model;
    }

    public void setInfoFragment(DocumentInfoFragment infoFragment) {
        mInfoFragment = infoFragment;
    }

    @Override
    public void onClick(View view) {
        if (mInfoFragment != null) {
            DSUiUtils.hideSoftKeyboard(mInfoFragment.getView(), mInfoFragment.getActivity());
        }
        if (mModel != null) {
            mModel.saveDocument();
            mModel.addPageToDocument();
        }
    }
}
