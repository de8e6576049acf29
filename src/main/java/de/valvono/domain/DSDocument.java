/*
 * Holds one scanned document in memory: its ordered pages, the contract it is filed under with a
 * snapshot of that contract's name, its remark strings, its counters and a timeline of
 * DSDocumentHistory entries. The int status decides what may be done: only drafts are editable,
 * and every status other than draft or error counts as sent. contract() asks DSContractsProvider
 * first and falls back to the snapshot. documentHistories() pads the reached timeline up to
 * DSDocumentService.getMaxProcessStep(). setRemark1 also writes the remark field of the field
 * configuration.
 */
package de.valvono.domain;

import android.graphics.Bitmap;

import de.valvono.provider.contracts.DSContractsProvider;
import de.valvono.services.DSDocumentService;

import java.util.ArrayList;
import java.util.List;

/**
 * A scanned document: its pages, the contract it is filed under, the remarks and account data
 * entered for it, and its processing state. Times are in seconds.
 */
public class DSDocument {

    /**
     * The int values are what DSDocument stores and compares; the enum only names them.
     */
    public enum DSDocumentStatus {
        DSDocumentStatusCreatedNotSend(0),
        DSDocumentStatusSent(1),
        DSDocumentStatusReceived(2),
        DSDocumentStatusInProcess(3),
        DSDocumentStatusProcessed(4),
        DSDocumentStatusError(5);

        private final int mValue;

        DSDocumentStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An int lookup next to the generated valueOf(String). It searches the six values in
         * order, and any int outside 0 to 5 returns null, so callers must check the result.
         */
        public static DSDocumentStatus valueOf(int value) {
            for (DSDocumentStatus status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }
    }

    private final int mId;
    private final long mDateCreated;
    /**
     * A new document starts as a draft, value 0.
     */
    private int mStatus = DSDocumentStatus.DSDocumentStatusCreatedNotSend.getValue();
    /**
     * -1 means the document is filed under no contract; setContract(null) restores it.
     */
    private long mContractId = -1L;
    private String mContractName = "";
    private String mContractSubtitle = "";
    private String mRemark1 = "";
    private String mRemarkIban = "";
    private String mRemarkDepositor = "";
    private int mUnreadCount = 0;
    private int mProgressStep = 0;
    /**
     * Null until setServerDocumentId runs; the constructor never assigns it.
     */
    private String mServerDocumentId;
    private final List<DSPage> mPages = new ArrayList<>();
    private final List<DSDocumentHistory> mHistories = new ArrayList<>();
    private DSFieldConfiguration mFieldConfiguration;

    public DSDocument(int id, long dateCreated) {
        mId = id;
        mDateCreated = dateCreated;
        // Seeds the timeline with the draft state at creation time, so getCurrentDocumentHistory
        // stays non-null until setReachedHistories is given an empty list.
        mHistories.add(new DSDocumentHistory(DSDocumentStatus.DSDocumentStatusCreatedNotSend.getValue(), dateCreated, dateCreated));
        // The default configuration has one group holding the remark field, so setRemark1 has a
        // field to mirror into from the start.
        mFieldConfiguration = new DSFieldConfiguration(new DSFieldGroup[] {
                new DSFieldGroup("Angaben", new DSField[] {new DSField(DSField.REMARK_FIELD_TITLE, DSField.REMARK_FIELD_TITLE, "")})
        });
    }

    public int getId() {
        return mId;
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getPagesCount() {
        return mPages.size();
    }

    /**
     * The pages in their order; the list belongs to the document store.
     */
    public List<DSPage> pages() {
        return mPages;
    }

    public boolean isInDraftState() {
        return mStatus == DSDocumentStatus.DSDocumentStatusCreatedNotSend.getValue();
    }

    public boolean isInErrorState() {
        return mStatus == DSDocumentStatus.DSDocumentStatusError.getValue();
    }

    public boolean isInSentState() {
        // Example: status 3 counts as sent, status 5 does not, and an unknown value such as 9 also
        // counts as sent.
        return !isInDraftState() && !isInErrorState();
    }

    public boolean hasBeenSentSuccessfully() {
        return isInSentState();
    }

    /**
     * Only drafts can be changed.
     */
    public boolean isEditable() {
        return isInDraftState();
    }

    public long getContractId() {
        return mContractId;
    }

    public void setContractId(long contractId) {
        mContractId = contractId;
    }

    /**
     * Files the document under the contract (or category); null takes it out again.
     */
    public void setContract(DSContract contract) {
        // Id, name and subtitle are copied together, so the snapshot always matches the stored id.
        mContractId = contract == null ? -1L : contract.getId();
        mContractName = contract == null ? "" : contract.getName();
        mContractSubtitle = contract == null ? "" : contract.getSubtitle();
    }

    public void setContractSnapshot(String name, String subtitle) {
        mContractName = name == null ? "" : name;
        mContractSubtitle = subtitle == null ? "" : subtitle;
    }

    /**
     * The contract or category the document is filed under; when none is chosen, one with id -1
     * and a blank name. Before the contract list is loaded, the name stored with the document
     * stands in.
     */
    public DSContract contract() {
        DSContract contract = DSContractsProvider.contractWithId(mContractId);
        // The four-argument constructor keeps mContractId as given and draws no local id from the
        // counter.
        return contract != null ? contract : new DSContract(mContractId, mContractName, mContractSubtitle, "");
    }

    public String getRemark1() {
        return mRemark1;
    }

    public void setRemark1(String remark1) {
        mRemark1 = remark1 == null ? "" : remark1;
        // Only the first remark is mirrored; the IBAN and depositor setters do not touch the field
        // configuration.
        DSField remarkField = mFieldConfiguration.fieldWithName(DSField.REMARK_FIELD_TITLE);
        if (remarkField != null) {
            remarkField.setValue(mRemark1);
        }
    }

    public String getRemarkIban() {
        return mRemarkIban;
    }

    public void setRemarkIban(String remarkIban) {
        mRemarkIban = remarkIban == null ? "" : remarkIban;
    }

    public String getRemarkDepositor() {
        return mRemarkDepositor;
    }

    public void setRemarkDepositor(String remarkDepositor) {
        mRemarkDepositor = remarkDepositor == null ? "" : remarkDepositor;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    public int getProgressStep() {
        return mProgressStep;
    }

    public void setProgressStep(int progressStep) {
        mProgressStep = progressStep;
    }

    public String getServerDocumentId() {
        return mServerDocumentId;
    }

    public void setServerDocumentId(String serverDocumentId) {
        mServerDocumentId = serverDocumentId;
    }

    public DSFieldConfiguration getFieldConfiguration() {
        return mFieldConfiguration;
    }

    public void setFieldConfiguration(DSFieldConfiguration fieldConfiguration) {
        // A null configuration is ignored, so the old one and its remark field stay.
        if (fieldConfiguration != null) {
            mFieldConfiguration = fieldConfiguration;
        }
    }

    /**
     * The thumbnail of the first page, null without pages.
     */
    public Bitmap thumbnail() {
        return mPages.isEmpty() ? null : mPages.get(0).ImageGalleryGetThumbnailImage();
    }

    /**
     * The states reached so far, oldest first.
     */
    public List<DSDocumentHistory> reachedHistories() {
        return mHistories;
    }

    public void setReachedHistories(List<DSDocumentHistory> histories) {
        // The document's own list is refilled rather than replaced, so a list handed out earlier
        // by reachedHistories stays the live list.
        mHistories.clear();
        mHistories.addAll(histories);
    }

    public DSDocumentHistory getCurrentDocumentHistory() {
        return mHistories.isEmpty() ? null : mHistories.get(mHistories.size() - 1);
    }

    /**
     * The whole timeline: the reached states, then one entry without a date for each processing
     * step still ahead. A document in error has nothing ahead.
     */
    public DSDocumentHistory[] documentHistories() {
        // Works on a copy, so the padding entries never enter mHistories.
        List<DSDocumentHistory> timeline = new ArrayList<>(mHistories);
        if (!isInErrorState()) {
            // Pads from the highest status reached rather than from the last entry, so an
            // out-of-order history still starts after the furthest step.
            int reached = 0;
            for (DSDocumentHistory history : mHistories) {
                reached = Math.max(reached, history.getStatus());
            }
            // Example: with reached statuses 0 and 1 and a max process step of 4, entries for 2, 3
            // and 4 are added with times 0. If the max step is at or below the reached status,
            // nothing is added.
            for (int status = reached + 1; status <= DSDocumentService.getMaxProcessStep(); status++) {
                timeline.add(new DSDocumentHistory(status, 0, 0));
            }
        }
        return timeline.toArray(new DSDocumentHistory[0]);
    }
}
