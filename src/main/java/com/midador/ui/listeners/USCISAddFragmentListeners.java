/*
 * Wraps one nested callback that asks its receiver to reset the photo button.
 */
package com.midador.ui.listeners;

public interface USCISAddFragmentListeners {
    public interface OnAddFragmentAddedListener {
        void onResetPhotoButton();

    }
}
