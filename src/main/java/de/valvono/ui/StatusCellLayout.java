/*
 * Renders one step of a document's status history as a row holding a progress bar segment, a
 * status text, a date and an error icon. bindLayout builds a DSDocumentStateProvider for the
 * history and passes this cell as its listener, so the layout and text callbacks below shape the
 * row. The reached and unreached update methods then colour the row and fill in the date. Those
 * colour checks depend on a layout method having run first: until then LAYOUT_STATE is 0, which
 * matches none of the three layout codes. The button, click, italic and progress-indicator
 * callbacks do nothing for this cell.
 */
package de.valvono.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.singleton.DSLogic;
import de.valvono.ui.components.Label;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSUtils;

import app.resource.ids.ColorIds;
import app.resource.ids.DimenIds;
import app.resource.ids.DrawableIds;
import app.resource.ids.ViewIds;
import app.resource.ids.LayoutIds;
import app.resource.ids.StringIds;

public class StatusCellLayout extends RelativeLayout implements DSDocumentStateProviderListener{
    private View mStatusProgressView;
    private MultiLineLabel mStatusTextLabel;
    private Label mStatusDateLabel;
    private ImageView mStatusErrorImageView;

    // START Members


    private static int LAYOUT_ERROR_STATE = 3;
    /**
     * The layout codes are only ever compared with LAYOUT_STATE, so their values just need to
     * differ.
     */
    private static int LAYOUT_SUB_STATE = 2;
    private static int LAYOUT_MAIN_STATE = 1;

    /**
     * Each cell keeps its own value. The colour checks in the update methods read whichever layout
     * method last ran on this instance.
     */
    private int LAYOUT_STATE;
    // END Members

    public StatusCellLayout(Context context) {
        super(context);
        // With attachToRoot set to true, the inflated children are added to this cell and inflate
        // returns this cell, so the findViewById lookups below search this layout's own children.
        view = LayoutInflater.from(context).inflate(LayoutIds.statusCell, this, true);

        mStatusProgressView = findViewById(ViewIds.statusProgressView);
        mStatusTextLabel = (MultiLineLabel) findViewById(ViewIds.statusTextLabel);
        mStatusDateLabel = (Label) findViewById(ViewIds.statusDateLabel);
        mStatusErrorImageView = (ImageView) findViewById(ViewIds.statusErrorImageView);
    }


    /**
     * Replaces the progress segment with the error icon and sets the error text colour and size;
     * the update methods later skip the text colour while this state is active, so the error
     * colour stays.
     */
    private void setupLayoutAsErrorState(){
        LAYOUT_STATE = LAYOUT_ERROR_STATE;
        mStatusProgressView.setVisibility(View.GONE);
        mStatusErrorImageView.setVisibility(View.VISIBLE);

        int additionalPadding = DSAssetHelper.getDimen(DimenIds.errorInset);

        // Padding is in raw pixels and uses integer division: an errorInset of 16 gives 64 - 8 =
        // 56, and 15 gives 64 - 7 = 57. The error row therefore sits half the inset further left
        // than a sub row's 64.
        setPadding(64-additionalPadding/2, 0, 0, 0);

        mStatusTextLabel.setTextColor(DSAssetHelper.getColor(ColorIds.errorText));
        mStatusTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX , DSAssetHelper.getDimen(DimenIds.textSizeError));
        mStatusDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenIds.textSizeMain));
    }

    /**
     * Resets the padding and the label alpha, which undoes the indent of the sub and error layouts
     * and the dimming from resolveErrorStatus.
     */
    private void setupLayoutAsMainState(){
        LAYOUT_STATE = LAYOUT_MAIN_STATE;
        mStatusProgressView.setVisibility(View.VISIBLE);
        mStatusErrorImageView.setVisibility(View.GONE);
        setPadding(0, 0, 0, 0);
        mStatusTextLabel.setAlpha(1f);
        mStatusDateLabel.setAlpha(1f);
        mStatusDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenIds.textSizeMain));
        mStatusTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenIds.textSizeMain));
    }

    private void setupLayoutAsSubState(){
        LAYOUT_STATE = LAYOUT_SUB_STATE;
        mStatusProgressView.setVisibility(View.VISIBLE);
        mStatusErrorImageView.setVisibility(View.GONE);
        mStatusTextLabel.setAlpha(1f);
        mStatusDateLabel.setAlpha(1f);

        // A left indent of 64 pixels sets sub steps apart from main steps, which use no padding.
        setPadding(64, 0, 0, 0);

        ViewGroup.LayoutParams layoutParams = mStatusProgressView.getLayoutParams();

        layoutParams.height = DSAssetHelper.getDimen(DimenIds.progressHeight);
        layoutParams.width = DSAssetHelper.getDimen(DimenIds.progressWidth);

        // The size is changed on the existing LayoutParams object, so requestLayout is needed for
        // the new size to be measured and drawn.
        mStatusProgressView.requestLayout();

        mStatusTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX ,DSAssetHelper.getDimen(DimenIds.textSizeError));
        mStatusDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX ,DSAssetHelper.getDimen(DimenIds.textSizeMain));

    }

    /**
     * Builds the spoken description from the labels as they stand, so it reflects whichever update
     * method ran last. The "-" written by updateElementsForUnreachedState, or an empty date,
     * selects the no-date wording.
     */
    public void setAccessibility() {
        if(!mStatusDateLabel.getText().equals("-") && !mStatusDateLabel.getText().equals("")){
            String text = mStatusTextLabel.getText() + " " + DSAssetHelper.getString(StringIds.dateLabelPrefix) + " " + mStatusDateLabel.getText();
            mStatusTextLabel.setContentDescription(text);
        } else {
            String text = mStatusTextLabel.getText() + " " + DSAssetHelper.getString(StringIds.noDate);
            mStatusTextLabel.setContentDescription(text);
        }
    }

    /**
     * Marks the step as reached: progress colour, active label colours, and a formatted date taken
     * from the history entry.
     */
    public void updateElementsForReachedState(DSDocumentHistory history){
        mStatusProgressView.setBackgroundColor(DSConfigurationUtils.progressBarStepColor());

        // An error layout keeps the error text colour it set itself, but the date label is
        // recoloured in every state.
        if(LAYOUT_STATE != LAYOUT_ERROR_STATE){
            mStatusTextLabel.setTextColor(DSAssetHelper.getColor(ColorIds.active));
        }

        mStatusDateLabel.setTextColor(DSAssetHelper.getColor(ColorIds.active));

        long timestamp = history.getDateCreated();

        // For documents created but not yet sent, a positive last-update time replaces the
        // creation time. For example, created 1000 and updated 0 shows 1000, while updated 1500
        // shows 1500.
        if(history.getStatus() == DSDocument.DSDocumentStatus.DSDocumentStatusCreatedNotSend.getValue()){
            // check for other timestamp
            long updatedTimestamp = history.getDateLastUpdated();
            if(updatedTimestamp>0){
                timestamp = updatedTimestamp;
            }
        }

        // DSUtils formats the timestamp with the pattern dd.MM.yy HH:mm, and the result is placed
        // into the localized dateFormat string.
        mStatusDateLabel.setText(String.format(DSAssetHelper.getString(StringIds.dateFormat), DSUtils.getDateFromTimestampInSeconds(timestamp, "dd.MM.yy HH:mm")));
    }

    public void updateElementsForUnreachedState(){
        mStatusProgressView.setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());

        if(LAYOUT_STATE != LAYOUT_ERROR_STATE){
            mStatusTextLabel.setTextColor(DSAssetHelper.getColor(ColorIds.inactive));
        }

        mStatusDateLabel.setTextColor(DSAssetHelper.getColor(ColorIds.inactive));
        // "-" is the placeholder that setAccessibility treats as having no date.
        mStatusDateLabel.setText("-");
    }

    public void bindLayout(DSDocumentHistory documentHistory){
        // A new provider is made on every bind and not kept; enteredScreen is what starts the
        // provider's work for this history.
        DSDocumentStateProvider dsDocumentStateProvider = new DSDocumentStateProvider(documentHistory, this);
        dsDocumentStateProvider.enteredScreen();
    }

    // START DOCUMENT STATE PROVIDER DELEGATE METHODS

    @Override
    public void layoutAsMainState() {
        setupLayoutAsMainState();
    }

    @Override
    public void layoutAsSubState() {
        setupLayoutAsSubState();
    }

    @Override
    public void layoutAsErrorState() {
        setupLayoutAsErrorState();
    }

    @Override
    public void showText(String text) {
        mStatusTextLabel.setText(text);
    }

    @Override
    public void resolveErrorStatus() {
        // Dims both labels to half opacity and shows the error icon, tinted by a MULTIPLY filter
        // with the error icon colour and loaded through the current activity's context.
        mStatusTextLabel.setAlpha(0.5f);

        mStatusDateLabel.setAlpha(0.5f);

        Drawable drawable = ContextCompat.getDrawable(DSLogic.getInstance().getCurrentActivity(), DrawableIds.errorIcon);

        drawable.setColorFilter(ContextCompat.getColor(DSLogic.getInstance().getCurrentActivity(), ColorIds.errorIcon), PorterDuff.Mode.MULTIPLY);

        mStatusErrorImageView.setImageDrawable(drawable);
    }

    @Override
    public void enableSendButton() {
        // No send button for status cell
    }

    @Override
    public void disableSendButton() {
        // No send button for status cell
    }

    @Override
    public void enableDeleteButton() {
        // No delete button for status cell
    }

    @Override
    public void disableDeleteButton() {
        // No delete button for status cell
    }

    @Override
    public void enableCellClick() {
        // Cannot interact with status cell
    }

    @Override
    public void disableCellClick() {
        // Cannot interact with status cell
    }

    @Override
    public void enableItalicTextStyle() {
        // Status cell has always the same text style
    }

    @Override
    public void disableItalicTextStyle() {
        // Status cell has always the same text style
    }

    @Override
    public void showProgressIndicator() {
        // No progress indicator for status cell
    }

    @Override
    public void hideProgressIndicator() {
        // No progress indicator for status cell
    }

    /**
     * Assigned from inflate in the constructor; because inflation attaches to this cell, it refers
     * to the cell itself.
     */
    View view;
    // END DOCUMENT STATE PROVIDER DELEGATE METHODS
}
