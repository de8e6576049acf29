/*
 * Loads contracts and categories from the server into static lists guarded by sLock, so every
 * provider instance sees the same data and load state. doFetchContractList sets the state to
 * LOADING, then fetches and parses on a worker thread through readContracts and readSelection. It
 * then sets the final state and tells the weakly held listeners about it on the main thread. The
 * shouldShow methods turn that state into what the screen shows. The static lookups serve the
 * selection screens and documents.
 */
package de.valvono.provider.contracts;

import de.valvono.core.ValvonoBackendClient;
import de.valvono.domain.DSContract;
import de.valvono.domain.DSHint;
import de.valvono.listener.RunnableListener;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSThreadHelper;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * The user's contracts and the categories they are grouped in, loaded from the document server
 * and shared by all providers. Exactly one of the shouldShow... states is true at a time.
 */
public class DSContractsProvider {
    private static final Logger LOG = DSLogUtils.getLogger(DSContractsProvider.class);

    /**
     * TIMEOUT is kept apart from ERROR so that the screen can show timeout info rather than the
     * error message.
     */
    private enum LoadState {
        NOT_LOADED, LOADING, LOADED, ERROR, TIMEOUT
    }

    private static final Object sLock = new Object();
    /**
     * Starts as NOT_LOADED, so shouldShowSpinner is true before any fetch begins.
     */
    private static LoadState sLoadState = LoadState.NOT_LOADED;
    private static final List<DSContract> sContracts = new ArrayList<>();
    private static final List<DSContract> sCategories = new ArrayList<>();
    /**
     * True only when the server asks for categories and sends at least one.
     */
    private static boolean sCategoriesUsed = false;
    private static String sContractDescriptionHtml;
    /**
     * Stays -1 until a category is chosen. With categories in use, contracts that came without a
     * categoryId (also -1) then match in contractsOfSelectedCategory.
     */
    private static long sSelectedCategoryId = -1;
    /**
     * Weak references, so registering does not keep a listener alive; cleared ones are pruned in
     * notifyListeners.
     */
    private static final List<WeakReference<DSContractsProviderListener>> sListeners = new ArrayList<>();

    /**
     * Each instance only adds its listener; all data is shared between instances.
     */
    DSContractsProvider(DSContractsProviderListener listener) {
        if (listener != null) {
            synchronized (sLock) {
                sListeners.add(new WeakReference<>(listener));
            }
        }
    }

    /**
     * The builder uses this to fetch once. NOT_LOADED, ERROR and TIMEOUT give false, so after a
     * failure the next provider that is made fetches again.
     */
    static boolean hasLoadedOrIsLoading() {
        synchronized (sLock) {
            return sLoadState == LoadState.LOADING || sLoadState == LoadState.LOADED;
        }
    }

    /**
     * Puts a fixed list in place of the server's.
     */
    public void importContractList(DSContract[] contracts) {
        // Marks the list LOADED without notifying listeners, and turns categories off so that
        // every contract is shown.
        synchronized (sLock) {
            sContracts.clear();
            for (DSContract contract : contracts) {
                sContracts.add(contract);
            }
            sCategories.clear();
            sCategoriesUsed = false;
            sLoadState = LoadState.LOADED;
        }
    }

    /**
     * Loads the list from the server on a worker thread; listeners hear about start and end on
     * the main thread.
     */
    public void doFetchContractList() {
        // Checking and setting under the lock means concurrent calls start only one request; a
        // call made while loading returns without any event.
        synchronized (sLock) {
            if (sLoadState == LoadState.LOADING) {
                return;
            }
            sLoadState = LoadState.LOADING;
        }
        // Event 0 means the download started; listeners hear it before the request runs.
        notifyListeners(0);
        DSThreadHelper.runInBackgroundThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                LoadState result;
                try {
                    // The device language goes into the query, for example lang=de.
                    ValvonoBackendClient.Response response = ValvonoBackendClient.request("GET",
                            "/dms/v1/contracts?lang=" + Locale.getDefault().getLanguage(), null, null);
                    // Only 200 counts as success; any other code leaves the old lists in place and
                    // ends in ERROR.
                    if (response.code == 200) {
                        readContracts(new JSONObject(response.body));
                        result = LoadState.LOADED;
                    } else {
                        LOG.warn("contracts request answered " + response.code);
                        result = LoadState.ERROR;
                    }
                } catch (SocketTimeoutException e) {
                    result = LoadState.TIMEOUT;
                } catch (Exception e) {
                    LOG.warn("could not load contracts: " + e.getMessage());
                    result = LoadState.ERROR;
                }
                // The state is set before notifying, so listeners that read shouldShow... see the
                // final state.
                synchronized (sLock) {
                    sLoadState = result;
                }
                // Event 1 means success; both ERROR and TIMEOUT send event 2.
                notifyListeners(result == LoadState.LOADED ? 1 : 2);
            }
        });
    }

    /**
     * Parses into local lists and replaces the shared ones in one locked step. A missing array is
     * treated as empty.
     */
    private static void readContracts(JSONObject json) throws Exception {
        List<DSContract> contracts = new ArrayList<>();
        List<DSContract> categories = new ArrayList<>();
        JSONArray categoryArray = json.optJSONArray("categories");
        for (int i = 0; categoryArray != null && i < categoryArray.length(); i++) {
            categories.add(readSelection(categoryArray.getJSONObject(i)));
        }
        JSONArray contractArray = json.optJSONArray("contracts");
        for (int i = 0; contractArray != null && i < contractArray.length(); i++) {
            JSONObject item = contractArray.getJSONObject(i);
            DSContract contract = readSelection(item);
            // Contracts without a categoryId get -1.
            contract.setCategoryId(item.optLong("categoryId", -1));
            contracts.add(contract);
        }
        synchronized (sLock) {
            sContracts.clear();
            sContracts.addAll(contracts);
            sCategories.clear();
            sCategories.addAll(categories);
            // usesCategories with an empty category array still turns categories off, so all
            // contracts are shown.
            sCategoriesUsed = json.optBoolean("usesCategories", false) && !categories.isEmpty();
            sContractDescriptionHtml = json.optString("descriptionHtml", null);
        }
    }

    /**
     * The id is required, so a missing id fails the whole load. The name falls back to title, and
     * then to an empty string.
     */
    private static DSContract readSelection(JSONObject item) throws Exception {
        String subtitle = item.optString("subtitle", "");
        DSContract selection = new DSContract(item.getLong("id"), item.optString("name", item.optString("title")), subtitle, item.optString("number", ""));
        selection.setImageUrl(item.optString("imageUrl", null));
        String hintHtml = item.optString("hintHtml", null);
        String confirmationHtml = item.optString("confirmationHintHtml", null);
        // A hint is made only when at least one HTML text is present; a button text alone makes
        // none.
        if (hintHtml != null || confirmationHtml != null) {
            selection.setHint(new DSHint(hintHtml, confirmationHtml, item.optString("confirmationButtonText", null)));
        }
        return selection;
    }

    private void notifyListeners(final int event) {
        DSThreadHelper.runInMainThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                // Live listeners are collected under the lock, and cleared references are dropped
                // from a copy of the list so that removal is safe. The callbacks then run on the
                // main thread after the lock is released.
                List<DSContractsProviderListener> listeners = new ArrayList<>();
                synchronized (sLock) {
                    for (WeakReference<DSContractsProviderListener> reference : new ArrayList<>(sListeners)) {
                        if (reference.get() == null) {
                            sListeners.remove(reference);
                        } else {
                            listeners.add(reference.get());
                        }
                    }
                }
                for (DSContractsProviderListener listener : listeners) {
                    // Event codes: 0 for started, 1 for success, anything else for error.
                    if (event == 0) {
                        listener.didStartDownloadingContracts();
                    } else if (event == 1) {
                        listener.didFinishDownloadingContractsSuccessfully();
                    } else {
                        listener.didFinishDownloadingContractsWithError();
                    }
                }
            }
        });
    }

    public String getContractDescriptionHtml() {
        return sContractDescriptionHtml;
    }

    public boolean areCategoriesUsed() {
        return sCategoriesUsed;
    }

    public boolean shouldShowSpinner() {
        // NOT_LOADED also shows the spinner, since a fetch is expected to follow.
        return sLoadState == LoadState.LOADING || sLoadState == LoadState.NOT_LOADED;
    }

    public boolean shouldShowErrorMessage() {
        return sLoadState == LoadState.ERROR;
    }

    public boolean shouldShowNoContractsWarning() {
        // LOADED splits into this warning and the list, depending on whether any contract arrived.
        return sLoadState == LoadState.LOADED && sContracts.isEmpty();
    }

    public boolean shouldShowTimeoutInfo() {
        return sLoadState == LoadState.TIMEOUT;
    }

    public boolean shouldShowContractList() {
        return sLoadState == LoadState.LOADED && !sContracts.isEmpty();
    }

    // shared data for the selection models and documents

    public static DSContract[] categories() {
        // Returns a copy, so callers cannot change the shared list.
        synchronized (sLock) {
            return sCategories.toArray(new DSContract[0]);
        }
    }

    /**
     * The contracts of the chosen category, or all when categories are not used.
     */
    public static DSContract[] contractsOfSelectedCategory() {
        synchronized (sLock) {
            List<DSContract> result = new ArrayList<>();
            for (DSContract contract : sContracts) {
                // When categories are off every contract passes; otherwise only exact categoryId
                // matches pass.
                if (!sCategoriesUsed || contract.getCategoryId() == sSelectedCategoryId) {
                    result.add(contract);
                }
            }
            return result.toArray(new DSContract[0]);
        }
    }

    public static void setSelectedCategoryId(long categoryId) {
        sSelectedCategoryId = categoryId;
    }

    /**
     * A contract (or category) by id, null if unknown.
     */
    public static DSContract contractWithId(long id) {
        // Contracts are searched before categories, so an id found in both lists returns the
        // contract.
        synchronized (sLock) {
            for (DSContract contract : sContracts) {
                if (contract.getId() == id) {
                    return contract;
                }
            }
            for (DSContract category : sCategories) {
                if (category.getId() == id) {
                    return category;
                }
            }
            return null;
        }
    }
}
