/*
 * Callback fired after a pager has restored its saved state.
 */
package de.valvono.listener;

public interface ViewPagerListener {

    void didRestoreInstanceState();
}
