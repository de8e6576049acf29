package de.valvono.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.sectionedrecyclerview.SectionedViewHolder

import de.valvono.domain.DSContract
import de.valvono.domain.DSDocument
import de.valvono.listener.RecyclerViewAdapterListener
import de.valvono.listener.RecyclerViewButtonClickListener
import de.valvono.provider.document.DSDocumentProvider
import de.valvono.provider.document.DSDocumentProvider.DocumentSortingMode.SORT_DOCUMENTS_BY_CONTRACT
import de.valvono.provider.document.DSDocumentProvider.DocumentSortingMode.SORT_DOCUMENTS_BY_DATE_ASC
import de.valvono.provider.document.DSDocumentProvider.DocumentSortingMode.SORT_DOCUMENTS_BY_DATE_DESC
import de.valvono.provider.document.DSDocumentProvider.DocumentSortingMode.SORT_DOCUMENTS_BY_STATUS
import de.valvono.provider.document.server.DSDocumentServerProvider
import de.valvono.recyclerview.DSSectionedRecyclerViewAdapter
import de.valvono.recyclerview.RecyclerViewEditListener
import de.valvono.ui.recyclerview.AddDocumentViewHolder
import de.valvono.ui.recyclerview.DocumentViewHolder
import de.valvono.ui.recyclerview.SectionHeaderViewHolder
import de.valvono.utils.DSAssetHelper
import de.valvono.utils.DSLogUtils

import app.resource.ids.LayoutIds
import app.resource.ids.StringRes

import org.slf4j.Logger

/**
 * The document view holders adapter, based on [DSSectionedRecyclerViewAdapter].
 *
 * @see [DSSectionedRecyclerViewAdapter]
 */
class DocumentsAdapter(
    /**
     * The documents provider.
     */
    private val documentsProvider: DSDocumentProvider
) : DSSectionedRecyclerViewAdapter(), RecyclerViewEditListener {
    /**
     * The adapter listener.
     */
    private var mRecyclerViewAdapterListener: RecyclerViewAdapterListener? = null

    /**
     * The recycler view button click listener (used by [DocumentViewHolder]).
     */
    private var mRecyclerViewButtonClickListener: RecyclerViewButtonClickListener? = null

    /**
     * The document list.
     */
    private val mDocuments: MutableList<DSDocument>

    /**
     * A document count per contract.
     */
    private val documentsPerContract: MutableMap<Long, Int>

    /**
     * The contract list.
     */
    private val mContracts: MutableList<DSContract>

    /**
     * The document sorting mode.
     */
    private var documentSortingMode: DSDocumentProvider.DocumentSortingMode =
        DSDocumentProvider.DocumentSortingMode.SORT_DOCUMENTS_BY_DATE_DESC

    /**
     * The logger.
     */
    private val LOG: Logger = DSLogUtils.getLogger(DocumentsAdapter::class.java)

    /**
     * The document server provider.
     */
    private var documentServerProvider: DSDocumentServerProvider? = null

    /**
     * The collections must exist before initializeRecyclerViewItems, which clears and fills them.
     */
    init {
        mDocuments = ArrayList()
        mContracts = ArrayList()
        documentsPerContract = LinkedHashMap()
        setMRecyclerViewEditListener(this)
        initializeRecyclerViewItems()
    }

    /**
     * Initialize the documents and contracts from provider.
     */
    private fun initializeRecyclerViewItems() {
        // Clearing first lets refreshDataset reload without duplicating entries. Contracts are
        // built only in contract mode, so in every other mode mContracts stays empty and a single
        // document section is used.
        mDocuments.clear()
        mContracts.clear()
        documentsPerContract.clear()
        initializeDocuments()
        // Puts count 1 under key 0L for the add-document card.
        addSectionForAddDocumentCard()
        if (documentSortingMode == SORT_DOCUMENTS_BY_CONTRACT) {
            initializeContracts()
        }
    }

    /**
     * Setup the documents of the recycler view.
     */
    private fun initializeDocuments() {
        documentsProvider.documentListSorted(documentSortingMode.value).run {
            mDocuments.addAll(this)
        }
    }

    /**
     * Setup the contracts of the recycler view.
     */
    private fun initializeContracts() {
        // Contracts are added in the order they first appear in the sorted documents, each only
        // once. Counts per contract id: ids 5, 5, 7 plus the card entry give {0: 1, 5: 2, 7: 1}.
        mDocuments.forEach { document ->
            val contract = document.contract()
            val contractId = contract.id
            if (!containsContract(mContracts, contractId)) {
                // A contract id of -1 means the document has no contract. It is shown under a
                // placeholder contract named by the NO_CONTRACT string.
                if (contractId.toInt() == -1) {
                    // show "no contract" card instead of contract name
                    val noContract = DSContract(DSAssetHelper.getString(StringRes.NO_CONTRACT), "", "")
                    mContracts.add(noContract)

                } else {
                    // contract available
                    mContracts.add(contract)
                }
            }
            // The first document of a contract sets the count to 1; later ones add 1.
            if (documentsPerContract[contractId] != null) {
                val count = documentsPerContract[contractId]!!
                documentsPerContract[contractId] = count + 1
            } else {
                documentsPerContract[contractId] = 1
            }
        }
    }

    /**
     * Returns whether the given list contains a contract with the given id.
     *
     * @param contracts the list to search for the contract
     * @param id        the id of the contract to find
     * @return true if the contract is found
     */
    private fun containsContract(contracts: List<DSContract>, id: Long): Boolean {
        // An empty list returns false.
        if (contracts.isNotEmpty()) {
            for (currentContract in contracts) {
                if (currentContract.id == id) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Creates and adds a section to the adapter which represents the "add new document" card.
     */
    private fun addSectionForAddDocumentCard() {
        // add extra section hold the add new document card
        documentsPerContract[0L] = 1
    }

    /**
     * Section 0 is the add-document card. With contracts there is one section per contract, so 2
     * contracts give 3 sections. Without contracts, one section holds all documents, which gives
     * 2.
     */
    override fun getSectionCount(): Int {
        return when {
            mContracts.size != 0 -> {
                mContracts.size + 1 // hold extra section to hold the "add new document" card
            }
            else -> 2
        }
    }

    /**
     * The count for section n comes from the contract at n - 1. The !! throws if no count was
     * recorded for that contract's id.
     */
    override fun getItemCount(section: Int): Int {
        // the first section holds the "add new document" card only
        return when (section) {
            0 -> {
                1
            }
            else -> {
                when {
                    mContracts.size != 0 -> {
                        documentsPerContract[mContracts[section - 1].id]!!
                    }
                    else -> mDocuments.size
                }
            }
        }
    }

    /**
     * Absolute position 0 is always given the add-document card type.
     */
    override fun getItemViewType(section: Int, relativePosition: Int, absolutePosition: Int): Int {
        // place the add document card at the first position
        return when (absolutePosition) {
            0 -> VIEW_TYPE_ADD_DOCUMENT_CARD
            else -> super.getItemViewType(section, relativePosition, absolutePosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
        val builder = LayoutInflater.from(parent.context)
        lateinit var viewHolder: SectionedViewHolder

        // -2 inflates a header and -1 a document card. Any other type, including
        // VIEW_TYPE_ADD_DOCUMENT_CARD, inflates the add-document card.
        when (viewType) {
            // section header
            -2 -> {
                val layout = LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.SECTION_HEADER, parent, false)
                viewHolder = createSectionHeaderViewHolder(layout)
            }

            // document card
            -1 -> {
                val layout = builder.inflate(LayoutIds.DOCUMENT_CARD, parent, false)
                viewHolder = createViewHolder(layout)
                (viewHolder as DocumentViewHolder).apply {
                    // Listeners are copied when the holder is created. Holders that already exist
                    // keep the values set at that time.
                    setRecyclerViewButtonClickListener(mRecyclerViewButtonClickListener)
                    setRecyclerViewAdapterListener(mRecyclerViewAdapterListener)
                }

            }

            else -> {
                val layout = LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.ADD_DOCUMENT_CARD, parent, false)
                viewHolder = createAddDocumentViewHolder(layout)
            }
        }

        return viewHolder
    }

    /**
     * Creates the section header view holder.
     *
     * @param view the header view
     * @return the created view holder
     */
    private fun createSectionHeaderViewHolder(view: View): SectionedViewHolder {
        return SectionHeaderViewHolder(view)
    }

    /**
     * Creates a view holder for the add new document card.
     *
     * @param view the card view
     * @return the created view holder
     */
    private fun createAddDocumentViewHolder(view: View): SectionedViewHolder {
        return AddDocumentViewHolder(view)
    }

    /**
     * Creates a view holder for a document card.
     *
     * @param view the card view
     * @return the created view holder
     */
    private fun createViewHolder(view: View): SectionedViewHolder {
        return DocumentViewHolder(view)
    }

    override fun onBindHeaderViewHolder(viewHolder: SectionedViewHolder?, section: Int, expanded: Boolean) {
        viewHolder as SectionHeaderViewHolder
        // Section 0 gets an empty title. In contract mode each section shows its contract's name;
        // in the other modes it shows the formatted sorting title.
        val headerTitle = when {
            section > 0 -> {
                val sortingBaseTitle = DSAssetHelper.getString(StringRes.SORTING_BASE_TITLE)
                when (documentSortingMode) {
                    SORT_DOCUMENTS_BY_DATE_DESC -> String.format(
                        sortingBaseTitle,
                        DSAssetHelper.getString(StringRes.SORT_BY_DATE_DESC)
                    )
                    SORT_DOCUMENTS_BY_DATE_ASC -> String.format(sortingBaseTitle, DSAssetHelper.getString(
                        StringRes.SORT_BY_DATE_ASC))
                    SORT_DOCUMENTS_BY_STATUS -> String.format(sortingBaseTitle, DSAssetHelper.getString(
                        StringRes.SORT_BY_STATUS))
                    SORT_DOCUMENTS_BY_CONTRACT -> {
                        mContracts[section - 1].name //-1 because of "add new document" card
                    }
                }
            }
            else -> ""
        }
        viewHolder.bind(headerTitle)
    }

    override fun onBindViewHolder(viewHolder: SectionedViewHolder?, section: Int, relativePosition: Int, absolutePosition: Int) {
        @Suppress("RedundantLambdaArrow")
        (viewHolder as? DocumentViewHolder)?.let { it ->
            val document = when {
                // Relies on documents of one contract being adjacent in mDocuments, in the order
                // the contracts were added. The offset is section + 2, so absolute position 4 in
                // section 1 gives mDocuments[1].
                documentSortingMode == SORT_DOCUMENTS_BY_CONTRACT -> {
                    // in contract sorting mode the document is taken by its absolute position
                    mDocuments[absolutePosition - (1 + (section + 1))]
                }
                else -> {
                    // Valid only because outside contract mode all documents share one section.
                    mDocuments[relativePosition]
                }
            }
            it.bind(document)
            // setDocumentUploadListenerService must be called before any document card is bound,
            // or the !! throws. The holder is registered again on every bind.
            documentServerProvider!!.registerUploadListener(it)
        }
    }

    override fun onBindFooterViewHolder(viewHolder: SectionedViewHolder?, section: Int) {}

    /**
     * Refreshes the documents by reading them from the provided data source and notifies all changed items.
     */
    fun refreshDataset() {
        // Rebuilds the items from the provider, then redraws everything, because the section
        // layout may have changed.
        initializeRecyclerViewItems()
        notifyDataSetChanged()
    }

    /**
     * Returns the [DSDocument] at the given [position]
     *
     * @param position the target position.
     * @return the found document.
     */
    fun getDocumentAtPosition(position: Int): DSDocument {
        // The position indexes mDocuments directly, not the adapter position.
        return mDocuments[position]
    }

    /**
     * Adds the adapter listener to the adapter.
     *
     * @param recyclerViewAdapterListener the listener to add
     */
    fun setAdapterListener(recyclerViewAdapterListener: RecyclerViewAdapterListener) {
        mRecyclerViewAdapterListener = recyclerViewAdapterListener
    }

    /**
     * Adds the recycler click listener to the adapter.
     *
     * @param recyclerViewButtonClickListener the listener to add
     */
    fun setCardViewButtonClickListener(recyclerViewButtonClickListener: RecyclerViewButtonClickListener) {
        mRecyclerViewButtonClickListener = recyclerViewButtonClickListener
    }

    override fun willMoveItemFromDatasource(fromPosition: Int, toPosition: Int): MutableList<out Any>? {
        LOG.debug("willMoveItemFromDatasource from $fromPosition" + "to" + "$toPosition")

        // Moves the document in the provider by its id. mDocuments is not reordered here.
        documentsProvider.moveDocumentToTargetIndex(mDocuments[fromPosition].id, toPosition)

        return mDocuments
    }

    override fun willDismissItemFromDatasource(position: Int) {
        LOG.debug("willDismissItemFromDatasource from position: $position")
    }

    override fun didMoveItemFromDatasource(fromPosition: Int, toPosition: Int) {
        LOG.debug("didMoveItemFromDatasource from " + fromPosition + "to" + toPosition)
    }

    override fun didDismissItemFromDatasource(position: Int) {
        LOG.debug("didDismissItemFromDatasource from position: $position")
        mDocuments.removeAt(position)
    }

    /**
     * Returns the value of the current document sorting mode.
     *
     * @return the document sorting option
     */
    fun getDocumentSortingMode(): Int {
        return documentSortingMode.value
    }

    /**
     * Sets the document sorting mode from its value; unknown values keep the current mode.
     *
     * @param sortingMode the sorting mode
     */
    fun setDocumentSortingMode(sortingMode: Int) {
        // Takes the values 0 to 3, the reverse of getDocumentSortingMode. The new mode affects the
        // list only after refreshDataset.
        documentSortingMode = when (sortingMode) {
            0 -> {
                SORT_DOCUMENTS_BY_DATE_DESC
            }
            1 -> {
                SORT_DOCUMENTS_BY_DATE_ASC
            }
            2 -> {
                SORT_DOCUMENTS_BY_STATUS
            }
            3 -> {
                SORT_DOCUMENTS_BY_CONTRACT
            }
            else -> documentSortingMode
        }
    }

    /**
     * Notifies that a sequence of items has been added to the underlying data set.
     */
    fun notifyAddItems() {
        // Sends one insertion for each document index from 0 to size - 1. An empty list sends
        // nothing.
        for (i in mDocuments.indices) {
            notifyItemInserted(i)
        }
    }

    /**
     * Notifies that a sequence of items has been removed from the underlying data set.
     */
    fun notifyRemoveItems() {
        // Sends one removal for each document index. An empty list sends nothing.
        for (i in mDocuments.indices) {
            notifyItemRemoved(i)
        }
    }

    /**
     * Sets the [DSDocumentServerProvider] the document view holders register their upload listener at.
     *
     * @param uploadListenerService the service to set
     */
    fun setDocumentUploadListenerService(uploadListenerService: DSDocumentServerProvider) {
        this.documentServerProvider = uploadListenerService
    }

    companion object {
        /**
         * Must differ from -2 and -1, which onCreateViewHolder reads as header and document card.
         */
        const val VIEW_TYPE_ADD_DOCUMENT_CARD = 2
    }
}
