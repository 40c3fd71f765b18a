/*
 * Holds the current, upcoming and previous visa bulletin links, the older bulletin links and the
 * unseen bulletin alerts, and moves them between a Parcel and the SQLite store. getVBDataFromDB
 * rebuilds an instance from the single row of vb_single_row_table plus the URL and alert tables.
 * saveVisaBulletin first reads the old row through getVBURLsFromDB and writes a change alert when
 * a URL differs, then replaces the row and saves every link. setOlderBulletinList reads
 * mUpcomingBulletin, so the upcoming bulletin must be set before it.
 */
package com.midador.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.midador.data.api.VisaBulletinDataApi;
import com.midador.db.DatabaseHandler;
import com.midador.helper.USCISDateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class VisaBulletinData implements Parcelable {

	private VBUrlData mCurrentBulletin;
	private VBUrlData mUpcomingBulletin;
	private VBUrlData mPreviousBulletin;
	/**
	 * Filled in getVBDataFromDB with every stored VBUrlData row, not only those older than the
	 * current one.
	 */
	private List<VBUrlData> mOlderBulletinList;
	/**
	 * Holds only unseen alerts, since both load and save refill it from
	 * VBAlertData.getAllUnseenAlerts.
	 */
	private List<VBAlertData> mVBAlertDataList;

	public VisaBulletinData() {

	}

	/**
	 * Leaves the previous bulletin, the older list and the alert list null until they are set or
	 * loaded.
	 */
	public VisaBulletinData(VBUrlData currentBulletin,
			VBUrlData upcomingBulletin) {
		this.mCurrentBulletin = currentBulletin;
		this.mUpcomingBulletin = upcomingBulletin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order current, upcoming, previous, older list, alerts must match the reads in the
	 * private Parcel constructor, or fields get swapped or fail to read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mCurrentBulletin, flags);
		dest.writeParcelable(mUpcomingBulletin, flags);
		dest.writeParcelable(mPreviousBulletin, flags);
		dest.writeList(mOlderBulletinList);
		dest.writeList(mVBAlertDataList);
	}

	/**
	 * readArrayList takes each element type's class loader, so the lists come back as ArrayList
	 * instances whatever List type was written.
	 */
	private VisaBulletinData(Parcel params) {
		mCurrentBulletin = params.readParcelable(VBUrlData.class
				.getClassLoader());
		mUpcomingBulletin = params.readParcelable(VBUrlData.class
				.getClassLoader());
		mPreviousBulletin = params.readParcelable(VBUrlData.class
				.getClassLoader());
		mOlderBulletinList = params
				.readArrayList(VBUrlData.class.getClassLoader());
		mVBAlertDataList = params.readArrayList(VBAlertData.class
				.getClassLoader());
	}

	public static final Parcelable.Creator<VisaBulletinData> CREATOR = new Parcelable.Creator<VisaBulletinData>() {
		public VisaBulletinData createFromParcel(Parcel in) {
			return new VisaBulletinData(in);
		}

		public VisaBulletinData[] newArray(int size) {
			return new VisaBulletinData[size];
		}

	};

	/**
	 * @return the currentBulletin
	 */
	public VBUrlData getCurrentBulletin() {
		return mCurrentBulletin;
	}

	public VBUrlData getPreviousBulletin() {
		return mPreviousBulletin;
	}

	public void setPreviousBulletin(VBUrlData previousBulletin) {
		this.mPreviousBulletin = previousBulletin;
	}

	/**
	 * @param currentBulletin
	 *            the currentBulletin to set
	 */
	public void setCurrentBulletin(VBUrlData currentBulletin) {
		this.mCurrentBulletin = currentBulletin;
	}

	/**
	 * @return the upcomingBulletin
	 */
	public VBUrlData getUpcomingBulletin() {
		return mUpcomingBulletin;
	}

	/**
	 * @param upcomingBulletin
	 *            the upcomingBulletin to set
	 */
	public void setUpcomingBulletin(VBUrlData upcomingBulletin) {
		this.mUpcomingBulletin = upcomingBulletin;
	}

	/**
	 * @return the olderBulletinList
	 */
	public List<VBUrlData> getOlderBulletinList() {
		return mOlderBulletinList;
	}

	/**
	 * @param olderBulletinList
	 *            the olderBulletinList to set
	 */
	public void setOlderBulletinList(List<VBUrlData> olderBulletinList) {
		this.mOlderBulletinList = olderBulletinList;

		// Picks the previous bulletin by position: with a non-empty upcoming URL and a list of 4
		// links it takes index 2, and with no upcoming URL it takes index 1. A list shorter than
		// needed leaves mPreviousBulletin unchanged.
		if (mUpcomingBulletin != null
				&& !StringUtils.isEmpty(mUpcomingBulletin.getURL())) {
			if (CollectionUtils.isNotEmpty(olderBulletinList)
					&& olderBulletinList.size() >= 3) {
				mPreviousBulletin = olderBulletinList.get(2);
			}
		} else {
			if (CollectionUtils.isNotEmpty(olderBulletinList)
					&& olderBulletinList.size() >= 2) {
				mPreviousBulletin = olderBulletinList.get(1);
			}
		}
	}

	/**
	 * @return the vBAlertDataList
	 */
	public List<VBAlertData> getVBAlertDataList() {
		return mVBAlertDataList;
	}

	/**
	 * @param vBAlertDataList
	 *            the vBAlertDataList to set
	 */
	public void setVBAlertDataList(List<VBAlertData> vBAlertDataList) {
		this.mVBAlertDataList = vBAlertDataList;
	}

	/**
	 * Checks whether the stored current and upcoming bulletins are the same
	 * as the ones given by the API data.
	 */
	public boolean isSameCurrentAndUpcoming(VisaBulletinDataApi visaBulletinDataApi) {

		// Returns false whenever the API data, its current link, or the stored current URL is
		// missing or empty, so an unloaded instance never counts as equal.
		if (visaBulletinDataApi != null && visaBulletinDataApi.getCurrentBulletinURL() != null
				&& mCurrentBulletin != null
				&& StringUtils.isNotEmpty(mCurrentBulletin.getURL())) {
			if (mCurrentBulletin.getURL().equalsIgnoreCase(visaBulletinDataApi.getCurrentBulletinURL().getURL())) {
				// Upcoming counts as equal when both sides are null, when the stored side is null
				// and the API URL is empty, or when both URLs match ignoring case. A stored
				// upcoming with an empty URL never matches.
				if ((mUpcomingBulletin == null && visaBulletinDataApi.getUpcomingBulletinURL() == null)
						|| (mUpcomingBulletin == null && StringUtils
								.isEmpty(visaBulletinDataApi.getUpcomingBulletinURL().getURL()))
						|| (mUpcomingBulletin != null && visaBulletinDataApi.getUpcomingBulletinURL() != null
								&& StringUtils.isNotEmpty(mUpcomingBulletin.getURL()) && mUpcomingBulletin.getURL()
									.equalsIgnoreCase(visaBulletinDataApi.getUpcomingBulletinURL()
											.getURL()))) {

				}else{
					return false;
				}
				
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns null when the table has no rows. Only the first row is read, and each stored URL is
	 * resolved to its full VBUrlData through the URL table.
	 */
	public static VisaBulletinData getVBDataFromDB(Context context) {
		VisaBulletinData visaBulletinData = null;
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.query("vb_single_row_table",
				new String[] { "*" }, null, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			visaBulletinData = new VisaBulletinData();
			visaBulletinData.mCurrentBulletin = VBUrlData.getVBUrlDataFromDB(
					cursor.getString(cursor
							.getColumnIndex("vb_current_url")),
					context);
			visaBulletinData.mUpcomingBulletin = VBUrlData.getVBUrlDataFromDB(
					cursor.getString(cursor
							.getColumnIndex("vb_upcoming_url")),
					context);
			visaBulletinData.mPreviousBulletin = VBUrlData.getVBUrlDataFromDB(
					cursor.getString(cursor
							.getColumnIndex("vb_previous_url")),
					context);
			visaBulletinData.mOlderBulletinList = VBUrlData
					.getAllVBUrlDataFromDB(context);
			visaBulletinData.mVBAlertDataList = VBAlertData
					.getAllUnseenAlerts(context);
		}

		cursor.close();
		db.close();
		return visaBulletinData;
	}

	/**
	 * Returns an empty list when no row exists, otherwise exactly three entries in the order
	 * current, upcoming, previous. saveVisaBulletin indexes them by that order.
	 */
	public List<String> getVBURLsFromDB(
			Context context) {
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.query("vb_single_row_table",
				new String[] { "*" }, null, null, null, null, null);
		List<String> urlList = new ArrayList<String>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			urlList.add(cursor.getString(cursor
					.getColumnIndex("vb_current_url")));
			urlList.add(cursor.getString(cursor
					.getColumnIndex("vb_upcoming_url")));
			urlList.add(cursor.getString(cursor
					.getColumnIndex("vb_previous_url")));
		}
		cursor.close();
		db.close();
		return urlList;
	}

	/**
	 * Any failure while comparing or writing is rethrown as IllegalStateException, and the
	 * writable database is closed in the finally block.
	 */
	public void saveVisaBulletin(Context context) {
		DatabaseHandler dbConn = new DatabaseHandler(context);

		SQLiteDatabase db = dbConn.getWritableDatabase();

		try {
			// The old URLs must be read before the delete below, because the alerts compare them
			// with the new values. On the first save the list is empty, so no alert is made.
			List<String> urlList = getVBURLsFromDB(context);
			if (CollectionUtils.isNotEmpty(urlList)) {

				// For example, a stored current URL that differs from the new one in more than
				// letter case gives a currentBulletinChanged alert with the old URL as previous
				// text and the new URL as changed text.
				if (getCurrentBulletin() != null && !urlList.get(0).equalsIgnoreCase(
						getCurrentBulletin().getURL())) {
					VBAlertData currentAlertData = new VBAlertData();
					currentAlertData
							.setAlertType(VBAlertData.VBAlertType.currentBulletinChanged
									.name());
					currentAlertData.setIsSeen(false);
					currentAlertData.setPreviousText(urlList.get(0));
					currentAlertData.setChangedText(getCurrentBulletin()
							.getURL());
					currentAlertData.saveVBAlertData(context,
							getCurrentBulletin().getTitle());
				}

				// Compares against the second stored URL, the upcoming one, and saves the alert
				// with the upcoming bulletin's title.
				if (getUpcomingBulletin() != null && !urlList.get(1).equalsIgnoreCase(
						getUpcomingBulletin().getURL())) {
					VBAlertData upcomingAlertData = new VBAlertData();
					upcomingAlertData
							.setAlertType(VBAlertData.VBAlertType.upcomingBulletinChanged
									.name());
					upcomingAlertData.setIsSeen(false);
					upcomingAlertData.setPreviousText(urlList.get(1));
					upcomingAlertData.setChangedText(getUpcomingBulletin()
							.getURL());
					upcomingAlertData.saveVBAlertData(context,
							getUpcomingBulletin().getTitle());
				}

			}

			// delete old ones and add new one
			db.delete("vb_single_row_table", null, null);
			// Deleting all rows and then inserting keeps vb_single_row_table at one row, which is
			// the row getVBDataFromDB and getVBURLsFromDB read.
			ContentValues values = new ContentValues();
			// A null bulletin is stored as an empty string, so the later URL comparisons get a
			// string for that column.
			values.put("vb_current_url",
					mCurrentBulletin != null ? mCurrentBulletin.getURL() : "");
			values.put("vb_upcoming_url",
					mUpcomingBulletin != null ? mUpcomingBulletin.getURL() : "");
			values.put("vb_previous_url",
					mPreviousBulletin != null ? mPreviousBulletin.getURL() : "");
			values.put("vb_add_timestamp",
					USCISDateUtil.getCurrentTimestamp());

			db.insert("vb_single_row_table", null, values);

			// Each link is stored in the URL table as well, so getVBUrlDataFromDB can resolve the
			// row's URLs on the next load.
			if (mCurrentBulletin != null) {
				mCurrentBulletin.saveVBUrlData(context);
			}
			if (mUpcomingBulletin != null) {
				mUpcomingBulletin.saveVBUrlData(context);
			}
			if (mPreviousBulletin != null) {
				mPreviousBulletin.saveVBUrlData(context);
			}

			if (CollectionUtils.isNotEmpty(mOlderBulletinList)) {
				for (VBUrlData urlData : mOlderBulletinList) {
					urlData.saveVBUrlData(context);
				}
			}

			// Reloaded after saving so the list includes any alerts created above.
			mVBAlertDataList = VBAlertData.getAllUnseenAlerts(context);
		} catch (Exception ex) {
			throw new IllegalStateException("Couldn't save visa bulletin", ex);
		} finally {
			db.close();
		}
	}
}
