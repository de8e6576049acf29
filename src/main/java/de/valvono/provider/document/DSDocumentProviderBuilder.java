package de.valvono.provider.document;

public class DSDocumentProviderBuilder {
    private DSDocumentProviderListener mProviderDelegate;
    private boolean mUseDocumentIdFromSession = false;
    private int mCurrentDocumentId = -1;

    public DSDocumentProviderBuilder withProviderDelegate(DSDocumentProviderListener providerDelegate) {
        mProviderDelegate = providerDelegate;
        return this;
    }

    public DSDocumentProviderBuilder withUseDocumentIdFromSession(boolean useDocumentIdFromSession) {
        mUseDocumentIdFromSession = useDocumentIdFromSession;
        return this;
    }

    public DSDocumentProviderBuilder withCurrentDocumentId(int currentDocumentId) {
        mCurrentDocumentId = currentDocumentId;
        return this;
    }

    /**
     * A provider for the given document; without one (or when told to use the session) it works
     * on the session document.
     */
    public DSDocumentProvider createProvider() {
        int documentId = mUseDocumentIdFromSession ? -1 : mCurrentDocumentId;
        return new DSDocumentProviderImpl(mProviderDelegate, documentId);
    }
}
