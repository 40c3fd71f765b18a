/*
 * Contract for the holder of the app's loaded data. It has getters for the case list, visa
 * bulletin, priority-date list, user profile and a load status, and each data set is paired with a
 * reload method. It also has a thumbnail bitmap cache keyed by image URL.
 */
package com.midador.helper;

import android.graphics.Bitmap;

import com.midador.data.model.CaseData;
import com.midador.data.model.PriorityDateData;
import com.midador.data.model.UserProfileData;
import com.midador.data.model.VisaBulletinData;
import com.midador.ui.fragments.USCISDataFragment;

import java.util.List;

public interface USCISDataSource {

    List<CaseData> getAllCaseData();

    void reloadAllData();

    VisaBulletinData getVisaBulletinData();

    void reloadVBData();

    USCISDataFragment.Status getStatus();

    List<PriorityDateData> getAllPriorityDateData();

    void reloadPDData();

    UserProfileData getUserProfileData();

    Bitmap getThumbnailFromCache(String url);

    void putThumbnailIntoCache(String url, Bitmap bitmap);

}
