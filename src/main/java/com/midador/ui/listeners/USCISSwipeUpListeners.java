/*
 * Holds nested callbacks for a search header being added and being removed; removal passes along
 * the header's ViewGroup.
 */
package com.midador.ui.listeners;

import android.view.ViewGroup;

public interface USCISSwipeUpListeners {
    public interface OnSearchHeaderAddedListener {
        void onSearchHeaderAdded();
    }

    public interface OnSearchHeaderGoneListener {
        void onSearchHeaderRemoved(ViewGroup viewGroup);
    }
}
