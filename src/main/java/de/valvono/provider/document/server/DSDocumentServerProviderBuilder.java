/*
 * Collects at most one download, sync and upload listener through chained with* calls, each
 * returning the same builder. createProvider then hands the builder to a new
 * DSDocumentServerProviderImpl, whose initWithBuilder reads the listeners back through the
 * protected getters.
 */
package de.valvono.provider.document.server;

public class DSDocumentServerProviderBuilder {
	private DSDocumentServerProviderDownloadListener mDownloadListener;
	private DSDocumentServerProviderSyncListener mSyncListener;
	private DSDocumentServerProviderUploadListener mUploadListener;

	public DSDocumentServerProviderBuilder() {
	}

	/**
	 * Each call makes a new provider that becomes the shared instance and inherits the listeners
	 * already registered on the previous one.
	 */
	public DSDocumentServerProvider createProvider() {
		DSDocumentServerProviderImpl documentServerProvider = new DSDocumentServerProviderImpl();
		return documentServerProvider.initWithBuilder(this);
	}

	protected DSDocumentServerProviderDownloadListener getmDownloadListener() {
		return mDownloadListener;
	}

	protected DSDocumentServerProviderSyncListener getmSyncListener() {
		return mSyncListener;
	}

	protected DSDocumentServerProviderUploadListener getmUploadListener() {
		return mUploadListener;
	}

	public DSDocumentServerProviderBuilder withServerProviderDownloadDelegate(DSDocumentServerProviderDownloadListener downloadListener) {
		mDownloadListener = downloadListener;
		return this;
	}

	public DSDocumentServerProviderBuilder withServerProviderSyncDelegate(DSDocumentServerProviderSyncListener syncListener) {
		mSyncListener = syncListener;
		return this;
	}

	public DSDocumentServerProviderBuilder withServerProviderUploadDelegate(DSDocumentServerProviderUploadListener uploadListener) {
		mUploadListener = uploadListener;
		return this;
	}
}
