package de.valvono.provider.contracts;

public class DSContractsProviderBuilder {
    private DSContractsProviderListener mProviderDelegate;

    public DSContractsProviderBuilder withProviderDelegate(DSContractsProviderListener providerDelegate) {
        mProviderDelegate = providerDelegate;
        return this;
    }

    /**
     * The contract list is loaded from the server the first time a provider is made.
     */
    public DSContractsProvider createProvider() {
        DSContractsProvider provider = new DSContractsProvider(mProviderDelegate);
        if (!DSContractsProvider.hasLoadedOrIsLoading()) {
            provider.doFetchContractList();
        }
        return provider;
    }
}
