/*
 * Groups the callbacks that tell views about changes to case data and to priority date data.
 */
package com.midador.ui.listeners;

import com.midador.data.model.CaseData;
import com.midador.data.model.PriorityDateData;

import java.util.List;

public interface USCISDataChangeListeners {
    public interface OnCaseDataChangedListener {
        /**
         * Gets the whole case list at once, where the other three callbacks each get one case.
         */
        void onAllCaseUpdated(List<CaseData> caseDataList);

        void onCaseAdded(CaseData data);

        void onCaseUpdated(CaseData data);

        void onCaseDeleted(CaseData data);
    }

    public interface OnPriorityDateDataChangedListener {
        public void onPriorityDateAdded(PriorityDateData data);

        public void onPriorityDateDeleted(PriorityDateData data);

        public void onPriorityDateUpdated(PriorityDateData data);
    }
}
