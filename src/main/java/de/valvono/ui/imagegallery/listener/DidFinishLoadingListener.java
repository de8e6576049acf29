/*
 * Single callback, without arguments, signalling that loading has finished.
 */
package de.valvono.ui.imagegallery.listener;

public interface DidFinishLoadingListener {

    void didFinishLoading();
}
