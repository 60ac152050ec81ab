package com.solroren.quotes.info;

import android.database.Cursor;

import com.solroren.quotes.utils.StringUtils;

/**
 * PoemHeaderInfo : is a class to keep the poem header information
 * 
 * 
 */
public class PoemHeaderInfo {

    private long mGroupId;
    
    private String mPoemHead;

    private String mPoet;

    private String mCategory;

    /**
     * The constructor for PoemHeaderInfo
     * 
     * @param sPoemHead
     *            the poem head.
     * @param sPoet
     *            the poet name.
     * @param sCategory
     *            the category of the poem.
     */
    public PoemHeaderInfo(long nGroupId, String sPoemHead, String sPoet, String sCategory) {
        // Strings are stored as given; null values are accepted and show as null in toString.
        this.mGroupId = nGroupId;
        this.mPoemHead = sPoemHead;
        this.mPoet = sPoet;
        this.mCategory = sCategory;
    }

    /**
     * Get the instance initialized by querying a database.
     * 
     * @param cursor The database cursor.
     * 
     * @param isDiacriticsVisible Specify whether the diacritics marks should be
     *            appended. 
     * 
     * @return The new instance initialized with data from the database, or null
     *         if the cursor is null, empty or lacks the needed columns.
     */
    public static PoemHeaderInfo getInstance(Cursor cursor, boolean isDiacriticsVisible) {
        
        long nGroupId;
        String sPoemHead;
        String sPoet;
        String sCategory;
        PoemHeaderInfo headerInfo = null;
        int nColIndex;

        // Only the first row is read.
        if (cursor != null && cursor.moveToFirst()) {
            try{
                // get the group id.
                nGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));

                // get the phrase one "Poem Head".
                sPoemHead = cursor.getString(cursor.getColumnIndexOrThrow("phrase1"));
                // Only the head goes through handleDiacritics; poet and category are stored as
                // read.
                sPoemHead = StringUtils.handleDiacritics(sPoemHead, isDiacriticsVisible);

                // get the "Poet".
                nColIndex = cursor.getColumnIndex("alias_author_name");
                if (nColIndex == -1) {
                    // When neither alias column exists, poet and category both fall back to the
                    // same name column and get the same value.
                    nColIndex = cursor.getColumnIndexOrThrow("name");
                }
                sPoet = cursor.getString(nColIndex);
                
                // get the "Category".
                nColIndex = cursor.getColumnIndex("alias_category_name");
                if (nColIndex == -1) {
                    // The alias is checked first, so a cursor that aliases only one of the two
                    // names still keeps poet and category apart.
                    nColIndex = cursor.getColumnIndexOrThrow("name");
                }
                sCategory = cursor.getString(nColIndex);

            } catch (IllegalArgumentException e){
                // Any missing required column makes the whole result null rather than a partly
                // filled header.
                return null;
            }
            headerInfo = new PoemHeaderInfo(nGroupId, sPoemHead, sPoet, sCategory);
        }
        return headerInfo;
    }

    /**
     * Get poem group id.
     * 
     * @return the poem group id.
     */
    public long getGroupId() {
        return mGroupId;
    }


    /**
     * Get poem head.
     * 
     * @return the poem head.
     */
    public String getPoemHead() {
        return mPoemHead;
    }

    /**
     * Get poet name.
     * 
     * @return the poet name.
     */
    public String getPoet() {
        return mPoet;
    }

    /**
     * Get category name.
     * 
     * @return the category name.
     */
    public String getCategory() {
        return mCategory;
    }
    
    /**
     * Get the header string of the poem phrases
     * 
     * @return the string in its final shape.
     */
    @Override
    public String toString() {
        StringBuffer sbPoemInfo = new StringBuffer();

        // The labels differ from the getters: Author holds the poet and PoemPhrase1 the poem head.
        sbPoemInfo.append("GroupId:" + mGroupId);
        sbPoemInfo.append("\nCategory:" + mCategory);
        sbPoemInfo.append("\nAuthor:" + mPoet);
        sbPoemInfo.append("\nPoemPhrase1:" + mPoemHead);

        return sbPoemInfo.toString();
    }

}
