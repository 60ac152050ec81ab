package com.solroren.quotes.info;

import android.database.Cursor;

/**
 * Data class for sending poet information.
 *
 */
public class PoetInfo extends BaseInfo {

    private long mPoetId;

    private String mPoetName;

    private String mPoetFullName;

    private String mPoetAbout;

    private String mPoetDate;

    public PoetInfo(long nPoetId, String sPoetName, String sPoetFullName,
            String sPoetInfo, String sPoetDate) {
        mPoetId = nPoetId;
        mPoetName = sPoetName;
        mPoetFullName = sPoetFullName;
        mPoetAbout = sPoetInfo;
        mPoetDate = sPoetDate;
    }

    /**
     * Reads only the first row and moves the cursor there. A null or empty cursor gives null.
     */
    public static PoetInfo getInstance(Cursor cursor) {
        PoetInfo poetInfo = null;

        if (cursor != null && cursor.moveToFirst()) {
            long nId;
            String sName;
            String sFullName;
            String sInfo;
            String sDate;

            // getColumnIndexOrThrow throws IllegalArgumentException when a required column is
            // absent. That exception is caught below, and null is returned instead of a partial
            // poet.
            try {
                // An alias_ column, when present, takes precedence over the plain column. The
                // plain column is then required.
                int nColIndex = cursor.getColumnIndex("alias_author_id");
                if (nColIndex == -1) {
                    nColIndex = cursor.getColumnIndexOrThrow("_id");
                }
                nId = cursor.getLong(nColIndex);

                nColIndex = cursor.getColumnIndex("alias_author_name");
                if (nColIndex == -1) {
                    nColIndex = cursor.getColumnIndexOrThrow("name");
                }
                sName = cursor.getString(nColIndex);

                // The full_name and date columns have no alias form. A cursor without either of
                // them yields null.
                sFullName = cursor.getString(cursor
                    .getColumnIndexOrThrow("full_name"));

                nColIndex = cursor.getColumnIndex("alias_author_description");
                if (nColIndex == -1) {
                    nColIndex = cursor.getColumnIndexOrThrow("description");
                }
                sInfo = cursor.getString(nColIndex);

                sDate = cursor.getString(cursor
                    .getColumnIndexOrThrow("date"));

            } catch (IllegalArgumentException e) {
                // the cursor does not contain the poet columns
                return poetInfo;
            }

            poetInfo = new PoetInfo( nId, sName, sFullName, sInfo, sDate);
        }

        return poetInfo;
    }

    /**
     * Returns the unique id of the converted poet.
     *
     * @return poet unique id.
     */
    @Override
    public long getId() {
        return mPoetId;
    }

    /**
     * Returns the name of the converted poet.
     *
     * @return poet name.
     */
    @Override
    public String getName() {
        return mPoetName;
    }

    /**
     * Returns the full name of the poet, empty string for unkown.
     *
     * @return poet full name
     */
    public String getFullName() {
        // Never returns null, so callers can concatenate the result directly.
        return mPoetFullName == null ? "" : mPoetFullName;
    }

    /**
     * Returns the about detail of the poet.
     *
     * @return poet about detail
     */
    public String getAbout() {
        return mPoetAbout;
    }

    /**
     * Returns the date of the poet.
     *
     * @return The date of the poet
     */
    public String getDate() {
        return mPoetDate;
    }

    /**
     * Returns a string of all the available poet information.
     *
     * @return string representation of the poet information.
     */
    @Override
    public String toString() {

        final StringBuffer sbPoetInfo = new StringBuffer();
        sbPoetInfo.append("PoetId:" + mPoetId);
        sbPoetInfo.append("\nPoetName:" + mPoetName);
        sbPoetInfo.append("\nPoetFullName:" + mPoetFullName);
        sbPoetInfo.append("\nPoetInfo:" + mPoetAbout);
        sbPoetInfo.append("\nPoetDate:" + mPoetDate);

        return sbPoetInfo.toString();
    }
}
