/*
 * Callbacks for accepting terms, given a source string, or for rejecting them.
 */
package com.midador.ui.listeners;

public interface TermsConditionsListener {
    void onAcceptTerms(String fromActivity);

    void onRejectTerms();
}
