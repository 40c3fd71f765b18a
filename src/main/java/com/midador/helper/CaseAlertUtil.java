/*
 * Reports whether a case has any alert not yet marked seen.
 */
package com.midador.helper;

import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CaseAlertUtil {
	
	public static boolean isNewAlertPresent(CaseData caseData) {
		boolean ret = false;
		List<CaseAlertData> alertList = caseData.getAlertDataList();
		// A null or empty alert list gives false; after a match the loop keeps going, but the
		// result stays true.
		if (CollectionUtils.isNotEmpty(alertList)) {
			for (CaseAlertData caseAlertData : alertList) {
				if (caseAlertData.isSeen() == false) {
					ret = true;
				}
			}
		} 
		
		return ret;
	}
}
