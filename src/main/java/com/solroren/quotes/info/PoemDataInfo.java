package com.solroren.quotes.info;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.quotes.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PoemDataInfo : is a class to keep the poem data information.
 * 
 * 
 */
public class PoemDataInfo {

    private long mGroupId;

    private List<String[]> mPoems;

    private String mPoemTitle;

    private List<String> mMeaningWords;

    private String mGroupDescription;

    private boolean mBookmark;

    private int[] mCommunityRate;

    private int mBufferedRate;

    private int mUserRate;

    /**
     * The constructor for PoemDataInfo
     * 
     * @param nGroupId
     *            the poem group id.
     * @param sPoems
     *            the poem phrases pairs.
     */
    public PoemDataInfo(long nGroupId, List<String[]> sPoems, String sPeomTitle, 
            List<String> sMeaningWords, String sGroupDescription, boolean bBookmark,
            int[] nCommunityRate, int nBufferedRate, int nUserRate) {
        mGroupId = nGroupId;
        // The caller's lists and array are stored, not copied, so later changes to them show up
        // here.
        mPoems = sPoems;
        mPoemTitle = sPeomTitle;
        mMeaningWords = sMeaningWords;
        mGroupDescription = sGroupDescription;
        mBookmark = bBookmark;
        mCommunityRate = nCommunityRate;
        mBufferedRate = nBufferedRate;
        mUserRate = nUserRate;
    }
    
    /**
     * Get the instance initialized by querying a database. Every row of the
     * cursor adds one poem of the group.
     * 
     * @param cursor The database cursor.
     * 
     * @param isDiacriticsVisible Specify whether the diacritics marks should be
     *            appended. 
     * 
     * @return The new instance initialized with data from the database, or null
     *         if the cursor is null, empty or lacks the needed columns.
     */
    public static PoemDataInfo getInstance(Cursor cursor, boolean isDiacriticsVisible){
        long nGroupId;
        String sPoemTitle;
        String sGroupDescription;
        List<String[]> sPoems;
        List<String> sMeaningWords;
        String sPhrase1;
        String sPhrase2;
        String sWords;
        PoemDataInfo poemDataInfo = null;
        boolean bBookmark;
        int[] nCommunityRate;
        int nBufferedRate;
        int nUserRate;
        
        // Group fields such as id, title, description, bookmark and rates come from the first row
        // only. Phrases and meaning words come from every row.
        if (cursor != null && cursor.moveToFirst()){
            
            try{
                nGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id"));
                
                // get the poem title
                sPoemTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                sPoemTitle = StringUtils.handleDiacritics(sPoemTitle, isDiacriticsVisible);
                
                //get group description.
                int nColIndex = cursor.getColumnIndex("alias_groups_description");
                // The alias column is preferred; otherwise description is required.
                if (nColIndex == -1) {
                    nColIndex = cursor.getColumnIndexOrThrow("description");
                }
                sGroupDescription = cursor.getString(nColIndex);                
                sGroupDescription = StringUtils.handleDiacritics(sGroupDescription, isDiacriticsVisible);

                //get bookmark
                nColIndex = cursor.getColumnIndexOrThrow("bookmark");
                // Any non-zero value counts as bookmarked.
                bBookmark = cursor.getInt(nColIndex) != 0;

                //get community rate
                nCommunityRate = new int[2];
                // Index 0 holds likes and index 1 dislikes, the layout getCommunityRate promises.
                nCommunityRate[0] = cursor.getInt(cursor.getColumnIndexOrThrow("likes"));
                nCommunityRate[1] = cursor.getInt(cursor.getColumnIndexOrThrow("dislikes"));
                
                //get buffered rate
                nBufferedRate = cursor.getInt(cursor.getColumnIndexOrThrow("buff_rating"));

                //get user rate
                nUserRate = cursor.getInt(cursor.getColumnIndexOrThrow("user_rating"));

                //get poems
                sPoems = new ArrayList<String[]>(2);
                sMeaningWords = new ArrayList<String>(2);

                // A do-while is needed because moveToFirst already put the cursor on row 0; a
                // plain while loop would skip that row. On success the cursor is left past the
                // last row.
                do {
                    String[] sPoem = new String[2];
                    sPhrase1 = cursor.getString(cursor.getColumnIndexOrThrow("phrase1"));
                    sPhrase1 = StringUtils.handleDiacritics(sPhrase1, isDiacriticsVisible);
                    sPoem[0] = sPhrase1;

                    sPhrase2 = cursor.getString(cursor.getColumnIndexOrThrow("phrase2"));
                    sPhrase2 = StringUtils.handleDiacritics(sPhrase2, isDiacriticsVisible);
                    sPoem[1] = sPhrase2;

                    sWords = cursor.getString(cursor.getColumnIndexOrThrow("words"));
                    sWords = StringUtils.handleDiacritics(sWords, isDiacriticsVisible);

                    // Both lists grow together, so index i of the poems and of the meaning words
                    // belongs to the same row.
                    sPoems.add(sPoem);
                    sMeaningWords.add(sWords);

                } while (cursor.moveToNext());
            } 
            catch (IllegalArgumentException e){
                // Any missing column drops everything read so far. The cursor stays on the row
                // where the lookup failed.
                return null;
            }
            poemDataInfo =  new PoemDataInfo(nGroupId, sPoems, sPoemTitle, sMeaningWords, sGroupDescription,
                    bBookmark, nCommunityRate, nBufferedRate, nUserRate);
         }        

        return poemDataInfo;
    }

    /**
     * Set poem group id.
     * 
     * @param lGroupId
     *            the poem group id.
     */
    public void setGroupId(long lGroupId) {
        this.mGroupId = lGroupId;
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
     * Add poem string array to group.
     * 
     * @param sPoem
     *            the poem string array.
     */
    public void appendPoem(String[] sPoem) {
        // The list is created on first use. This does not touch the meaning words, so the two
        // lists can differ in length after it.
        if (mPoems == null) {
            mPoems = new ArrayList<String[]>();
        }
        mPoems.add(sPoem);
    }

    /**
     * Get poems related to the poem.
     * 
     * @return List of related poems.
     */
    public List<String[]> getPoems() {
        return mPoems;
    }

    /**
     * Set poems related to the poem.
     * 
     * @param poems
     *            list of poems.
     */
    public void setPoems(List<String[]> poems) {
        this.mPoems = poems;
    }

    /**
     * Set poem group description.
     * 
     * @param sGroupDescription poem's group description.
     */
    public void setGroupDescription(String sGroupDescription) {
        this.mGroupDescription = sGroupDescription;
    }

    /**
     * Get poem's group description
     * 
     * @return description of the poems group.
     */
    public String getGroupDescription() {
        return mGroupDescription;
    }

    /**
     * Set poem's bookmark
     * 
     * @param bBookmark
     *            true if bookmark; false otherwise.
     */
    public void setBookmark(boolean bBookmark) {
        this.mBookmark = bBookmark;
    }

    /**
     * Is poem bookmarked.
     * 
     * @return True if the poem has bookmarked; false otherwise.
     */
    public boolean isBookmark() {
        return mBookmark;
    }

    /**
     * Set the community rate.
     * 
     * @param communityRate
     *            [#likes #dislikes].
     */
    public void setCommunityRate(int[] communityRate) {
        this.mCommunityRate = communityRate;
    }

    /**
     * Get the community rate.
     * 
     * @return [#likes #dislikes].
     */
    public int[] getCommunityRate() {
        return mCommunityRate;
    }

    /**
     * Set the buffered rate.
     * 
     * @param nBufferedRate
     *            the buffered rate.
     */
    public void setBufferedRate(int nBufferedRate) {
        this.mBufferedRate = nBufferedRate;
    }

    /**
     * Get the buffered rate.
     * 
     * @return the buffered rate.
     */
    public int getBufferedRate() {
        return mBufferedRate;
    }
    
    /**
     * Set the user rate.
     * 
     * @param userRate
     *            This user rated the quotes.
     */
    public void setUserRate(int userRate) {
        this.mUserRate = userRate;
    }

    /**
     * Get the user rate.
     * 
     * @return the user rate.
     */
    public int getUserRate() {
        return mUserRate;
    }

    /**
     * Set the poem meaning words group.
     * 
     * @param sMeaningWords
     *            the words meaning of every poem.
     */
    public void setMeaningWords(List<String> sMeaningWords) {
        this.mMeaningWords = sMeaningWords;
    }

    /**
     * The meaning words list must already be set; unlike appendPoem, nothing creates it here.
     */
    public void addMeaningWord(String sMeaningWord) {
        this.mMeaningWords.add(sMeaningWord);
    }

    /**
     * Get the poem's meaning words.
     * 
     * @return the words meaning of every poem.
     */
    public List<String> getMeaningWords() {
        return mMeaningWords;
    }
    
    /**
     * Set the poem title.
     * 
     * @param sPoemTitle
     *            the poem title.
     */
    public void setPoemTitle(String sPoemTitle) {
        this.mPoemTitle = sPoemTitle;
    }

    /**
     * Get the poem title.
     * 
     * @return the poem title.
     */
    public String getPoemTitle() {
        return mPoemTitle;
    }

    public String toPoemString(){
        // In practice no limit, since no buffer can exceed Integer.MAX_VALUE characters.
        return toPoemString(Integer.MAX_VALUE);
    }
    
    /**
     * Get the output string of the poem phrases.
     * @param nLimitSize the maximum size desired.
     * @return the string in its final shape.
     */
    public String toPoemString(int nLimitSize) {
        StringBuffer sbPoemInfo = new StringBuffer(150);
       
        if (mPoems != null) {
            boolean bFirst = true;
            for (String[] sPoem : mPoems) {
                StringBuffer sbPoem = new StringBuffer(50);
                // Poems are separated by one newline, never led by one.
                if (!bFirst) {
                    sbPoem.append("\n");
                }

                    // Each poem reads "   \t" + phrase1 + " ** " + phrase2. A null phrase appears
                    // as the text null.
                    sbPoem.append("   \t").append(sPoem[0]).append(" ** ").append(sPoem[1]);
                    
                    // The closing marker is added only when the second phrase is non-empty. For
                    // phrases ab and cd the poem is "   \tab ** cd **", 15 characters.
                    if (!TextUtils.isEmpty(sPoem[1])){
                        sbPoem.append(" **");
                    }
                    
                    // The size counts everything already built and this poem with its leading
                    // separator. With a limit of 15 the example poem still fits, since equality
                    // passes. Later shorter poems are never tried, and an oversized first poem
                    // yields an empty string.
                    int nSize = sbPoemInfo.length() + sbPoem.length();
                    // Stop at the first poem that exceeds the limit.
                    if (nSize <= nLimitSize){
                        sbPoemInfo.append(sbPoem);
                        bFirst = false;
                    } else {
                        break;
                    }
            }
        }

        return sbPoemInfo.toString();
    }

    /**
     * Get the description string of the poem data.
     * 
     * @return the string in its final shape.
     */
    @Override
    public String toString() {
        StringBuffer sbPoemInfo = new StringBuffer();
       
        sbPoemInfo.append("GroupId:" + mGroupId);
        
        sbPoemInfo.append("\nTitle:" + mPoemTitle);

        if (mPoems != null) {
            sbPoemInfo.append("\nPoem:" + toPoemString());
        } else {
            sbPoemInfo.append("\nPoem:" + "Null");
        }
        // The else pairs with the null check, so a null list prints Null once.
        if (mMeaningWords != null)
            for (String sMeaningWord : mMeaningWords) {
                sbPoemInfo.append("\nMeaningwords:" + sMeaningWord);
        } else {
            sbPoemInfo.append("\nMeaningwords:" + "Null");            
        }
        sbPoemInfo.append("\nBookmark:" + mBookmark);
        // The community rate must be a non-null array with at least two entries, or this throws.
        sbPoemInfo.append("\nCommunityRate:" + "likes:" + mCommunityRate[0] + ", dislikes:" + mCommunityRate[1]);
        sbPoemInfo.append("\nUserRate:" + mUserRate);

        sbPoemInfo.append("\nmBufferedRate:" + mBufferedRate);

        return sbPoemInfo.toString();
    }

}
