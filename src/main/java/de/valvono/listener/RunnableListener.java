/*
 * A unit of work that DSThreadHelper runs on a background or main thread.
 */
package de.valvono.listener;

public interface RunnableListener {

    void startRunInThread();
}
