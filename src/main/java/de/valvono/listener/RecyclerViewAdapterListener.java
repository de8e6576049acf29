/*
 * Callback that reports which list position was tapped.
 */
package de.valvono.listener;

public interface RecyclerViewAdapterListener {

    void didSelectItem(int position);
}
