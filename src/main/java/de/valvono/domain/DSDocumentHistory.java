package de.valvono.domain;

/**
 * One step of a document's processing timeline. Times are in seconds; a step not reached yet has
 * a creation time of 0.
 */
public class DSDocumentHistory {
    private final int mStatus;
    private final long mDateCreated;
    private final long mDateLastUpdated;

    public DSDocumentHistory(int status, long dateCreated, long dateLastUpdated) {
        mStatus = status;
        mDateCreated = dateCreated;
        mDateLastUpdated = dateLastUpdated;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public long getDateLastUpdated() {
        return mDateLastUpdated;
    }
}
