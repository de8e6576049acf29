/*
 * Shows and edits the metadata of one document as a tab: a contract or category field, a remark,
 * an IBAN with its receiver, configurable dynamic fields, and a grid of page thumbnails followed
 * by an add-page card. onCreateView builds the views and wires each text field to write its
 * changes into the activity-scoped view model's documentFragmentModel. It then hands the document
 * history to a DSDocumentStateProvider, whose listener callbacks show or hide the send button and
 * delete item. Input is validated and saved through validateAndSaveDirectFields when sending,
 * confirming, going back, resuming and being destroyed. While the page adapter runs an action
 * mode, setupElementsForActionMode and resetElementsAfterActionMode switch the fields, tabs, pager
 * swiping and tab colors between two themes.
 */
package de.valvono.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.actionhandler.DSChangeCategoryActionHandler;
import de.valvono.adapter.DocumentPageAdapter;
import de.valvono.app.DSTabbarFragment;
import de.valvono.domain.DSDocument;
import de.valvono.provider.contracts.DSContractsProviderBuilder;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.recyclerview.SimpleItemTouchHelperCallback;
import de.valvono.singleton.DSLogic;
import de.valvono.ui.components.DSTextInputEditText;
import de.valvono.ui.components.DocumentFragmentViewPager;
import de.valvono.ui.components.DocumentPagesRecyclerView;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSConstants;
import de.valvono.utils.DSIbanFormatter;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.utils.DSUiUtils;
import de.valvono.viewmodel.DocumentInfoViewModel;

import app.resource.ids.ColorRes;
import app.resource.ids.DimenRes;
import app.resource.ids.DrawableRes;
import app.res.generated.valvono.ui.resource.ids.ViewIds;
import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringRes;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the document state listener so DSDocumentStateProvider can toggle the send button and
 * delete item; several of its callbacks are left empty here.
 */
public class DocumentInfoFragment extends DSTabbarFragment implements DSDocumentStateProviderListener {

    private DSTextInputEditText receiverTextInput;
    private LinearLayout mIbanArea;
    private MaterialTextView mPagesHeader;
    private DSTextInputEditText remarkTextInput;
    private TextInputLayout remarkTextInputLayout;
    private TextInputLayout categoryTextInputLayout;

    /**
     * The category field never takes typed input; setupCategoryArea makes it non-focusable and
     * routes taps to contract selection.
     */
    private TextInputEditText categoryTextInput;
    private TextInputLayout receiverTextInputLayout;
    private DSTextInputEditText ibanTextInput;
    private TextInputLayout ibanTextInputLayout;

    /**
     * The tab layout and view pager belong to the hosting activity, not to this fragment's layout.
     */
    private TabLayout mTabLayout;
    private DocumentFragmentViewPager mViewPager;
    /**
     * Action mode colors, loaded once in setupColorsForNavigationBar and used by
     * setupActionModeColorTheme.
     */
    private int mActionBarIconColor;
    private MenuItem mMenuItemDelete;
    private DocumentInfoViewModel mViewModel;
    /**
     * Trailing card of the page grid, created in onCreateView; it stays null before then, so
     * callers check it.
     */
    private AddPageCard mAddPageCard;
    private SimpleItemTouchHelperCallback mItemTouchHelperCallback;
    private int mActionBarTitleColor;
    private int mActionBarColor;
    /**
     * Standard theme colors, restored by setupStandardColorTheme when action mode ends.
     */
    private int mNavigationBarTitleTintColor;
    private int mNavigationBarBackgroundColor;
    private int mTabBarIndicatorColor;
    private ExtendedFloatingActionButton mSendButton;
    private DynamicFieldsArea mDynamicFieldsArea;
    private LinearLayout mFieldGroupHolder;
    private DocumentPagesRecyclerView mRecyclerView;
    private DocumentPageAdapter mDocumentPageAdapter;
    /**
     * Options menu stored by onCreateOptionsMenu; setupDeleteButton and setupConfirmButton read
     * it, so it must be stored before they run.
     */
    private Menu menu;

    /**
     * Builds the pages header from the configured limit: with a limit of 10 and 3 pages it yields
     * the label followed by (3/10); with a limit of zero or less the limit is left out, giving
     * (3).
     */
    @SuppressLint("DefaultLocale")
    private String buildPagesLabelText() {
        int limit = DSConfigurationUtils.documentPagesLimit();
        if (limit > 0) {
            return String.format("%s (%d/%d)",
                    getString(StringRes.pages_label),
                    mViewModel.documentFragmentModel.numberOfPages(),
                    limit);
        } else {
            return String.format("%s (%d)",
                    getString(StringRes.pages_label),
                    mViewModel.documentFragmentModel.numberOfPages());
        }

    }

    /**
     * Applies the configured common text color and the input_text_size dimension, in pixels,
     * shared by the IBAN, receiver and remark fields.
     */
    private void changeColorAndSizeOfInputField(TextInputEditText inputEditText) {
        inputEditText.setTextColor(DSConfigurationUtils.commonViewTextColor());
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.input_text_size));

    }

    /**
     * Drops focus from the editable layouts so no field keeps a cursor or keyboard while action
     * mode runs.
     */
    private void clearFocus() {
        remarkTextInputLayout.clearFocus();
        ibanTextInputLayout.clearFocus();
        receiverTextInputLayout.clearFocus();
    }

    /**
     * Requesting the options menu leads the framework to call onCreateOptionsMenu. The send button
     * is wired only when server communication is enabled and otherwise removed from the layout;
     * its content description is set in both cases.
     */
    private void configureOptionsMenu(View rootView) {
        setHasOptionsMenu(true);
        if (!DSConfigurationUtils.isServerCommunicationEnabled()) {
            mSendButton.setVisibility(View.GONE);
        } else {
            mSendButton.setOnClickListener(v -> didPressSendButton(rootView));
        }

        mSendButton.setContentDescription(getString(StringRes.send_button_description));
    }

    /**
     * Builds the dynamic fields for the current document into the field group holder; without a
     * document model, mDynamicFieldsArea stays null.
     */
    private void createDynamicFields(LayoutInflater layoutInflater) {
        if (mViewModel.documentFragmentModel != null) {
            mDynamicFieldsArea = new DynamicFieldsArea(mViewModel.documentFragmentModel.getCurrentDocument());
            mDynamicFieldsArea.create(layoutInflater, mFieldGroupHolder);
        }
    }

    private void disableCategoryField() {
        if (categoryTextInputLayout != null && categoryTextInput != null) {
            categoryTextInputLayout.setEnabled(false);
            categoryTextInput.setTextColor(Color.GRAY);
        }
    }

    /**
     * For a read-only document, empty inputs are hidden first and filled ones then disabled, so
     * only existing values remain visible. A sent document additionally has its category greyed
     * out and its send button hidden.
     */
    private void disableElementsIfReadOnly() {
        if (mViewModel.documentFragmentModel != null && mViewModel.documentFragmentModel.documentIsReadOnly()) {
            hideInputFields();
            disableInputFields();
            if (mViewModel.documentFragmentModel.isDocumentSent()) {
                disableCategoryField();
                hideFloatingActionButton();
            }
        }
    }

    /**
     * Only fields that hold text are disabled and greyed; empty ones were already hidden by
     * hideInputFields. The dynamic fields area is called without a null check, so it must have
     * been created.
     */
    private void disableInputFields() {
        if (remarkTextInputLayout != null && remarkTextInput != null && !remarkTextInput.getText().toString().equals("")) {
            remarkTextInputLayout.setEnabled(false);
            remarkTextInput.setTextColor(Color.GRAY);
        }

        if (ibanTextInput != null && !ibanTextInput.getText().toString().equals("")) {
            ibanTextInput.setEnabled(false);
            ibanTextInput.setTextColor(Color.GRAY);
        }

        if (receiverTextInput != null && !receiverTextInput.getText().toString().equals("")) {
            receiverTextInput.setEnabled(false);
            receiverTextInput.setTextColor(Color.GRAY);
        }

        if (mAddPageCard != null) {
            mAddPageCard.setEnabled(false);
        }

        mDynamicFieldsArea.disableInputFields();
    }

    /**
     * Disables all four input layouts during action mode; enableTextViews switches them back on
     * when it ends.
     */
    private void disableTextViews() {
        categoryTextInputLayout.setEnabled(false);
        remarkTextInputLayout.setEnabled(false);
        ibanTextInputLayout.setEnabled(false);
        receiverTextInputLayout.setEnabled(false);
    }

    private void enableTextViews() {
        categoryTextInputLayout.setEnabled(true);
        remarkTextInputLayout.setEnabled(true);
        ibanTextInputLayout.setEnabled(true);
        receiverTextInputLayout.setEnabled(true);

    }

    /**
     * The tab layout and view pager are looked up in the current activity from DSLogic because
     * they sit outside this fragment's view. The rest come from rootView; a view missing from the
     * inflated layout stays null, which several setup methods check.
     */
    private void findViewsById(View rootView) {
        Activity activity = DSLogic.getInstance().getCurrentActivity();
        mTabLayout = activity.findViewById(ViewIds.tab_layout);
        mViewPager = activity.findViewById(ViewIds.view_pager);
        remarkTextInputLayout = rootView.findViewById(ViewIds.remark_text_input_layout);
        categoryTextInput = rootView.findViewById(ViewIds.category_text_input);
        categoryTextInputLayout = rootView.findViewById(ViewIds.category_text_input_layout);
        remarkTextInput = rootView.findViewById(ViewIds.remark_text_input);
        ibanTextInputLayout = rootView.findViewById(ViewIds.iban_text_input_layout);
        ibanTextInput = rootView.findViewById(ViewIds.iban_text_input);
        mIbanArea = rootView.findViewById(ViewIds.iban_area);
        mFieldGroupHolder = rootView.findViewById(ViewIds.field_group_holder);
        receiverTextInputLayout = rootView.findViewById(ViewIds.receiver_text_input_layout);
        receiverTextInput = rootView.findViewById(ViewIds.receiver_text_input);
        mPagesHeader = rootView.findViewById(ViewIds.pages_header);
        mRecyclerView = rootView.findViewById(ViewIds.pages_recycler_view);
        mSendButton = rootView.findViewById(ViewIds.send_button);
    }

    /**
     * Subtracts one for the add-page card. RecyclerView.getChildCount counts only the child views
     * currently laid out, not every page in the adapter.
     */
    private int getAmountOfPagesWithoutAddPageCard() {
        return mRecyclerView.getChildCount() - 1;
    }

    private void hideAddPageCard() {
        if (mAddPageCard != null) {
            mAddPageCard.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both edit texts and their container; showIbanArea is the reverse.
     */
    private void hideIbanArea() {
        ibanTextInput.setVisibility(View.GONE);
        receiverTextInput.setVisibility(View.GONE);
        mIbanArea.setVisibility(View.GONE);
    }

    /**
     * Hides whichever optional inputs are empty. The remark hides its whole layout, while IBAN and
     * receiver hide only the edit text. The add-page card is hidden regardless of content.
     */
    private void hideInputFields() {

        if (remarkTextInputLayout != null && remarkTextInput != null && remarkTextInput.getText().toString().equals("")) {
            remarkTextInputLayout.setVisibility(View.GONE);
        }
        if (ibanTextInput != null && ibanTextInput.getText().toString().equals("")) {
            ibanTextInput.setVisibility(View.GONE);
        }
        if (receiverTextInput != null && receiverTextInput.getText().toString().equals("")) {
            receiverTextInput.setVisibility(View.GONE);
        }
        if (mAddPageCard != null) {
            mAddPageCard.setVisibility(View.GONE);
        }
    }

    private void makeToast(String displayMessage) {
        Toast toast = Toast.makeText(getContext(), displayMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Validation also refreshes the error texts through showValidationResult; the boolean result
     * is not needed here.
     */
    private void recalculateErrorTexts() {
        validateAndSaveDirectFields();
    }

    private void refreshPagesCounter() {
        mPagesHeader.setText(buildPagesLabelText());
    }

    /**
     * Asks the grid's parent to bring the add-page card into view as its focused child, and only
     * for editable documents.
     */
    private void setFocusOnAddPageCard() {
        if (mViewModel.documentFragmentModel != null && !mViewModel.documentFragmentModel.documentIsReadOnly()) {
            mRecyclerView.getParent().requestChildFocus(mAddPageCard, mAddPageCard);
        }
    }

    /**
     * The first child of a TabLayout is its tab strip. Each tab view in it is made clickable or
     * not, so tabs cannot be switched while action mode runs.
     */
    private void setTabBarTabsEnabled(TabLayout mTabLayout, Boolean state) {

        LinearLayout vg = (LinearLayout) mTabLayout.getChildAt(0);
        vg.setEnabled(state);
        for (int j = 0; j < vg.getChildCount(); j++) {
            vg.getChildAt(j).setClickable(state);
        }
    }

    /**
     * Switches to the action mode palette: text turns grey, and the toolbar icons and title take
     * action mode colors. The tab background and indicator are then animated from their standard
     * colors.
     */
    private void setupActionModeColorTheme() {
        tintTextColor(Color.GRAY);
        DSToolbarHelper.getInstance().setTintColorForToolbar(mActionBarIconColor);
        DSToolbarHelper.getInstance().getCurrentToolbarTitleTextView().setTextColor(mActionBarTitleColor);
        mTabLayout.setBackgroundColor(mActionBarColor);
        mTabLayout.setTabTextColors(mActionBarTitleColor, mActionBarTitleColor);
        tabBarColorAnimation(mNavigationBarBackgroundColor, mActionBarColor).start();
        tabBarIndicatorColorAnimation(mTabBarIndicatorColor, mActionBarTitleColor).start();
    }

    /**
     * Returns early when the layout has no category field. With contract selection on, the field
     * shows the contract name, or a placeholder chosen by whether the document is sent. Because
     * the field is non-focusable, a tap opens selection instead of the keyboard. Documents in sent
     * or error state get no click listeners, which leaves the field inert.
     */
    private void setupCategoryArea() {
        if (categoryTextInput == null) {
            // view is not inflated
            return;
        }
        if (DSLogic.getInstance().isContractSelectionVisible()) {
            categoryTextInputLayout.setVisibility(View.VISIBLE);
            categoryTextInput.setVisibility(View.VISIBLE);
            categoryTextInput.setEnabled(true);
            categoryTextInput.setFocusable(false);
            String category = mViewModel.documentFragmentModel.getCurrentDocument().contract().getName();
            // A null or empty contract name both fall through to the placeholder.
            if (category != null && !category.isEmpty()) {
                categoryTextInput.setText(category);
            } else {
                String newVal;
                if (mViewModel.documentFragmentModel.getCurrentDocument().isInSentState()) {
                    newVal = DSAssetHelper.getString(StringRes.category_placeholder_sent);
                } else {
                    newVal = DSAssetHelper.getString(StringRes.category_placeholder);
                }
                categoryTextInput.setText(newVal);
            }

            int commonViewTextColor = DSConfigurationUtils.commonViewTextColor();
            categoryTextInput.setTextColor(commonViewTextColor);
            categoryTextInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.input_text_size));
            // The end icon is tinted with the same color as the text.
            Drawable drawable = AppCompatResources.getDrawable(requireContext(), DrawableRes.category_selection_icon);
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), commonViewTextColor);
            categoryTextInput.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            if (mViewModel.documentFragmentModel.getCurrentDocument().isInSentState() || mViewModel.documentFragmentModel.getCurrentDocument().isInErrorState()) {
                return;
            }
            categoryTextInputLayout.setOnClickListener(v -> showContractSelection());
            categoryTextInput.setOnClickListener(v -> showContractSelection());
        } else {
            categoryTextInput.setVisibility(View.GONE);
            categoryTextInputLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Caches action mode colors from resources and standard colors from configuration. This must
     * run before onCreateView colors the tab layout.
     */
    private void setupColorsForNavigationBar() {
        mActionBarColor = DSAssetHelper.getColor(ColorRes.action_mode_bar_color);
        mActionBarIconColor = DSAssetHelper.getColor(ColorRes.action_mode_icon_color);
        mActionBarTitleColor = DSAssetHelper.getColor(ColorRes.action_mode_title_color);
        mNavigationBarBackgroundColor = DSConfigurationUtils.navigationBarBackgroundColor();
        mNavigationBarTitleTintColor = DSConfigurationUtils.navigationBarTitleTintColor();
        mTabBarIndicatorColor = DSConfigurationUtils.documentTabbarIndicatorColor();
    }

    /**
     * Confirm stays hidden for read-only documents; without a document model, its visibility is
     * left as inflated.
     */
    private void setupConfirmButton() {
        MenuItem mMenuItemConfirm = menu.findItem(ViewIds.menu_item_confirm);
        DSToolbarHelper.getInstance().setTintColorForMenuItem(mMenuItemConfirm);

        if (mViewModel.documentFragmentModel != null) {
            if (mViewModel.documentFragmentModel.documentIsReadOnly()) {
                hideMenuItem(mMenuItemConfirm);
            } else {
                showMenuItem(mMenuItemConfirm);
            }
        }
    }

    /**
     * Keeps the delete item in a field so enableDeleteButton, disableDeleteButton and
     * setupStandardColorTheme can reach it, and shows it.
     */
    private void setupDeleteButton() {
        mMenuItemDelete = menu.findItem(ViewIds.menu_item_delete);
        DSToolbarHelper.getInstance().setTintColorForMenuItem(mMenuItemDelete);
        showMenuItem(mMenuItemDelete);
    }

    /**
     * Does nothing if the IBAN field is absent from the layout. The area is hidden when the stored
     * document has neither an IBAN nor a receiver.
     */
    private void setupIbanArea() {
        if (ibanTextInput == null) {
            // view is not inflated
            return;
        }
        setupIbanInputField();
        setupReceiverInputField();
        if (shouldHideIbanArea()) {
            hideIbanArea();
        }
    }

    /**
     * Typed text passes through DSIbanFormatter via the field's format filter, and each change is
     * written to the model as the remark IBAN. The stored IBAN is then loaded into the field.
     */
    private void setupIbanInputField() {
        changeColorAndSizeOfInputField(ibanTextInput);
        ibanTextInput.addTextFormatFilter(text -> new DSIbanFormatter().format(text));
        ibanTextInput.onTextChanged(s -> {
            if (mViewModel.documentFragmentModel != null) {
                mViewModel.documentFragmentModel.setDocumentRemarkIban(s);
            }
        });
        ibanTextInput.setText(mViewModel.documentFragmentModel.getCurrentDocument().getRemarkIban());
    }

    /**
     * Connects drag handling on the grid to the adapter. The callback is kept so long-press
     * dragging can be toggled later by disableDrag and recalculateDragEnabling.
     */
    private void setupItemTouchHelper() {
        mItemTouchHelperCallback = new SimpleItemTouchHelperCallback(mDocumentPageAdapter);
        new ItemTouchHelper(mItemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
    }

    /**
     * Order matters here: the fields are filled before disableElementsIfReadOnly checks which of
     * them are empty.
     */
    private void setupLayout() {
        setupCategoryArea();
        setupRemarkArea();
        setupIbanArea();
        disableElementsIfReadOnly();
    }

    /**
     * The column count comes from configuration and differs for tablet and phone.
     */
    private void setupLayoutManager() {
        int numberOfColumns;
        if (DSConstants.isTablet()) {
            numberOfColumns = DSConfigurationUtils.documentDetailPageListNumberOfColumnsTablet();
        } else {
            numberOfColumns = DSConfigurationUtils.documentDetailPageListNumberOfColumnsPhone();
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Receiver edits go to the model's depositor setter, and the stored depositor is loaded
     * afterwards.
     */
    private void setupReceiverInputField() {
        changeColorAndSizeOfInputField(receiverTextInput);
        receiverTextInput.onTextChanged(s -> {
            if (mViewModel.documentFragmentModel != null) {
                mViewModel.documentFragmentModel.setDocumentRemarkDispositor(s);
            }
        });
        receiverTextInput.setText(mViewModel.documentFragmentModel.getCurrentDocument().getRemarkDepositor());
    }

    /**
     * When remarks are disabled, the layout is hidden and nothing is wired. Otherwise the length
     * is capped by a LengthFilter, and the counter shows the same maximum: a comment length of 140
     * stops typing at 140 characters and shows n/140.
     */
    private void setupRemarkArea() {
        if (!DSConfigurationUtils.isDocumentRemarkEnabled()) {
            remarkTextInputLayout.setVisibility(View.GONE);
            return;
        }
        if (remarkTextInput == null) {
            // view is not inflated
            return;
        }
        changeColorAndSizeOfInputField(remarkTextInput);
        int getCommentLength = DSConfigurationUtils.getCommentLength();
        remarkTextInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getCommentLength)});
        remarkTextInputLayout.setCounterMaxLength(getCommentLength);
        remarkTextInput.onTextChanged(s -> {
            if (mViewModel.documentFragmentModel != null) {
                mViewModel.documentFragmentModel.setDocumentRemark(s);
            }
        });
        remarkTextInput.setText(mViewModel.documentFragmentModel.getCurrentDocument().getRemark1());
        // The keyboard's action key shows Done for the remark.
        remarkTextInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Reverses setupActionModeColorTheme by animating the tab background and indicator back from
     * the action mode colors; it also re-tints the delete item.
     */
    private void setupStandardColorTheme() {
        tintTextColor(DSConfigurationUtils.commonViewTextColor());
        DSToolbarHelper.getInstance().setTintColorForToolbar(mNavigationBarTitleTintColor);
        DSToolbarHelper.getInstance().setTintColorForMenuItem(mMenuItemDelete);
        DSToolbarHelper.getInstance().getCurrentToolbarTitleTextView().setTextColor(mNavigationBarTitleTintColor);
        mTabLayout.setBackgroundColor(mNavigationBarBackgroundColor);
        mTabLayout.setTabTextColors(mNavigationBarTitleTintColor, mNavigationBarTitleTintColor);
        tabBarColorAnimation(mActionBarColor, mNavigationBarBackgroundColor).start();
        tabBarIndicatorColorAnimation(mActionBarTitleColor, mTabBarIndicatorColor).start();
    }

    /**
     * True only when both the stored IBAN and the stored depositor are empty strings.
     */
    private boolean shouldHideIbanArea() {
        return mViewModel.documentFragmentModel.getCurrentDocument().getRemarkIban().equals("") && mViewModel.documentFragmentModel.getCurrentDocument().getRemarkDepositor().equals("");
    }

    /**
     * Validates and saves as a side effect. Returns true when validation failed while the IBAN
     * field is hidden, so the caller can reveal the area and its error.
     */
    private boolean shouldShowIbanFields() {
        return !validateAndSaveDirectFields() && ibanTextInput.getVisibility() == View.GONE;
    }

    private void showAddPageCard() {
        if (mAddPageCard != null) {
            mAddPageCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the handler for a category change, then opens the category list if the contracts
     * provider uses categories, or the contract list otherwise.
     */
    private void showContractSelection() {
        DSActionManager.registerActionHandler(new DSChangeCategoryActionHandler(), false);
        if (new DSContractsProviderBuilder().createProvider().areCategoriesUsed()) {
            DSActionManager.createActionForState(DSActionState.ACTION_STATE_CATEGORIES_LISTED);
        } else {
            DSActionManager.createActionForState(DSActionState.ACTION_STATE_CONTRACTS_LISTED);
        }
    }

    private void showIbanArea() {
        mIbanArea.setVisibility(View.VISIBLE);
        ibanTextInput.setVisibility(View.VISIBLE);
        receiverTextInput.setVisibility(View.VISIBLE);
    }

    /**
     * Warns only when an IBAN was typed; an empty field raises no toast.
     */
    private void showIbanNotValidToast() {
        if (!ibanTextInput.getText().toString().equals("")) {
            makeToast(DSAssetHelper.getString(StringRes.iban_not_valid_message));
        }
    }

    /**
     * Sets error texts for the invalid IBAN and depositor flags; this method clears no errors.
     */
    private void showValidationResult(EnumSet<DocumentFragmentModel.SaveResultFlags> currentValidation) {
        if (currentValidation.contains(DocumentFragmentModel.SaveResultFlags.IBAN_INVALID)) {
            ibanTextInput.setError(DSAssetHelper.getString(StringRes.iban_invalid_error));
        }
        if (currentValidation.contains(DocumentFragmentModel.SaveResultFlags.DEPOSITOR_INVALID)) {
            receiverTextInput.setError(DSAssetHelper.getString(StringRes.depositor_invalid_error));
        }
    }

    /**
     * Returns an unstarted animator that blends the tab background from one ARGB color to another
     * over 330 ms, using ArgbEvaluator; the caller starts it.
     */
    private ValueAnimator tabBarColorAnimation(int currentColor, int newColor) {
        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        ValueAnimator valueAnimator = ValueAnimator.ofObject(colorEvaluator, currentColor, newColor);
        valueAnimator.setDuration(330);
        valueAnimator.addUpdateListener(valueAnimator1 -> mTabLayout.setBackgroundColor((Integer) valueAnimator1.getAnimatedValue()));
        return valueAnimator;
    }

    /**
     * Works like tabBarColorAnimation but drives the selected-tab indicator color.
     */
    private ValueAnimator tabBarIndicatorColorAnimation(int currentColor, int newColor) {
        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        ValueAnimator valueAnimator = ValueAnimator.ofObject(colorEvaluator, currentColor, newColor);
        valueAnimator.setDuration(330);
        valueAnimator.addUpdateListener(valueAnimator1 -> mTabLayout.setSelectedTabIndicatorColor((Integer) valueAnimator1.getAnimatedValue()));
        return valueAnimator;
    }

    /**
     * Colors all four text fields. No null check is made, so each field must be present in the
     * layout.
     */
    private void tintTextColor(int color) {
        categoryTextInput.setTextColor(color);
        remarkTextInput.setTextColor(color);
        ibanTextInput.setTextColor(color);
        receiverTextInput.setTextColor(color);
    }

    /**
     * Runs the model's validation and save, then shows any resulting errors. It reports success
     * only when the SUCCESS flag is present; without a document model it reports failure.
     */
    private boolean validateAndSaveDirectFields() {
        boolean validationSuccessful = false;
        if (mViewModel.documentFragmentModel != null) {
            EnumSet<DocumentFragmentModel.SaveResultFlags> currentValidation = mViewModel.documentFragmentModel.validateAndSaveCurrentInput();
            showValidationResult(currentValidation);
            validationSuccessful = currentValidation.contains(DocumentFragmentModel.SaveResultFlags.SUCCESS);
        }
        return validationSuccessful;
    }

    /**
     * Darkens each laid-out page thumbnail with a black filter at alpha 100 of 255 and shows its
     * selection overlay at half opacity. The loop stops before the add-page card.
     */
    public void addSelectionOverlayToItems() {
        for (int i = 0; i < getAmountOfPagesWithoutAddPageCard(); i++) {

            View pageView = mRecyclerView.getChildAt(i);

            ImageView img = pageView.findViewById(ViewIds.page_image);
            img.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.DARKEN);

            ImageView imageView = pageView.findViewById(ViewIds.page_selection_overlay);
            imageView.setVisibility(View.VISIBLE);
            imageView.setAlpha(0.5f);
        }
    }

    /**
     * Hides the keyboard, then opens the send dialog only when both the direct fields and the
     * dynamic field constraints pass. The dynamic area is checked only after the direct fields
     * succeed.
     */
    public void didPressSendButton(View rootView) {
        DSUiUtils.hideSoftKeyboard(rootView, getActivity());
        if (validateAndSaveDirectFields()) {
            if (mDynamicFieldsArea.hasValidConstraints()) {
                showSendDocumentDialog();
            }
        }
    }

    /**
     * Left empty; the callbacks about italics, progress, layout states and text are likewise empty
     * here.
     */
    @Override
    public void disableCellClick() {

    }

    @Override
    public void disableDeleteButton() {
        hideMenuItem(mMenuItemDelete);
    }

    /**
     * Turns off long-press dragging of pages; recalculateDragEnabling sets it back from the
     * read-only state.
     */
    public void disableDrag() {
        mItemTouchHelperCallback.setIsLongPressEnabled(false);
    }

    @Override
    public void disableItalicTextStyle() {

    }

    @Override
    public void disableSendButton() {
        hideFloatingActionButton();
    }

    @Override
    public void enableCellClick() {

    }

    @Override
    public void enableDeleteButton() {
        showMenuItem(mMenuItemDelete);
    }

    @Override
    public void enableItalicTextStyle() {

    }

    @Override
    public void enableSendButton() {
        showFloatingActionButton();
    }

    public AddPageCard getAddPageCard() {
        return mAddPageCard;
    }

    public DocumentInfoViewModel getDocumentInfoViewModel() {
        return mViewModel;
    }

    /**
     * The tab title comes from the document_info_tab_title string.
     */
    @Override
    public DocumentTabTitleInterface getTabTitle() {
        return new DocumentTabTitle(DSAssetHelper.getString(StringRes.document_info_tab_title));
    }

    @Override
    public void hideProgressIndicator() {

    }

    /**
     * Does nothing until the send button has been found in onCreateView.
     */
    public void hideFloatingActionButton() {
        if (mSendButton != null) {
            mSendButton.hide();
        }
    }

    @Override
    public void layoutAsErrorState() {

    }

    @Override
    public void layoutAsMainState() {

    }

    @Override
    public void layoutAsSubState() {

    }

    /**
     * The view model comes from the activity's ViewModelProvider, so fragments of the same
     * activity share this instance and its documentFragmentModel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewModel = new ViewModelProvider(requireActivity()).get(DocumentInfoViewModel.class);
    }

    /**
     * Inflates the menu and stores it before the delete and confirm setup, both of which read the
     * stored menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.document_info_menu, menu);
        this.menu = menu;
        setupDeleteButton();
        setupConfirmButton();
    }

    /**
     * Order matters. Colors are loaded and views found before anything uses them, and the add-page
     * card and dynamic fields exist before the adapter and layout setup. The touch helper exists
     * before onResume toggles dragging, and the state provider is told the screen was entered
     * last.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        View rootView = layoutInflater.inflate(LayoutIds.fragment_document_info, container, false);
        rootView.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
        setupColorsForNavigationBar();
        findViewsById(rootView);

        mAddPageCard = new AddPageCard(getContext());
        createDynamicFields(layoutInflater);

        mDocumentPageAdapter = new DocumentPageAdapter(this);
        // The counter is filled once now. The observer then refreshes it on inserts and removals,
        // but not on moves or changes.
        refreshPagesCounter();
        mDocumentPageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshPagesCounter();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refreshPagesCounter();
            }
        });

        mRecyclerView.setAdapter(mDocumentPageAdapter);
        // Nested scrolling is turned off for the grid, and change animations are disabled so item
        // updates don't cross-fade.
        mRecyclerView.setNestedScrollingEnabled(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mTabLayout.setTabTextColors(mNavigationBarTitleTintColor, mNavigationBarTitleTintColor);
        mTabLayout.setSelectedTabIndicatorColor(mTabBarIndicatorColor);

        setupItemTouchHelper();
        setupLayoutManager();
        configureOptionsMenu(rootView);
        setupLayout();
        setFocusOnAddPageCard();

        // The state provider reads the document's history and reports its state back through this
        // fragment's listener methods.
        DSDocument document = mViewModel.documentFragmentModel.getCurrentDocument();
        new DSDocumentStateProvider(document.getCurrentDocumentHistory(), this).enteredScreen();

        return rootView;
    }

    /**
     * On leaving an editable document, validation saves the inputs; if it fails, a toast warns
     * about the IBAN when one was entered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewModel.documentFragmentModel != null) {
            if (!mViewModel.documentFragmentModel.documentIsReadOnly() && !validateAndSaveDirectFields()) {
                showIbanNotValidToast();
            }
        }
    }

    /**
     * Back is forwarded to the parent, which must be a DocumentFragment.
     */
    @Override
    public void onHardwareBackPressed() {
        ((DocumentFragment) requireParentFragment()).onBackPressed();
    }

    /**
     * Delete goes to the parent. Confirm and home both hide the keyboard and validate; on success
     * the parent handles back and false is returned, skipping the menu refresh. In every other
     * case, including a failed validation, the menu is invalidated and true is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == ViewIds.menu_item_delete) {
            ((DocumentFragment) requireParentFragment()).onDeleteDocument();
        } else if (itemId == ViewIds.menu_item_confirm) {
            DSUiUtils.hideSoftKeyboard(getView(), getActivity());
            if (validateAndSaveDirectFields()) {
                ((DocumentFragment) requireParentFragment()).onBackPressed();
                return false;
            }
        } else if (itemId == android.R.id.home) {
            DSUiUtils.hideSoftKeyboard(getView(), getActivity());
            if (validateAndSaveDirectFields()) {
                ((DocumentFragment) requireParentFragment()).onBackPressed();
                return false;
            }
        } else {
            LOG.debug("default");
        }
        requireActivity().invalidateOptionsMenu();
        return true;
    }

    /**
     * Ends any page action mode before the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mDocumentPageAdapter.stopActionMode();
    }

    /**
     * Each resume toggles dragging and recomputes errors, and shows the IBAN area if validation
     * failed while it was hidden. It re-reads the category, so a contract chosen in the meantime
     * appears, and then reapplies read-only locking.
     */
    @Override
    public void onResume() {
        super.onResume();
        recalculateDragEnabling();
        recalculateErrorTexts();
        if (shouldShowIbanFields()) {
            showIbanArea();
        }
        setupCategoryArea();
        disableElementsIfReadOnly();
    }

    /**
     * Long-press dragging is enabled exactly when the document is editable; setupItemTouchHelper
     * must have run first.
     */
    public void recalculateDragEnabling() {

        if (mViewModel.documentFragmentModel != null) {
            boolean dragEnabled = !mViewModel.documentFragmentModel.documentIsReadOnly();
            mItemTouchHelperCallback.setIsLongPressEnabled(dragEnabled);
        }
    }

    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        return true;
    }

    /**
     * Undoes addSelectionOverlayToItems for the laid-out pages by clearing the filter and hiding
     * the overlay.
     */
    public void removeSelectionOverlayFromItems() {
        for (int i = 0; i < getAmountOfPagesWithoutAddPageCard(); i++) {

            View view = mRecyclerView.getChildAt(i);

            ImageView img = view.findViewById(ViewIds.page_image);
            img.setColorFilter(null);

            ImageView selectionOverlay = view.findViewById(ViewIds.page_selection_overlay);
            selectionOverlay.setVisibility(View.GONE);
        }

    }

    /**
     * Leaves action mode: restores the dynamic fields, input layouts, standard colors, tab clicks
     * and pager swiping, then shows the add-page card and send button.
     */
    public void resetElementsAfterActionMode() {

        mDynamicFieldsArea.resetElementsAfterActionMode();

        enableTextViews();
        setupStandardColorTheme();
        setTabBarTabsEnabled(mTabLayout, true);
        mViewPager.setSwipeEnabled(true);
        showAddPageCard();
        showFloatingActionButton();
    }

    /**
     * Enters action mode: locks the inputs and drops focus, switches colors, blocks tab switching
     * and swiping, and hides the add-page card and send button.
     */
    public void setupElementsForActionMode() {

        mDynamicFieldsArea.setupElementsForActionMode();

        disableTextViews();
        clearFocus();
        setupActionModeColorTheme();
        setTabBarTabsEnabled(mTabLayout, false);
        mViewPager.setSwipeEnabled(false);
        hideAddPageCard();
        hideFloatingActionButton();
    }

    /**
     * Shows the button only when server communication is enabled, matching configureOptionsMenu.
     */
    public void showFloatingActionButton() {
        if (mSendButton != null && (DSConfigurationUtils.isServerCommunicationEnabled())) {
            mSendButton.show();
        }
    }

    /**
     * Builds the send confirmation from three concatenated strings. Cancel does nothing; send asks
     * the model to send the document when a model exists.
     */
    protected void showSendDocumentDialog() {

        String title = DSAssetHelper.getString(StringRes.send_dialog_title);
        String message =
                DSAssetHelper.getString(StringRes.send_dialog_message_start) +
                        DSAssetHelper.getString(StringRes.send_dialog_message_middle) +
                        DSAssetHelper.getString(StringRes.send_dialog_message_end);
        String cancelLabel = DSAssetHelper.getString(StringRes.send_dialog_cancel);
        String positiveButtonLabel = DSAssetHelper.getString(StringRes.send_dialog_send);

        DialogInterface.OnClickListener cancelClick = (dialog, which) -> {
            //pass
        };

        DialogInterface.OnClickListener sendClick = (dialog, which) -> {
            if (mViewModel.documentFragmentModel != null) {
                mViewModel.documentFragmentModel.sendDocumentToCompany();
            }
        };

        DSAlertHelper.showAlert(title, message, null, null, cancelLabel, cancelClick, positiveButtonLabel, sendClick);
    }

    @Override
    public void showProgressIndicator() {

    }

    @Override
    public void showText(String text) {

    }
}
