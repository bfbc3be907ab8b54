/*
 * Single-method callback signalling that a piece of work has finished.
 */
package com.elleria.ad;

public interface DoneListener {
    void onDone();
}
