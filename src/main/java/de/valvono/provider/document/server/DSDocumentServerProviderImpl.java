/*
 * Relays document download, sync and upload events to registered listeners, and forwards document
 * and view requests to ValvonoDocumentCore. Callers use the static methods, which read the shared
 * sInstance and post a runnable through DSThreadHelper; the runnable loops over that instance's
 * list for the event kind. Listeners enter through the register methods or through
 * initWithBuilder, which makes the new object the shared instance and carries over the previous
 * instance's listeners. Upload listeners follow a replacement rule, so only one listener whose
 * class name contains MyDocumentsFragment's name, and one DocumentViewHolder per document id, stay
 * registered.
 */
package de.valvono.provider.document.server;

import de.valvono.core.ValvonoDocumentCore;
import de.valvono.domain.DSDocument;
import de.valvono.listener.RunnableListener;
import de.valvono.ui.MyDocumentsFragment;
import de.valvono.ui.recyclerview.DocumentViewHolder;
import de.valvono.utils.DSThreadHelper;

import java.util.ArrayList;

public class DSDocumentServerProviderImpl implements DSDocumentServerProvider {
	/**
	 * This is the instance that every static notification method delivers to. It is null until the
	 * first initWithBuilder call and is replaced by each later one.
	 */
	private static DSDocumentServerProviderImpl sInstance = null;
	/**
	 * Registration order is notification order, and the register methods keep each list free of
	 * duplicates by equals.
	 */
	private ArrayList<DSDocumentServerProviderDownloadListener> mDownloadListener = new ArrayList<>();
	private ArrayList<DSDocumentServerProviderSyncListener> mSyncListener = new ArrayList<>();
	private ArrayList<DSDocumentServerProviderUploadListener> mUploadListener = new ArrayList<>();

	static {
		// This runs once, when the class is initialized, so the core is initialized before any
		// provider exists or any notification is relayed.
		initialize();
	}

	protected DSDocumentServerProviderImpl() {

	}

	public static void documentProviderDidDownloadDocumentStatusList() {
		if (sInstance == null || sInstance.mDownloadListener == null) {
			return;
		}
		// The loop runs when the posted runnable executes, so sInstance is read at that moment,
		// not at call time; a provider created in between receives this event instead.
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderDownloadListener listener : sInstance.mDownloadListener) {
					listener.documentProviderDidFinishDownloadingDocumentStatusListSuccessfully();
				}
			}
		});
	}

	public static void documentProviderDidDownloadDocumentStatusListWithError() {
		if (sInstance == null || sInstance.mDownloadListener == null) {
			return;
		}
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderDownloadListener listener : sInstance.mDownloadListener) {
					listener.documentProviderDidFinishDownloadingDocumentStatusListWithError(DSDocumentServerProviderDownloadListener.DocumentProviderDownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON);
				}
			}
		});
	}

	public static void documentProviderDidDownloadDocumentStatusListWithErrorOffline() {
		if (sInstance == null || sInstance.mDownloadListener == null) {
			return;
		}
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderDownloadListener listener : sInstance.mDownloadListener) {
					listener.documentProviderDidFinishDownloadingDocumentStatusListWithError(DSDocumentServerProviderDownloadListener.DocumentProviderDownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE);
				}
			}
		});
	}

	public static void documentProviderDidStartUploadDocument(final int documentId) {
		if (sInstance == null || sInstance.mUploadListener == null) {
			return;
		}
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderUploadListener listener : sInstance.mUploadListener) {
					listener.documentProviderDidStartUploadDocument(documentId);
				}
			}
		});
	}

	public static void documentProviderDidSyncDocuments() {
		if (sInstance == null || sInstance.mSyncListener == null) {
			return;
		}
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderSyncListener listener : sInstance.mSyncListener) {
					listener.documentProviderDidSyncDocumentsWithSuccess();
				}
			}
		});
	}

	public static void documentProviderDidSyncDocumentsWithError() {
		if (sInstance == null || sInstance.mSyncListener == null) {
			return;
		}
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderSyncListener listener : sInstance.mSyncListener) {
					listener.documentProviderDidSyncDocumentsWithError(DSDocumentServerProviderSyncListener.DocumentProviderSyncError.DOCUMENT_PROVIDER_SYNC_ERROR_COMMON);
				}
			}
		});
	}

	public static void documentProviderDidUploadDocument(final int documentId) {
		if (sInstance == null || sInstance.mUploadListener == null) {
			return;
		}
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderUploadListener listener : sInstance.mUploadListener) {
					listener.documentProviderDidUploadDocumentSuccessfully(documentId);
				}
			}
		});
	}

	public static void documentProviderDidUploadDocumentWithError(final int documentId) {
		if (sInstance == null || sInstance.mUploadListener == null) {
			return;
		}
		// Unlike the start, success and page events, upload errors go through
		// runDelayedInMainThread with 500, so listeners get them after that delay rather than at
		// once.
		DSThreadHelper.runDelayedInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderUploadListener listener : sInstance.mUploadListener) {
					listener.documentProviderDidUploadDocumentWithIdAndError(documentId, DSDocumentServerProviderUploadListener.DocumentProviderUploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON);
				}
			}
		}, 500);
	}

	public static void documentProviderDidUploadDocumentWithErrorCellular(final int documentId) {
		if (sInstance == null || sInstance.mUploadListener == null) {
			return;
		}
		DSThreadHelper.runDelayedInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderUploadListener listener : sInstance.mUploadListener) {
					listener.documentProviderDidUploadDocumentWithIdAndError(documentId, DSDocumentServerProviderUploadListener.DocumentProviderUploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR);
				}
			}
		}, 500);
	}

	public static void documentProviderDidUploadDocumentWithErrorConflict(final int documentId) {
		if (sInstance == null || sInstance.mUploadListener == null) {
			return;
		}
		DSThreadHelper.runDelayedInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderUploadListener listener : sInstance.mUploadListener) {
					listener.documentProviderDidUploadDocumentWithIdAndError(documentId, DSDocumentServerProviderUploadListener.DocumentProviderUploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_CONFLICT);
				}
			}
		}, 500);
	}

	public static void documentProviderDidUploadDocumentWithErrorOffline(final int documentId) {
		if (sInstance == null || sInstance.mUploadListener == null) {
			return;
		}
		DSThreadHelper.runDelayedInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderUploadListener listener : sInstance.mUploadListener) {
					listener.documentProviderDidUploadDocumentWithIdAndError(documentId, DSDocumentServerProviderUploadListener.DocumentProviderUploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE);
				}
			}
		}, 500);
	}

	/**
	 * The four values reach each listener unchanged and in the same parameter order; no counting
	 * happens here.
	 */
	public static void documentProviderDidUploadPage(final int pageId, final int totalPages, final int documentId, final int uploadedPagesCount) {
		if (sInstance == null || sInstance.mUploadListener == null) {
			return;
		}
		DSThreadHelper.runInMainThread(new RunnableListener() {
			@Override
			public void startRunInThread() {
				for (DSDocumentServerProviderUploadListener listener : sInstance.mUploadListener) {
					listener.documentProviderDidUploadPageWithId(pageId, totalPages, documentId, uploadedPagesCount);
				}
			}
		});
	}

	private static void initialize() { ValvonoDocumentCore.initialize(); }

	@Override
	public void doUploadDocumentWithUploadType(DSDocument document, DSDocumentServerProvider.DocumentServerProviderUploadTypes uploadType) {
		// Any other upload type, including null, starts nothing.
		if (uploadType == DocumentServerProviderUploadTypes.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND) {
			startDocumentUploadToBackend(document);
		} else if (uploadType == DocumentServerProviderUploadTypes.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_WEBDAV) {
			startDocumentUploadToWebdav(document);
		}
	}

	@Override
	public DSDocumentServerProvider initWithBuilder(DSDocumentServerProviderBuilder builder) {
		// The previous provider is kept so its listeners can be carried over. sInstance is
		// switched first, so notifications posted from now on reach this instance.
		DSDocumentServerProviderImpl tempInstance = sInstance;
		sInstance = this;

		DSDocumentServerProviderDownloadListener downloadListener = builder.getmDownloadListener();
		DSDocumentServerProviderUploadListener uploadListener = builder.getmUploadListener();
		DSDocumentServerProviderSyncListener syncListener = builder.getmSyncListener();

		// The builder's listener is registered before the inherited ones, so it is notified first;
		// null builder entries are skipped.
		if (downloadListener != null) {
			registerDownloadListener(downloadListener);
		}
		if (tempInstance != null && tempInstance.mDownloadListener != null) {
			for (DSDocumentServerProviderDownloadListener listener : tempInstance.mDownloadListener) {
				sInstance.registerDownloadListener(listener);
			}
		}
		if (uploadListener != null) {
			registerUploadListener(uploadListener);
		}
		// Inherited upload listeners go through the same replacement rule as new ones. For
		// example, if the builder supplies MyDocumentsFragment listener A and the old list holds a
		// different one, B, registering B removes A, so the inherited listener wins.
		if (tempInstance != null && tempInstance.mUploadListener != null) {
			for (DSDocumentServerProviderUploadListener listener : tempInstance.mUploadListener) {
				sInstance.registerUploadListener(listener);
			}
		}
		if (syncListener != null) {
			registerSyncListener(syncListener);
		}
		if (tempInstance != null && tempInstance.mSyncListener != null) {
			for (DSDocumentServerProviderSyncListener listener : tempInstance.mSyncListener) {
				sInstance.registerSyncListener(listener);
			}
		}

		// The previous instance's lists are not cleared, but static notifications no longer reach
		// them because sInstance now points here.
		return this;
	}

	@Override
	public void registerDownloadListener(DSDocumentServerProviderDownloadListener downloadListener) {
		// contains compares with equals, so registering the same listener again is ignored.
		if (!mDownloadListener.contains(downloadListener)) {
			mDownloadListener.add(downloadListener);
		}
	}

	@Override
	public void registerSyncListener(DSDocumentServerProviderSyncListener listener) {
		if (listener != null && !mSyncListener.contains(listener)) {
			mSyncListener.add(listener);
		}
	}

	@Override
	public void registerUploadListener(final DSDocumentServerProviderUploadListener listener) {
		if (listener != null && !mUploadListener.contains(listener)) {
			//Remove all UploadListener of Class-Type MyDocumentsFragment
			ArrayList<DSDocumentServerProviderUploadListener> removeArrayList = new ArrayList<>();
			String myDocumentsFragmentName = MyDocumentsFragment.class.getSimpleName();
			// Matching checks whether the class name contains the fragment's simple name, which
			// also catches classes nested or declared inside it, since their names embed the outer
			// name. All such listeners are dropped, so at most one remains.
			if (listener.getClass().getName().contains(myDocumentsFragmentName)) {
				for (DSDocumentServerProviderUploadListener tempListener : mUploadListener) {
					if (tempListener.getClass().getName().contains(myDocumentsFragmentName)) {
						removeArrayList.add(tempListener);
					}
				}
			} else if (listener.getClass() == DocumentViewHolder.class) {
				//Remove all UploadListener of Class-Type DocumentViewHolder for the same document
				for (DSDocumentServerProviderUploadListener tempListener : mUploadListener) {
					// The class comparison is exact, so subclasses of DocumentViewHolder fall
					// through with no removal. Holders are replaced per mDocumentId: with holders
					// for documents 5 and 7 registered, a new holder for 5 removes the old 5,
					// keeps 7 and is appended.
					if (tempListener.getClass() == DocumentViewHolder.class) {
						if (((DocumentViewHolder) tempListener).mDocumentId == ((DocumentViewHolder) listener).mDocumentId) {
							removeArrayList.add(tempListener);
						}
					}
				}
			}

			// Superseded listeners are gathered first and removed afterwards, because removing
			// from mUploadListener while the loops above iterate it would throw
			// ConcurrentModificationException.
			for (DSDocumentServerProviderUploadListener tempListener : removeArrayList) {
				unRegisterUploadListener(tempListener);
			}

			// The new listener goes at the end, so it is notified after every listener already
			// kept.
			mUploadListener.add(listener);
		}
	}

	@Override
	public void unRegisterDownloadListener() {
		// This takes no argument and drops every download listener at once, unlike uploads, which
		// are removed one at a time.
		mDownloadListener.clear();
	}

	@Override
	public void unRegisterSyncListener() {
		// Every sync listener is dropped, including any inherited from an earlier provider.
		mSyncListener.clear();
	}

	@Override
	public void unRegisterUploadListener(DSDocumentServerProviderUploadListener listener) {
		// This removes the first entry equal to the listener; a listener that was never registered
		// leaves the list unchanged.
		mUploadListener.remove(listener);
	}

	@Override
	public void doFetchDocumentsStatusList() { ValvonoDocumentCore.doFetchDocumentsStatusList(); }

	@Override
	public boolean isUploadInProgressForDocument(DSDocument document) { return ValvonoDocumentCore.isUploadInProgressForDocument(document); }

	/**
	 * The view lifecycle calls go straight to the core, and this class keeps no view state of its
	 * own.
	 */
	@Override
	public void viewAppeared() { ValvonoDocumentCore.viewAppeared(); }

	@Override
	public void viewDisappeared() { ValvonoDocumentCore.viewDisappeared(); }

	@Override
	public void viewLoaded() { ValvonoDocumentCore.viewLoaded(); }

	private void startDocumentUploadToBackend(DSDocument document) { ValvonoDocumentCore.startDocumentUploadToBackend(document); }

	private void startDocumentUploadToWebdav(DSDocument document) { ValvonoDocumentCore.startDocumentUploadToWebdav(document); }
}
