/*
 * Material card that sits in the document page list as the entry for adding a page, implementing
 * the page interface with fixed values: id 0, not a PDF, and no thumbnail or fullscreen image.
 * Every constructor runs the same setup. It sets full-width layout params, equal margins and a
 * corner radius from dimension resources, then inflates the card's content layout into the card
 * itself.
 */
package de.valvono.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.card.MaterialCardView;

import de.valvono.domain.IDocumentPage;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.DimenRes;
import app.resource.ids.LayoutIds;


public class AddPageCard extends MaterialCardView implements IDocumentPage {

    public AddPageCard(Context context) {
        super(context);
        setupCardView();
    }

    public AddPageCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupCardView();
    }

    public AddPageCard(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setupCardView();
    }

    private void setupCardView() {
        layoutAddPageCardView();
        // Layout params are set first, so the inflated children are added to a card that already
        // has its final margins.
        FrameLayout.inflate(getContext(), LayoutIds.add_page_card, this);
    }

    private void layoutAddPageCardView() {
        FrameLayout.LayoutParams cardLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int variableMinimumDP = DSAssetHelper.getDimen(DimenRes.add_page_card_margin);
        cardLayoutParams.setMargins(variableMinimumDP, variableMinimumDP, variableMinimumDP, variableMinimumDP);

        setLayoutParams(cardLayoutParams);
        setRadius(DSAssetHelper.getDimen(DimenRes.add_page_card_corner_radius));
    }

    @Override
    public int getId() {
        // Returns 0 for every call, which also replaces the view id reported through getId.
        return 0;
    }

    @Override
    public boolean isPdfFile() {
        return false;
    }

    @Override
    public Bitmap ImageGalleryGetThumbnailImage() {
        return null;
    }

    @Override
    public Bitmap ImageGalleryGetFullscreenImage() {
        return null;
    }


}
