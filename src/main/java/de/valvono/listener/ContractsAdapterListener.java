/*
 * Callbacks from the contract list for a tapped row or info button.
 */
package de.valvono.listener;

public interface ContractsAdapterListener {

    void didSelectContract(int position);

    void didSelectInfoButton(int position);
}
