/*
 * Callbacks for a row's delete and send buttons, by position.
 */
package de.valvono.listener;

public interface RecyclerViewButtonClickListener {

    void didPressDeleteButton(int position);

    void didPressSendButton(int position);
}
