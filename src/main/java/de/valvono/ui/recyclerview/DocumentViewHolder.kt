/*
 * Shows one document as a list cell and keeps the cell in step with upload progress and document
 * state. The init block finds the child views once. bind records the document id and fills the
 * thumbnail, page counter, progress bar, badge, date, contract, status and comment. The class is
 * also an upload listener and a state-provider listener. Upload callbacks act only when their id
 * equals mDocumentId and server communication is enabled, and they switch between the divided
 * progress bar and the upload bar. State callbacks restyle the status label and toggle the
 * buttons. Clicks become section-relative positions that are passed to the two listeners.
 */
package de.valvono.ui.recyclerview

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

import de.valvono.DSConfigurationUtils
import de.valvono.domain.DSDocument
import de.valvono.domain.DSPage
import de.valvono.listener.RecyclerViewAdapterListener
import de.valvono.listener.RecyclerViewButtonClickListener
import de.valvono.provider.document.server.DSDocumentServerProviderUploadListener
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener
import de.valvono.services.DSDocumentService
import de.valvono.ui.components.DividedProgressbar
import de.valvono.ui.components.Label
import de.valvono.ui.components.MultiLineLabel
import de.valvono.ui.components.UploadProgressbar
import de.valvono.utils.DSAssetHelper
import de.valvono.utils.DSConstants
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSUtils

import app.resource.ids.ColorRes
import app.resource.ids.DimenRes
import app.resource.ids.DrawableRes
import app.resource.ids.ResourceIdGroupF
import app.resource.ids.StringRes

import org.slf4j.Logger

class DocumentViewHolder(view: View) :
    BaseViewHolder<DSDocument>(view), View.OnClickListener,
    DSDocumentServerProviderUploadListener, DSDocumentStateProviderListener {

    private var LOG: Logger = DSLogUtils.getLogger(DocumentViewHolder::class.java)
    /**
     * Id of the document last given to bind, and 0 before any bind. Upload callbacks compare their
     * documentId against it, so a recycled holder reacts only to the document it shows now.
     */
    @JvmField
    var mDocumentId = 0

    private val mDocumentImageView: ImageView
    private val mDocumentStatusLabel: Label
    private val mDocumentHeadlineDateLabel: Label
    private val mDocumentCommentLabel: Label
    private val documentContractLabel: MultiLineLabel
    /**
     * Nullable, unlike the other views: configurePageCounter touches neither counter unless both
     * of them were found in the layout.
     */
    private val mDocumentPageCounterColor: AppCompatTextView?
    private val mDocumentPageCounterWhite: AppCompatTextView?
    private val mProgressBarLayout: FrameLayout
    private val mDividedProgressBar: DividedProgressbar
    private val mUploadedProgressBar: UploadProgressbar
    private val mSendDocumentButton: Button
    private val mDeleteDocumentButton: Button
    private val mBadgeTextView: TextView
    /**
     * Used only for cell taps. If it is null, onClick logs an error instead of forwarding the tap.
     */
    private var mRecyclerViewAdapterListener: RecyclerViewAdapterListener? = null
    /**
     * Dereferenced with !! for send and delete presses, so it must be set before either button can
     * be pressed.
     */
    private var mRecyclerViewButtonClickListener: RecyclerViewButtonClickListener? = null

    override fun disableCellClick() {
        itemView.isClickable = false
    }

    override fun disableDeleteButton() {
        mDeleteDocumentButton.isEnabled = false
    }

    override fun disableItalicTextStyle() {
        mDocumentStatusLabel.setTypeface(null, Typeface.NORMAL)
    }

    override fun disableSendButton() {
        mSendDocumentButton.isEnabled = false
    }

    /**
     * @param documentId       if document id is equal to the cell document, a progress bar is shown to the user
     */
    override fun documentProviderDidStartUploadDocument(documentId: Int) {
        // Only the cell whose id matches switches to the upload bar. Every other visible cell
        // ignores the event.
        if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
            showUploadedProgressBar()
        }
    }

    override fun documentProviderDidUploadDocumentSuccessfully(documentId: Int) {
        if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
            showDividedProgressBar() // present normal state
        }
    }

    override fun documentProviderDidUploadDocumentWithIdAndError(
        documentId: Int,
        uploadError: DSDocumentServerProviderUploadListener.DocumentProviderUploadError
    ) {
        // Runs before the id check, so the background is reset whatever document the error belongs
        // to.
        applyDefaultCellBackgroundColor()
        if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
            showDividedProgressBar() // present normal state
        }
    }

    override fun documentProviderDidUploadPageWithId(
        pageId: Int,
        totalPages: Int,
        documentId: Int,
        uploadedPages: Int
    ) {
        if (mDocumentId == documentId && DSConfigurationUtils.isServerCommunicationEnabled()) {
            showUploadedProgressBar()
            // totalPages is converted to Double so the division is not integer division. For
            // example, 3 of 4 pages gives 3 / 4.0 = 0.75, times 100 = 75.0, where integer division
            // would give 0. With totalPages 0 the result is NaN or Infinity rather than an
            // exception.
            mUploadedProgressBar.setProgressForProgressbar(
                uploadedPages / totalPages.toDouble() * PERCENTAGE_MULTIPLICATION
            )
            // Once the last page is reported, for example 4 of 4, the cell gets its default
            // background again.
            if (uploadedPages == totalPages) {
                applyDefaultCellBackgroundColor()
            }
        }
    }

    override fun enableCellClick() {
        itemView.isClickable = true
    }

    override fun enableDeleteButton() {
        mDeleteDocumentButton.isEnabled = true
    }

    override fun enableItalicTextStyle() {
        mDocumentStatusLabel.setTypeface(null, Typeface.ITALIC)
    }

    override fun enableSendButton() {
        mSendDocumentButton.isEnabled = true
    }

    override fun hideProgressIndicator() {
        showDividedProgressBar()
    }

    /**
     * Marks the status with the error text color and an error icon on the left. layoutAsMainState
     * removes both.
     */
    override fun layoutAsErrorState() {
        mDocumentStatusLabel.setTextColor(DSAssetHelper.getColor(ColorRes.document_status_error_text))
        val drawable = DSAssetHelper.getDrawable(DrawableRes.ic_status_error)
        mDocumentStatusLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    override fun layoutAsMainState() {
        mDocumentStatusLabel.setTextColor(DSAssetHelper.getColor(ColorRes.document_status_text))
        // Clears the error icon that layoutAsErrorState may have set.
        mDocumentStatusLabel.setCompoundDrawables(null, null, null, null)
        showDividedProgressBar()
    }

    override fun layoutAsSubState() {
        // The sub-state has no look of its own, so it uses the main state.
        layoutAsMainState() // default fallback
    }

    /**
     * The position passed to the listeners is the adapter position minus section + 1 headers,
     * minus one more. For example, section 2 at adapter position 10 gives offset 3 and position 10
     * - 3 - 1 = 6. Only the cell-tap branch drops negative positions. Button presses forward the
     * value unchecked.
     */
    override fun onClick(view: View) {
        // find section offset header (including all header, both visible and invisible)
        val sectionOffset: Int = (this.getRelativePosition().section() + 1)
        // get position based on adapter position minus header and invisible headers
        val position: Int = (this.adapterPosition - sectionOffset - 1)

        /*-----------------------------------------> SEND-BUTTON LOGIC <---------------------------------------*/
        if (view.id == mSendDocumentButton.id) {
            mRecyclerViewButtonClickListener!!.didPressSendButton(position)
        }
        /*----------------------------------------> DELETE-BUTTON LOGIC <--------------------------------------*/
        else if (view.id == mDeleteDocumentButton.id) {
            mRecyclerViewButtonClickListener!!.didPressDeleteButton(position)
        }
        /**
        Listener che gestisce la clickCell
         */
        else if (mRecyclerViewAdapterListener == null) {
            // This branch is reached only for taps that are neither send nor delete, so a missing
            // adapter listener never blocks the buttons.
            LOG.error("mRecyclerViewAdapterListener is null")
        } else if (view.id == ResourceIdGroupF.documents_list_item_layout && position > -1) {
            mRecyclerViewAdapterListener!!.didSelectItem(position)
        }
    }

    fun setRecyclerViewAdapterListener(adapterListener: RecyclerViewAdapterListener?) {
        mRecyclerViewAdapterListener = adapterListener
    }

    fun setRecyclerViewButtonClickListener(recyclerViewButtonClickListener: RecyclerViewButtonClickListener?) {
        mRecyclerViewButtonClickListener = recyclerViewButtonClickListener
    }

    /**
     * The divided bar is made visible only when server communication is on. The upload bar is set
     * INVISIBLE, not GONE, so its space in the layout is kept.
     */
    fun showDividedProgressBar() {
        mProgressBarLayout.visibility = View.VISIBLE
        if (DSConfigurationUtils.isServerCommunicationEnabled()) {
            mDividedProgressBar.visibility = View.VISIBLE
        }
        mUploadedProgressBar.visibility = View.INVISIBLE
    }

    override fun showProgressIndicator() {
        showUploadedProgressBar()
    }

    /**
     * The label is limited to DOCUMENT_STATUS_MAX_LINES lines, so long state texts are cut off
     * instead of growing the cell.
     */
    override fun showText(localizedText: String) {
        mDocumentStatusLabel.setText(localizedText)
        mDocumentStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.document_status_text_size).toFloat())
        mDocumentStatusLabel.setMaxLines(DOCUMENT_STATUS_MAX_LINES)
    }

    /**
     * This is the reverse of showDividedProgressBar. invalidate makes the upload bar redraw with
     * its latest progress.
     */
    fun showUploadedProgressBar() {
        mProgressBarLayout.visibility = View.VISIBLE
        mDividedProgressBar.visibility = View.INVISIBLE
        if (DSConfigurationUtils.isServerCommunicationEnabled()) {
            mUploadedProgressBar.visibility = View.VISIBLE
        }
        mUploadedProgressBar.invalidate()
    }

    /**
     * Sets the background color of the cell to the default cell background color
     */
    private fun applyDefaultCellBackgroundColor() {
        itemView.setBackgroundColor(DSAssetHelper.getColor(ColorRes.document_cell_background))
    }

    /**
     * @param document the document where the cell should be set up
     */
    private fun configureBackground(document: DSDocument) {
        // Documents that cannot be edited get their own background color. All others are reset to
        // the default, which clears any color a recycled holder still has.
        if (!document.isEditable()) {
            itemView.setBackgroundColor(DSAssetHelper.getColor(ColorRes.document_cell_background_not_editable))
        } else {
            applyDefaultCellBackgroundColor()
        }
    }

    private fun configureCommentArea(remark: String) {
        configureCommentIcon(remark)
        configureCommentLabel(remark)
    }

    /**
     * An empty remark removes the icon. A non-empty one shows the comment icon tinted with the
     * main color through SRC_IN, which keeps the icon's shape and replaces its colors.
     */
    private fun configureCommentIcon(remark: String) {
        if (remark.isEmpty()) {
            mDocumentCommentLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            val icon: Drawable = DSAssetHelper.getDrawable(DrawableRes.ic_comment)
            icon.setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.SRC_IN)
            mDocumentCommentLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }

    private fun configureCommentLabel(remark: String) {
        // GONE, not INVISIBLE, so a cell with no remark takes no space for the comment line.
        val visibility = if (remark.isEmpty()) View.GONE else View.VISIBLE
        mDocumentCommentLabel.setVisibility(visibility)
        mDocumentCommentLabel.setText(remark)
        mDocumentCommentLabel.setTextColor(DSAssetHelper.getColor(ColorRes.document_status_text))
        mDocumentCommentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.document_status_text_size).toFloat())
    }

    /**
     * When contract selection is off, the label is not changed here at all.
     */
    private fun configureContractLabel(cellDocument: DSDocument) {
        if (DSConfigurationUtils.isContractSelectionEnabled()) {
            var localizedContractText: String? = cellDocument.contract().name

            // The normal color is set first on every bind, so a recycled holder does not keep the
            // missing-contract color.
            documentContractLabel.setTextColor(DSAssetHelper.getColor(ColorRes.document_contract_text))
            // A null or blank contract name is replaced by text. A sent document shows the
            // no-contract-sent text in the normal color. Any other document shows the not-selected
            // text in the missing-contract color.
            if (cellDocument.contract().name.isNullOrBlank()) {
                if (cellDocument.isInSentState) {
                    localizedContractText = DSAssetHelper.getString(StringRes.contract_none_sent)
                } else {
                    documentContractLabel.setTextColor(DSAssetHelper.getColor(ColorRes.document_contract_missing_text))
                    localizedContractText = DSAssetHelper.getString(StringRes.contract_not_selected)
                }
            }

            documentContractLabel.text = localizedContractText
            documentContractLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.document_contract_text_size).toFloat())
        }
    }

    private fun configureHeadlineDate(creationDate: String) {
        // The formatted creation date is put into the localized headline string as its argument.
        val headlineDate = DSAssetHelper.getString(StringRes.document_headline_date, creationDate)
        mDocumentHeadlineDateLabel.text = headlineDate
        mDocumentHeadlineDateLabel.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DSAssetHelper.getDimen(DimenRes.document_headline_text_size).toFloat()
        )
    }

    private fun configurePageCounter(pages: Int) {
        if (mDocumentPageCounterColor != null && mDocumentPageCounterWhite != null) {
            val pagesText = pages.toString()
            mDocumentPageCounterColor.text = pagesText
            mDocumentPageCounterWhite.text = pagesText
            ViewCompat.setBackgroundTintList(mDocumentPageCounterColor, ColorStateList.valueOf(DSConfigurationUtils.mainColor()))
            ViewCompat.setBackgroundTintList(
                mDocumentPageCounterWhite,
                ColorStateList.valueOf(DSAssetHelper.getColor(ColorRes.page_counter_white))
            )
            // The threshold is 10. For example, 9 pages use the regular text size and 12 pages use
            // the smaller one, so two-digit counts fit the counter.
            if (pages < MIN_PAGE_COUNTER_FOR_SMALLER_SIZE) {
                mDocumentPageCounterColor.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DSAssetHelper.getDimen(DimenRes.page_counter_text_size).toFloat()
                )
                mDocumentPageCounterWhite.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DSAssetHelper.getDimen(DimenRes.page_counter_text_size).toFloat()
                )
            } else {
                mDocumentPageCounterColor.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DSAssetHelper.getDimen(DimenRes.page_counter_text_size_small).toFloat()
                )
                mDocumentPageCounterWhite.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DSAssetHelper.getDimen(DimenRes.page_counter_text_size_small).toFloat()
                )
            }
        }
    }

    /**
     * Resets color and size on every bind, and uses italic only for drafts. The content
     * description is built from the label's current text, whatever text the label holds when this
     * runs.
     */
    private fun configureStatusLabel(cellDocument: DSDocument) {
        mDocumentStatusLabel.setTextColor(DSAssetHelper.getColor(ColorRes.document_status_text))
        mDocumentStatusLabel.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DSAssetHelper.getDimen(DimenRes.document_status_text_size).toFloat()
        )
        if (cellDocument.isInDraftState) {
            mDocumentStatusLabel.setTypeface(null, Typeface.ITALIC)
        } else {
            mDocumentStatusLabel.setTypeface(null, Typeface.NORMAL)
        }
        mDocumentStatusLabel.contentDescription =
            DSAssetHelper.getString(StringRes.document_status_description) + mDocumentStatusLabel.text
    }

    /**
     * The badge shows only for a count above zero. Zero or negative counts make it INVISIBLE,
     * which keeps its space in the layout.
     */
    private fun initDocumentUnreadBadge(document: DSDocument) {
        val unreadCount = document.unreadCount
        LOG.debug("Document UnreadCount: $unreadCount for Document ${document.id}")

        if (unreadCount > 0) {
            mBadgeTextView.visibility = View.VISIBLE

            mBadgeTextView.background.setTint(DSConfigurationUtils.badgeBackgroundColor())
            mBadgeTextView.setTextColor(DSConfigurationUtils.badgeTextColor())

            val unreadCountText = unreadCount.toString()
            mBadgeTextView.text = unreadCountText
        } else {
            mBadgeTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * dateCreated is a timestamp in seconds. It is formatted with the long date format before the
     * headline is built.
     */
    private fun setupCardView(cellDocument: DSDocument) {
        val creationDate = DSUtils.getDateFromTimestampInSeconds(
            cellDocument.dateCreated,
            DSConstants.DATE_FORMAT_LONG
        )

        configureHeadlineDate(creationDate)

        configureContractLabel(cellDocument)

        configureStatusLabel(cellDocument)

        val remark = cellDocument.remark1
        configureCommentArea(remark)

        configureBackground(cellDocument)
    }

    private fun setupSharedUIElements(cellDocument: DSDocument) {
        cellDocument.thumbnail()
        // The title image is loaded asynchronously into the image view at the large thumbnail
        // size.
        DSDocumentService.loadTitleImageAsyncForImageViewWithSize(
            DSPage.PageImageSize.PAGE_IMAGE_THUMB_LARGE,
            cellDocument,
            mDocumentImageView
        )

        configurePageCounter(cellDocument.pagesCount)

        val history = cellDocument.getCurrentDocumentHistory()
        // A new state provider is built from the document's current history, with this holder as
        // its listener, and enteredScreen is called on it.
        DSDocumentStateProvider(history, this).enteredScreen()

        // update progress bar
        mDividedProgressBar.setProgress(cellDocument.getProgressStep())

        initDocumentUnreadBadge(cellDocument)
    }

    /**
     * mDocumentId is set first so that later upload callbacks match the new document. Shared
     * elements, including the state provider, run before the card view is set up.
     */
    override fun bind(item: DSDocument) {
        mDocumentId = item.id

        setupSharedUIElements(item)
        setupCardView(item)
    }

    override fun resolveErrorStatus() {
    }

    companion object {
        private const val DOCUMENT_STATUS_MAX_LINES = 2
        private const val MIN_PAGE_COUNTER_FOR_SMALLER_SIZE = 10
        /**
         * Turns the 0..1 upload fraction into a percentage for the upload bar.
         */
        private const val PERCENTAGE_MULTIPLICATION = 100
    }

    /**
     * Finds each child view once per holder, and then sets it up based on whether server
     * communication is enabled.
     */
    init {
        mDocumentImageView = view.findViewById(ResourceIdGroupF.document_image_view)
        mDocumentStatusLabel = view.findViewById(ResourceIdGroupF.document_status_label)
        mDocumentHeadlineDateLabel = view.findViewById(ResourceIdGroupF.document_headline_date_label)
        mDocumentCommentLabel = view.findViewById(ResourceIdGroupF.document_comments_label)

        documentContractLabel = view.findViewById(ResourceIdGroupF.document_contract_label)
        mDocumentPageCounterColor = view.findViewById(ResourceIdGroupF.document_page_label_colored)
        mDocumentPageCounterWhite = view.findViewById(ResourceIdGroupF.document_page_label_white)
        mProgressBarLayout = view.findViewById(ResourceIdGroupF.progress_bar_layout)

        mDividedProgressBar = view.findViewById(ResourceIdGroupF.divided_progress_bar)
        mUploadedProgressBar = view.findViewById(ResourceIdGroupF.upload_progress_bar)
        mSendDocumentButton = view.findViewById(ResourceIdGroupF.document_button_send)
        mDeleteDocumentButton = view.findViewById(ResourceIdGroupF.document_button_delete)
        mBadgeTextView = view.findViewById(ResourceIdGroupF.document_badge_label);

        // Without server communication, the send button and status label are removed from the
        // layout, and the send button never gets a click listener.
        if (!DSConfigurationUtils.isServerCommunicationEnabled()) {
            mSendDocumentButton.visibility = View.GONE
            mDocumentStatusLabel.visibility = View.GONE
        } else {
            mSendDocumentButton.setOnClickListener(this) // send-button receive action
        }

        mDeleteDocumentButton.setOnClickListener(this) // delete-button receive action

        // the views hold a link back to this view holder
        view.tag = this
        // The tag links each of these views back to this holder.
        mSendDocumentButton.tag = this
        mDeleteDocumentButton.tag = this

        // Taps on the whole cell go to onClick. Their view id is then checked against the cell
        // layout id.
        view.setOnClickListener(this)

        // Without server communication, both bars are GONE. Otherwise the divided bar is set up
        // with the configured number of steps, and the upload bar starts hidden until an upload
        // begins.
        if (!DSConfigurationUtils.isServerCommunicationEnabled()) {
            mDividedProgressBar.visibility = View.GONE
            mUploadedProgressBar.visibility = View.GONE
        } else {
            mDividedProgressBar.initProgressBar(DSConstants.getProgressBarSteps())
            mUploadedProgressBar.visibility = View.INVISIBLE
        }
    }
}
