package com.solroren.quotes.info;

import android.database.Cursor;

/**
 * CategoryInfo : is a class to keep the category information.
 */
public class CategoryInfo extends BaseInfo {

    private long mCategoryId;

    private String mCategoryName;

    /**
     * The constructor for CategoryInfo
     */
    public CategoryInfo(long nCategoryId, String sCategoryName) {
        mCategoryId = nCategoryId;
        mCategoryName = sCategoryName;
    }
    
    /**
     * Get the instance initialized by querying a database.
     * 
     * @param cursor The database cursor.
     * 
     * @return The new instance initialized with data from the database, or null
     *         if the cursor is null, empty or lacks the needed columns.
     */
    public static CategoryInfo getInstance(Cursor cursor) {
        
        CategoryInfo categoryInfo = null;
        long nId;
        String sName;
        int nColIndex;
        
        // Only the first row is read; later rows are ignored.
        if (cursor != null && cursor.moveToFirst()){
            try{
                // The alias column wins when present; otherwise _id is required. A missing column
                // throws IllegalArgumentException, which turns into a null result.
                nColIndex = cursor.getColumnIndex("alias_category_id");
                if (nColIndex == -1){
                    nColIndex = cursor.getColumnIndexOrThrow("_id");
                }
                nId = cursor.getLong(nColIndex);
                // Same fallback rule: alias_category_name first, then name.
                nColIndex = cursor.getColumnIndex("alias_category_name");
                if (nColIndex == -1){
                    nColIndex = cursor.getColumnIndexOrThrow("name");
                }
                sName = cursor.getString(nColIndex);
            }
            catch (IllegalArgumentException e){
                return null;
            }
            categoryInfo = new CategoryInfo(nId, sName);
        }
        return categoryInfo;
    }    

    /**
     * Get category id.
     * 
     * @return the category id.
     */
    @Override
    public long getId() {
        return mCategoryId;
    }

    /**
     * Get category name.
     * 
     * @return the category name.
     */
    @Override
    public String getName() {
        return mCategoryName;
    }


    /**
     * For id 3 and name Love this gives "CategoryId:3\nCategoryName:Love".
     */
    @Override
    public String toString() {
        StringBuffer sbCategoryInfo = new StringBuffer();

        sbCategoryInfo.append("CategoryId:" + mCategoryId);
        sbCategoryInfo.append("\nCategoryName:" + mCategoryName);

        return sbCategoryInfo.toString();
    }

}
