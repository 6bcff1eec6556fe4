package com.selsanor.common.view.pickerview;

/**
 * Listener notified when an item is selected
 */
public interface LoopListener {

    /**
     * Receives the index of the item that has just been selected.
     */
    void onItemSelect(int index);
}
