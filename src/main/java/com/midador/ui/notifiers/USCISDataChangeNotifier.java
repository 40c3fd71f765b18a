/*
 * Declares a hub that broadcasts data events, from a sender to any number of listeners. Most event
 * kinds come as a triple: one notify method plus a register and unregister method that take the
 * matching listener type. The events cover the data load status, case changes, the search header
 * being added or removed, the add fragment, and priority date changes. Visa bulletin data has a
 * notify method but no listener type or register pair here. The interface has no code of its own,
 * so the order of delivery and any duplicate registration are up to each implementation.
 */
package com.midador.ui.notifiers;

import android.view.ViewGroup;

import com.midador.data.model.CaseData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.VisaBulletinData;
import com.midador.ui.fragments.USCISDataFragment;
import com.midador.ui.listeners.USCISAddFragmentListeners;
import com.midador.ui.listeners.USCISDataChangeListeners;
import com.midador.ui.listeners.USCISSwipeUpListeners;

import java.util.List;

public interface USCISDataChangeNotifier {
    /**
     * The status value and its listener type are both nested in USCISDataFragment, not in the
     * listener interfaces of this package.
     */
    public void notifyDataLoadStatusChanged(USCISDataFragment.Status status);

    public void registerOnDataLoadStatusChangeListener(USCISDataFragment.OnStatusChangeListener listener);

    public void unregisterOnDataLoadStatusChangeListener(USCISDataFragment.OnStatusChangeListener listener);

    public void notifyCaseAdded(CaseData data);

    public void notifyCaseDeleted(CaseData data);

    public void notifyCaseUpdated(CaseData data);

    /**
     * Pairs with OnCaseDataChangedListener.onAllCaseUpdated, which gets the full list instead of a
     * single case.
     */
    public void notifyAllCasesUpdated(List<CaseData> caseDataList);

    /**
     * Only this event lacks a register and unregister pair in this interface.
     */
    public void notifyNewVisaBulletinData(VisaBulletinData data);

    public void registerOnCaseChangedListener(USCISDataChangeListeners.OnCaseDataChangedListener listener);

    public void unregisterOnCaseChangedListener(USCISDataChangeListeners.OnCaseDataChangedListener listener);

    public void notifySearchHeaderRemoved(ViewGroup headerView);

    public void registerOnSearchHeaderRemovedListener(USCISSwipeUpListeners.OnSearchHeaderGoneListener listener);

    public void unregisterOnSearchHeaderRemovedListener(USCISSwipeUpListeners.OnSearchHeaderGoneListener listener);

    public void notifySearchHeaderAdd();

    public void registerOnSearchHeaderAddListener(USCISSwipeUpListeners.OnSearchHeaderAddedListener listener);

    public void unregisterOnSearchHeaderAddListener(USCISSwipeUpListeners.OnSearchHeaderAddedListener listener);

    public void notifyAddFragment();

    public void registerOnAddFragmentListener(USCISAddFragmentListeners.OnAddFragmentAddedListener listener);

    public void unregisterOnAddFragmentListener(USCISAddFragmentListeners.OnAddFragmentAddedListener listener);

    /**
     * The PD methods carry priority date events to OnPriorityDateDataChangedListener, whose
     * callbacks match added, deleted and updated.
     */
    public void notifyPDAdded(PriorityDateData data);

    public void notifyPDDeleted(PriorityDateData data);

    public void notifyPDUpdated(PriorityDateData data);

    public void registerOnPriorityDateDataChangedListener(USCISDataChangeListeners.OnPriorityDateDataChangedListener listener);

    public void unregisterOnPriorityDateDataChangedListener(USCISDataChangeListeners.OnPriorityDateDataChangedListener listener);
}
