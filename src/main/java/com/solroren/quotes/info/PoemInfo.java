package com.solroren.quotes.info;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.solroren.quotes.browse.BrowserManager;
import com.solroren.quotes.textadj.PoemAlignManager;
import com.solroren.quotes.utils.AlignmentManager;
import com.solroren.quotes.utils.Constants;
import com.solroren.quotes.utils.StringUtils;

import java.util.List;

/**
 * Data class for sending poem information.
 * This class contains information about a poem for display in views.
 *
 */
public class PoemInfo {

    private PoemHeaderInfo mPoemHeaderInfo;

    private PoemDataInfo mPoemDataInfo;

    private CategoryInfo mCategoryInfo;

    private PoetInfo mPoetInfo;

    // fields for poem bitmap image
    private AlignmentManager mController;
    private PoemAlignManager mPoemAlignManager;

    /**
     * Every part is built from the same cursor. The log lines below read the group id and the poet
     * id, so the cursor must yield both data and poet info.
     */
    public PoemInfo(Cursor cursor, boolean bDiacriticsVisibility) {

        mPoemHeaderInfo = PoemHeaderInfo.getInstance(cursor, bDiacriticsVisibility);
        mPoetInfo = PoetInfo.getInstance(cursor);
        mCategoryInfo = CategoryInfo.getInstance(cursor);
        mPoemDataInfo = PoemDataInfo.getInstance(cursor, bDiacriticsVisibility);

        Log.i("Quotes", "group id: " + mPoemDataInfo.getGroupId());
        Log.i("Quotes", "author id: " + mPoetInfo.getId());
    }

    /**
     * Sets poem header information
     *
     * @param poemHeaderInfo the poem header information to be set.
     */
    public void setPoemHeaderInfo(PoemHeaderInfo poemHeaderInfo) {
        this.mPoemHeaderInfo = poemHeaderInfo;
    }

    /**
     * Gets poem header information.
     *
     * @return The poem header information.
     */
    public PoemHeaderInfo getPoemHeaderInfo() {
        return mPoemHeaderInfo;
    }

    /**
     * Sets the poem data information.
     *
     * @param poemDataInfo the poem data information to be set.
     */
    public void setPoemDataInfo(PoemDataInfo poemDataInfo) {
        this.mPoemDataInfo = poemDataInfo;
    }

    /**
     * Gets the poem data information.
     *
     * @return The poem data information.
     */
    public PoemDataInfo getPoemDataInfo() {
        return mPoemDataInfo;
    }

    /**
     * Sets the poem poet information
     *
     * @param poetInfo the poem poet information to be set.
     */
    public void setPoetInfo(PoetInfo poetInfo) {
        this.mPoetInfo = poetInfo;
    }

    /**
     * Gets the poem poet information.
     *
     * @return The poet information.
     */
    public PoetInfo getPoetInfo() {
        return mPoetInfo;
    }

    /**
     * Sets poem category.
     *
     * @param categoryInfo The category information
     */
    public void setCategoryInfo(CategoryInfo categoryInfo) {
        this.mCategoryInfo = categoryInfo;
    }

    /**
     * Gets the poem category.
     *
     * @return The category information
     */
    public CategoryInfo getCategoryInfo() {
        return mCategoryInfo;
    }

    /**
     * Returns the poem head from the header information, or null if there is no header information.
     */
    public String getPoemHead() {
        return mPoemHeaderInfo != null ? mPoemHeaderInfo.getPoemHead() : null;
    }

    /**
     * Returns the poet name from the poet information, or from the header information
     * if there is no poet information.
     */
    public String getPoetName() {
        // Poet info takes precedence. The header's poet name is used only when no poet info was
        // read.
        return mPoetInfo != null ? mPoetInfo.getName() : mPoemHeaderInfo != null ? mPoemHeaderInfo.getPoet() : null;
    }

    /**
     * The method returns the poet full name.
     */
    public String getPoetFullName() {
        return mPoetInfo != null ? mPoetInfo.getFullName() : null;
    }

    /**
     * The method returns the poet information, made of the poet full name
     * followed by the about text.
     */
    public String getPoetAbout() {
        // getFullName gives "" when the full name is unknown, so the result then starts with the
        // separating space.
        return mPoetInfo != null ? mPoetInfo.getFullName() + " " + mPoetInfo.getAbout() : null;
    }

    /**
     * The method returns the poet date.
     */
    public String getPoetDate() {
        return mPoetInfo != null ? mPoetInfo.getDate() : null;
    }

    /**
     * Returns the group id of the poem, or -1 if it is unknown.
     */
    public long getGroupId() {
        // Data info takes precedence over header info. -1 is returned only when neither is
        // present.
        return mPoemDataInfo != null ? mPoemDataInfo.getGroupId() :
            mPoemHeaderInfo != null ? mPoemHeaderInfo.getGroupId() : -1;
    }

    /**
     * The methods returns the poem title.
     */
    public String getPoemTitle() {
        return mPoemDataInfo != null ? mPoemDataInfo.getPoemTitle() : null;
    }

    /**
     * The method returns the poem lines, each as an array, in their order,
     * with the kashida removed.
     *
     */
    public List<String[]> getPoems() {
        // This is the only accessor that strips kashida. getAlignedPoems and the justifier work on
        // the raw lines.
        return (mPoemDataInfo != null) ?
            StringUtils.removeCasheda(mPoemDataInfo.getPoems()) : null;
    }

    /**
     * Returns the poem lines as aligned by the justifier, or the original lines
     * if no justifier has been created.
     */
    public List<String[]> getAlignedPoems() {
        // Before createKashidaJustifier, this returns the raw lines from data info, kashida
        // included, and needs data info to be present.
        return mPoemAlignManager!=null?
                mPoemAlignManager.getNewPoemList(): mPoemDataInfo.getPoems();
    }

    /**
     * Creates a kashida justifier to the poem and applies it.
     *
     * @param activity
     *            The current activity.
     */
    public void createKashidaJustifier(Context activity,Typeface typeface, int textSize,int applyMethod) {
        // The justifier is built from the raw lines. It must exist before createController,
        // writeToParent or refreshController, since those use it.
        mPoemAlignManager = new PoemAlignManager(mPoemDataInfo.getPoems(), activity, typeface, textSize);
        mPoemAlignManager.apply(applyMethod);
    }

    /**
     * Creates a controller to the view which shows the poem.
     *
     * @param context
     *            the current context
     * @param width
     *            the width of the parent view, or -1 for the activity width
     * @param maxWidthPercentage
     *            maximum width percent
     */
    public void createController(Context context, int width, int minWidthPercentage,int maxWidthPercentage) {
        // A width of -1 falls back to the stored activity width. Any other value is used as given.
        int parentWidth = (width == -1) ? Constants.activityWidth : width;
        // The controller keeps the justifier passed here. If the justifier is rebuilt later,
        // refreshController must be called to hand it over.
        mController = new AlignmentManager(mPoemAlignManager, minWidthPercentage,maxWidthPercentage, parentWidth, context);
    }

    /**
     * check whether image fit in its parent's width
     */
    public boolean canFitInParent() {
        // Valid only after createController has been called.
        return mController.checkIsFit();
    }

    /**
     * @param targetResId
     *            target R.id to be inserted into parent view.
     * @param parent
     *            parent view to insert <code>target</code> into it.
     */
    public void writeToParent(int targetResId, RemoteViews parent) {
        // Writes the justified lines, not the raw ones, so createKashidaJustifier must have run
        // first.
        mController.write(targetResId, mPoemAlignManager.getNewPoemList(), parent);
    }

    public void writeToParent(LinearLayout target) {
        mController.write(target, mPoemAlignManager.getNewPoemList());
    }

    /**
     * Refreshes the view which shows the poem as image by giving the
     * controller the changed poem.
     *
     */
    public void refreshController() {
        // Does nothing until both the justifier and the controller exist.
        if (mController != null && mPoemAlignManager!=null) {
            mController.refreshPoem(mPoemAlignManager);
        }
    }

    /**
     * Returns the difficult words meaning which relates to the current poem.
     *
     */
    public List<String> getMeaningWords() {
        return mPoemDataInfo != null ? mPoemDataInfo.getMeaningWords() : null;
    }

    /**
     * Gets a short description text about the poem group.
     *
     */
    public String getGroupDescription() {
        return mPoemDataInfo != null ? mPoemDataInfo.getGroupDescription() : null;
    }

    /**
     * Returns whether this poem is bookmarked.
     *
     * @return true if it is bookmarked or false otherwise.
     */
    public boolean isBookmark() {
        return mPoemDataInfo != null ? mPoemDataInfo.isBookmark() : false;
    }

    /**
     * Gets users rating count of positive and negative feedback.
     * If there is buffered rate, the final result is reflected on this rating.
     *
     * @return array with two elements, first is likes and the second is dislikes.
     */
    public int[] getCommunityRate() {
        int[] rate = null;
        if (mPoemDataInfo != null) {
            // The stored counts are cloned so the buffered adjustment below changes only the
            // returned copy. For example, stored [10, 3] with buffered value 4 gives [9, 4].
            // Buffered values outside 0 to 4 leave the counts as stored.
            rate = mPoemDataInfo.getCommunityRate().clone();
            int bufferedRate = mPoemDataInfo.getBufferedRate();
            // the change added to sent buffered rate
            if (bufferedRate == 1) { // from not set to like
                rate[0]++;
            } else if (bufferedRate == 0) { // not changed
                // do nothing
            } else if (bufferedRate == 3) { // from not set to dislike
                rate[1]++;
            } else if (bufferedRate == 4) { // from like to dislike
                rate[0]--;
                rate[1]++;
            } else if (bufferedRate == 2) { // from dislike to like
                rate[0]++;
                rate[1]--;
            }
        }

        return rate;
    }

    /**
     * Gets users rating ratio of positive and negative feedback to the given range.
     *
     * @deprecated use {@link #getCommunityRateRatio(int[], int)} instead.
     */
    @Deprecated
    public int[] getCommunityRateRatio(int maxRange) {
        // Yields null when there is no data info, because the rate passed on is then null.
        int[] ratio = getCommunityRateRatio(getCommunityRate(), maxRange);
        return ratio;
    }

    /**
     * Gets users rating ratio of positive and negative feedback to the given range.
     *
     * @param rate an array containing the rate where the first element is
     * likes and the second element is dislikes.
     * @param maxRange the maximum value of the range.
     *
     * @return an array containing the rate ratios in the given range.
     */
    public static int[] getCommunityRateRatio(int[] rate, int maxRange) {
        int[] ratio = null;

        // Returns null for a null rate or a range of zero or less.
        if (maxRange > 0 && rate != null) {
            // The larger count maps to maxRange and the smaller one is scaled in proportion,
            // truncated toward zero. For example, [8, 2] with 100 gives [100, 25], and [1, 3] with
            // 10 gives [3, 10].
            ratio = new int[2];

            // the like count is higher than dislike
            if (rate[0] != 0 && rate[0] > rate[1]) {
                // the like count is the max
                ratio[0] = maxRange;
                // convert dislikes count to the equivalent value of maxRange
                ratio[1] = (rate[1] != 0) ? (int) (((1f*rate[1])/rate[0]) * maxRange) : 0;
            }
            // the dislike count is higher than like
            else if (rate[1] != 0 && rate[1] > rate[0]) {
                // the dislike count is the max
                ratio[1] = maxRange;
                // convert likes count to the equivalent value of maxRange
                ratio[0] = (rate[0] != 0) ? (int) (((1f*rate[0])/rate[1]) * maxRange) : 0;
            }
            // the like and dislike are equals
            else if (rate[0] != 0 && rate[0] == rate[1]) {
                // Equal non-zero counts both map to the full range.
                ratio[0] = maxRange;
                ratio[1] = maxRange;
            }
            // the like and dislike are equals to 0
            else {
                // Both counts are zero, so neither bar gets a share.
                ratio[0] = 0;
                ratio[1] = 0;
            }
        }

        return ratio;
    }

    /**
     * Gets user rate who is using this app.
     *
     * @return the user rate.
     */
    public int getUserRate() {
        // in case of mPoemDataInfo is null returns normal state
        int rate = BrowserManager.UserRate.NORMAL.ordinal();

        if (mPoemDataInfo != null) {
            // A raw feedback of 1 maps to LIKE and -1 maps to DISLIKE. Any other raw value is
            // returned unchanged.
            rate = mPoemDataInfo.getUserRate();
            // convert feedback value to user rate value
            if (rate == 1) {
                rate = BrowserManager.UserRate.LIKE.ordinal();
            } else if (rate == -1) {
                rate = BrowserManager.UserRate.DISLIKE.ordinal();
            }
        }

        return rate;
    }

    /**
     * Gets the name of the poem category.
     *
     *
     * @return the category name.
     */
    public String getCategoryName() {
        return mCategoryInfo != null ? mCategoryInfo.getName() : null;
    }

    public Uri toBitmapUri(Context context) {
        Uri uri = null;
        if (mController != null) {
            // Returns null until createController has been called. The poet name follows the same
            // fallback as getPoetName.
            uri = mController.toBitmapUri(getPoetName());
        }
        return uri;
    }

    /**
     * Checks if the poet has an about statement.
     *
     * @return true if it has an about statement, or false if it does not.
     */
    public boolean hasAbout() {
        // Unlike the other poet accessors, this one has no null check, so it needs poet info to be
        // present.
        return !TextUtils.isEmpty(mPoetInfo.getAbout());
    }

    /**
     * Returns a string of the header and poem information.
     *
     * @return string representation of the header and poem information.
     */
    @Override
    public String toString() {
        final StringBuffer sbPoemInfo = new StringBuffer();

        sbPoemInfo.append("PeomHeader: ");
        if (mPoemHeaderInfo != null) {
            sbPoemInfo.append(mPoemHeaderInfo.toString());
        } else {
            sbPoemInfo.append("No header info found");
        }

        sbPoemInfo.append("\nPeotInfo: ");
        if (mPoetInfo != null) {
            sbPoemInfo.append(mPoetInfo.toString());
        } else {
            sbPoemInfo.append("No poet info found");
        }

        sbPoemInfo.append("\nCategory: ");
        if (mCategoryInfo != null) {
            sbPoemInfo.append(mCategoryInfo.toString());
        } else {
            sbPoemInfo.append("No category info found");
        }

        sbPoemInfo.append("\nPeomData: ");
        if (mPoemDataInfo != null) {
            sbPoemInfo.append(mPoemDataInfo.toString());
        } else {
            sbPoemInfo.append("No poem info found");
        }

        return sbPoemInfo.toString();
    }
}
