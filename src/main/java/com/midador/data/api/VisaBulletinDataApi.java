/*
 * Groups visa bulletin links into the current one, the upcoming one and a list of older ones, each
 * a VisaBulletinURLDataApi pairing a URL with a title. The current and upcoming links are fixed at
 * construction; only the older list can be replaced later.
 */
package com.midador.data.api;

import java.util.List;

public class VisaBulletinDataApi {

    private VisaBulletinURLDataApi mCurrentBulletinURL;
    private VisaBulletinURLDataApi mUpcomingBulletinURL;
    private List<VisaBulletinURLDataApi> mOlderBulletinURLList;

    public VisaBulletinDataApi(VisaBulletinURLDataApi currentBulletinURL,
                               VisaBulletinURLDataApi upcomingBulletinURL,
                               List<VisaBulletinURLDataApi> olderBulletinURLList) {
        this.mCurrentBulletinURL = currentBulletinURL;
        this.mUpcomingBulletinURL = upcomingBulletinURL;
        this.mOlderBulletinURLList = olderBulletinURLList;
    }

    public VisaBulletinURLDataApi getCurrentBulletinURL() {
        return mCurrentBulletinURL;
    }

    public VisaBulletinURLDataApi getUpcomingBulletinURL() {
        return mUpcomingBulletinURL;
    }

    public List<VisaBulletinURLDataApi> getOlderBulletinURLList() {
        return mOlderBulletinURLList;
    }

    /**
     * Replaces the stored list reference; the previous list is neither copied nor merged into the
     * new one.
     */
    public void setOlderBulletinURLList(List<VisaBulletinURLDataApi> olderBulletinURLList) {
        this.mOlderBulletinURLList = olderBulletinURLList;
    }
}
