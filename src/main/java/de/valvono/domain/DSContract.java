/*
 * A contract or category that a document can be filed under, shown as a row of the selection list
 * through DSContractsSelection. Its id is either given by the caller or made locally from the
 * number. The name and subtitle double as the selection title and subtitle.
 */
package de.valvono.domain;

/**
 * An insurance contract, or a category when it has no number. A document is filed under one of
 * them.
 */
public class DSContract implements DSContractsSelection {
    /**
     * Shared by all locally made contracts; it is read and incremented only inside the
     * synchronized localId.
     */
    private static long sNextLocalId = 1;

    private final long mId;
    private final String mName;
    private final String mSubtitle;
    private final String mNumber;
    /**
     * -1 until setCategoryId runs.
     */
    private long mCategoryId = -1;
    private String mImageUrl;
    private DSHint mHint;

    /**
     * A contract made on the device; the number doubles as its id when it is numeric.
     */
    public DSContract(String name, String subtitle, String number) {
        this(localId(number), name, subtitle, number);
    }

    public DSContract(long id, String name, String subtitle, String number) {
        mId = id;
        mName = name;
        mSubtitle = subtitle;
        mNumber = number;
    }

    /**
     * Long.parseLong also throws NumberFormatException for null, so a null number gets a generated
     * id too.
     */
    private static synchronized long localId(String number) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            // Example: the non-numeric numbers "A1" and then "B2" get ids 100001 and 100002, while
            // "4711" yields 4711 directly.
            return 100000 + sNextLocalId++;
        }
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getNumber() {
        return mNumber;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setHint(DSHint hint) {
        mHint = hint;
    }

    @Override
    public DSHint getHint() {
        return mHint;
    }

    @Override
    public boolean hasHint() {
        // A null hint, null HTML and empty HTML all count as no hint; hasConfirmationHint applies
        // the same rule to the confirmation HTML.
        return mHint != null && mHint.getHintHtml() != null && !mHint.getHintHtml().isEmpty();
    }

    @Override
    public boolean hasConfirmationHint() {
        return mHint != null && mHint.getSelectionConfirmationHintHtml() != null
                && !mHint.getSelectionConfirmationHintHtml().isEmpty();
    }

    @Override
    public String getSelectionTitle() {
        return mName;
    }

    @Override
    public String getSelectionSubtitle() {
        return mSubtitle;
    }

    @Override
    public String getSelectionImageUrl() {
        return mImageUrl;
    }
}
