/*
 * Copies case and alert records between the stored entities (CaseData, CaseAlertData) and the
 * USCISCase and CaseAlert business objects. The entities hold dates as formatted strings and the
 * business objects hold them as epoch millis, with USCISDateUtil converting each way. A case's
 * alerts are copied with it through the single-alert overloads. The list methods map element by
 * element and return an empty list for a null or empty input. Dates survive a round trip only to
 * the second, and the case update date is set to the current time on both paths rather than
 * copied.
 */
package com.midador.helper;

import com.britebex.bo.CaseAlert;
import com.britebex.bo.USCISCase;
import com.midador.data.model.CaseAlertData;
import com.midador.data.model.CaseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class USCISMapper {

    public static USCISCase mapEntityToBO(final CaseData caseEntity) {
        final USCISCase uscisCase = new USCISCase();
        // An add timestamp that does not parse becomes 0 rather than failing the mapping.
        uscisCase.setCreateDate(USCISDateUtil.timestampToLong(caseEntity.getAddTimeStamp()));
        uscisCase.setUpdateDate(System.currentTimeMillis());
        uscisCase.setCaseName(caseEntity.getCaseName());
        uscisCase.setCaseNumber(caseEntity.getCaseNumber());
        uscisCase.setCaseResult(caseEntity.getCaseResult());
        uscisCase.setCaseStatus(caseEntity.getCaseStatus());
        uscisCase.setCaseType(caseEntity.getCaseType());
        uscisCase.setCaseSubType(caseEntity.getCaseSubType());
        uscisCase.setDateApplied(USCISDateUtil.convertDateAppliedToLong(caseEntity.getDateApplied()));
        // Only the image URL is carried across; the bitmap is left null.
        uscisCase.setImage(null);
        uscisCase.setImageURL(caseEntity.getPhotoURL());
        uscisCase.setPassportCountry(caseEntity.getPassportCountry());
        uscisCase.setServiceCenter(caseEntity.getServiceCenter());
        List<CaseAlertData> caseAlertDataList = caseEntity.getAlertDataList();
        List<CaseAlert> caseAlertList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(caseAlertDataList)) {
            for (CaseAlertData caseAlertData : caseAlertDataList) {
                caseAlertList.add(mapEntityToBO(caseAlertData));
            }
        }
        // Alerts are appended to the list the new USCISCase already holds rather than replacing
        // it.
        uscisCase.getCaseAlertList().addAll(caseAlertList);
        return uscisCase;
    }

    public static CaseAlert mapEntityToBO(final CaseAlertData caseAlertData) {
        final CaseAlert caseAlert = new CaseAlert();
        // All three time fields come from the one alert timestamp string, so they are equal after
        // mapping.
        caseAlert.setCreateDate(USCISDateUtil.timestampToLong(caseAlertData.getAlertTimeStamp()));
        caseAlert.setUpdateDate(USCISDateUtil.timestampToLong(caseAlertData.getAlertTimeStamp()));
        caseAlert.setAlertType(caseAlertData.getAlertType());
        caseAlert.setChangedText(caseAlertData.getChangedText());
        caseAlert.setGeneratedTimestamp(USCISDateUtil.timestampToLong(caseAlertData.getAlertTimeStamp()));
        caseAlert.setPreviousText(caseAlertData.getPreviousText());
        caseAlert.setSeen(caseAlertData.isSeen());
        caseAlert.setCaseNumber(caseAlertData.getCaseNumber());
        return caseAlert;
    }

    /**
     * List<CaseData> and List<CaseAlertData> erase to the same type, so the alert-list version
     * cannot share this overloaded name and is called mapAlertEntityToBO.
     */
    public static List<USCISCase> mapEntityToBO(final List<CaseData> caseEntityList) {
        List<USCISCase> caseBOList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(caseEntityList)) {
            for (CaseData caseData : caseEntityList) {
                caseBOList.add(mapEntityToBO(caseData));
            }
        }
        return caseBOList;
    }

    public static List<CaseAlert> mapAlertEntityToBO(final List<CaseAlertData> caseAlertDataList) {
        List<CaseAlert> caseAlertBOList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(caseAlertDataList)) {
            for (CaseAlertData caseAlertData : caseAlertDataList) {
                caseAlertBOList.add(mapEntityToBO(caseAlertData));
            }
        }
        return caseAlertBOList;
    }

    public static CaseData mapBOToEntity(final USCISCase uscisCase) {
        final CaseData caseData = new CaseData(uscisCase.getCaseNumber());
        // Formatted with the pattern that timestampToLong parses, so the stored string reads back
        // to the same second.
        caseData.setAddTimeStamp(USCISDateUtil.longToTimestamp(uscisCase.getCreateDate()));
        caseData.setUpdateTimeStamp(USCISDateUtil.getCurrentTimestamp());
        caseData.setCaseName(uscisCase.getCaseName());
        caseData.setCaseResult(uscisCase.getCaseResult());
        caseData.setCaseStatus(uscisCase.getCaseStatus());
        caseData.setCaseType(uscisCase.getCaseType());
        caseData.setCaseSubType(uscisCase.getCaseSubType());
        // An applied date of 0, as produced from an unparseable string, formats as the epoch date
        // in the default time zone.
        caseData.setDateApplied(USCISDateUtil.convertLongToDateApplied(uscisCase.getDateApplied()));
        caseData.setPassportCountry(uscisCase.getPassportCountry());
        caseData.setServiceCenter(uscisCase.getServiceCenter());
        caseData.setPhotoURL(uscisCase.getImageURL());
        List<CaseAlert> caseAlertBOList = uscisCase.getCaseAlertList();
        List<CaseAlertData> caseAlertDataList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(caseAlertBOList)) {
            for (CaseAlert caseAlert : caseAlertBOList) {
                caseAlertDataList.add(mapBOToEntity(caseAlert));
            }
        }
        caseData.setAlertDataList(caseAlertDataList);
        return caseData;
    }

    public static CaseAlertData mapBOToEntity(final CaseAlert caseAlert) {
        final CaseAlertData caseAlertData = new CaseAlertData();
        caseAlertData.setAlertType(caseAlert.getAlertType());
        caseAlertData.setChangedText(caseAlert.getChangedText());
        // Only the generated timestamp is kept; the alert's create and update dates are not copied
        // to the entity.
        caseAlertData.setAlertTimeStamp(USCISDateUtil.longToTimestamp(caseAlert.getGeneratedTimestamp()));
        caseAlertData.setPreviousText(caseAlert.getPreviousText());
        caseAlertData.setCaseNumber(caseAlert.getCaseNumber());
        caseAlertData.setIsSeen(caseAlert.isSeen());
        return caseAlertData;
    }

    /**
     * Named apart from mapBOToEntity for the same erasure reason as mapAlertEntityToBO.
     */
    public static List<CaseData> mapCaseBOToEntity(final List<USCISCase> uscisCaseBOList) {
        final List<CaseData> caseDataList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(uscisCaseBOList)) {
            for (USCISCase uscisCase : uscisCaseBOList) {
                caseDataList.add(mapBOToEntity(uscisCase));
            }
        }
        return caseDataList;
    }
}
