/*
 * Main-thread callbacks for the start and the outcome of contract loading.
 */
package de.valvono.provider.contracts;

public interface DSContractsProviderListener {

    void didStartDownloadingContracts();

    void didFinishDownloadingContractsSuccessfully();

    void didFinishDownloadingContractsWithError();
}
