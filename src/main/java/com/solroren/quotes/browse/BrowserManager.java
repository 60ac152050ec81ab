package com.solroren.quotes.browse;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.protection.util.ProtectionData;
import com.solroren.quotes.UserSettings;
import com.solroren.quotes.data.Database;
import com.solroren.quotes.info.BaseInfo;
import com.solroren.quotes.info.CategoryInfo;
import com.solroren.quotes.info.PoemHeaderInfo;
import com.solroren.quotes.info.PoemInfo;
import com.solroren.quotes.info.PoetInfo;
import com.solroren.quotes.smart.SmartManager;
import com.solroren.quotes.utils.Constants;
import com.solroren.quotes.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BrowserManager {

	/**
	 * Page size for every paged list here. Three pages (30) is also the size below which a
	 * HeadBrowser loads all headers at once.
	 */
	public static final int MAX_ITEMS_PER_PAGE = 10;

	
	/**
	 * Embedded class that handles browsing the headers data in the application.
	 * This class handles each type of browsing (category, author, bookmark or
	 * search) on a specific subset of poems ids and gets the required number
	 * of poems headers as {@link PoemHeaderInfo} objects.
	 * 
	 */
	private class HeadBrowser {
		/**
		 * The headers infos collected by this HeadBrowser. This info
		 * includes the data that belongs to the HeadBrowser data (like the
		 * Poem group id, Poet name, Title, and the description of the
		 * {@link PoemHeaderInfo}).
		 */
		private List<PoemHeaderInfo> mHeadsInfos;
		/**
		 * The current browser index. This index takes the next values, that is
		 * the current index would be equals to (current index+MAX_ITEMS_PER_PAGE).
		 */
		private int mCurIndex;
		/**
		 * boolean value that controls whether the data set(the head data) in
		 * the HeadBrowser requires refresh or not. The refresh in most cases
		 * takes place for the Bookmark, where the bookmark items could
		 * increase, or decrease.
		 */
		private boolean mbRequiresRefresh;
		/**
		 * Long array value that represents the subset of the poems that this
		 * HeadBrowser class manages. For example for {@link BrowseType#AUTHOR}
		 * type this value would be the poems ids of this author.
		 * Or in {@link BrowseType#SEARCH} type this would be the search results ids. 
		 */
		private long[] mIds;

		/**
		 * The {@link BrowseType} of the current HeadBrowser.
		 */
		private BrowseType mBrowseType;
		/**
		 * The id in case the BrowseType is either {@link BrowseType#AUTHOR} or {@link BrowseType#CATEGROY}.
		 */
		private long mTypeId;
		
		private String mSearchWord;

		/**
		 * Creates new instance of this class with specified arguments.
		 * 
		 * @param browseType
		 *            the type of browsing this instance handles.
		 * @param nTypeId
		 *            often {@link BrowseType#AUTHOR} or
		 *            {@link BrowseType#CATEGROY} ids, -1 otherwise.
		 * @param nIds
		 *            The HeadsData of the HeadBrowser instance.
		 */
		public HeadBrowser(BrowseType browseType, long nTypeId, long[] nIds) {
			mBrowseType = browseType;
			mIds = nIds;
			mTypeId = nTypeId;

			// -1 means nothing has been collected yet, so getNextPoemHeads starts at index 0.
			mCurIndex = -1;
			mHeadsInfos = new ArrayList<PoemHeaderInfo>(50);
		}

		public HeadBrowser(BrowseType browseType, String sSearchWord, long[] nIds) {
			this(browseType, -1, nIds);
			// mTypeId stays -1 for a search browser.
			mSearchWord = sSearchWord;
		}

		/**
		 * Get all poems' headers for this Headbrowser data subset.
		 * <p>This invokes {@link #getPoemHeads(long[], int, int)} to actually get
		 * the poem header data.</p>
		 * <p><b>WARNING</b> this method may get slow when the data set is huge.</p>
		 */
		public List<PoemHeaderInfo> getAllPoemHeads() {
			// Reads every id at once without moving mCurIndex or adding to mHeadsInfos.
			if (mIds == null) {
				return null;
			}
			
			return getPoemHeads(mIds, 0, mIds.length);
		}

		/**
		 * Gets the next {@link BrowserManager#MAX_ITEMS_PER_PAGE} poems headers
		 * data of this HeadBrowser.
		 * <p>This method calls {@link #getPoemHeads(long[], int, int)}
		 * to actually get the poem headers but if the {@link #mIds} (or the Head
		 * Data) set size is less than 3 times the poems per page (
		 * {@link BrowserManager#MAX_ITEMS_PER_PAGE} ), it gets all the head data,
		 * that is used to speed up the small subset of heads data (like 10 or 20
		 * elements).</p>
		 * 
		 * @return the list of the poem headers that are the next
		 *         {@link BrowserManager#MAX_ITEMS_PER_PAGE} poem header info
		 *         from the current head index or the whole heads data if the
		 *         size is very small. If there isn't any further data this
		 *         method would return null.
		 */
		private List<PoemHeaderInfo> getNextPoemHeads() {
			// If mIds is null then we could assume the list contains zero (0)
			// Poems and hence return null.
			List<PoemHeaderInfo> poemsHeaders = null;
			if (mIds != null) {
				/*
				 * For the first collection the current index is -1, so the
				 * start index is 0; afterwards it continues after the last
				 * collected header.
				 */
				int nStartIndex = mCurIndex + 1;
				if (nStartIndex < mIds.length) { // checks if there's more data
					/*
					 * get the max index of the getPoemHeads method.
					 */
					int nMaxIndex = nStartIndex + MAX_ITEMS_PER_PAGE;
					// Example with 35 ids: the page starting at 30 would end at 40, so it ends at
					// 35 instead.
					if (nMaxIndex > mIds.length) {
						/*
						 * If whole data set of the heads is remaining then we
						 * must get all of it.
						 */
						nMaxIndex = mIds.length;
					} 
					// With fewer than 30 ids the whole set is read in one call, so the next call
					// starts past the end and returns null.
					if (mIds.length < MAX_ITEMS_PER_PAGE * 3) {
						/*
						 * If the head data set is small in data set i.e. 
						 * less than 3 times Quotes per pages (N), then we 
						 * collect all the data at one query as this is faster.
						 */
						nStartIndex = 0;
						nMaxIndex = mIds.length;
					} 
					poemsHeaders = getPoemHeads(mIds, nStartIndex, nMaxIndex);
					/*
					 * NOTE: The index follows the ids read, not the headers
					 * found, as some headers might be missing.
					 */
					mCurIndex = nMaxIndex - 1;

					mHeadsInfos.addAll(poemsHeaders);
				}
			}

			return poemsHeaders;
		}
		
		/**
		 * Gets the poem headers of the specific ids within the given interval
		 * (bounds or pages) to reduce the returned size of the information.
		 * <p>For the Samsung Apps market long titles are shortened.</p>
		 * 
		 * @param nIds
		 *            The collection of ids to specify the poems.
		 * @param nStart
		 *            the starting index in the ids (inclusive).
		 * @param nEnd
		 *            the ending index in the ids (exclusive).
		 * @return the poem headers, or null if the end exceeds the ids length.
		 */
		private List<PoemHeaderInfo> getPoemHeads(long[] nIds, int nStart, int nEnd) {
			// Only an end past the array gives null. The start is not checked, and an empty range
			// gives an empty list.
			if (nIds.length < nEnd) {
				return null;
			}
			
			List<PoemHeaderInfo> poemsHeaders = new ArrayList<PoemHeaderInfo>(nEnd-nStart);
			String sHeaders;
			String[] sPoemHeader;
			PoemHeaderInfo header;
			
			long nId;
			for (int i = nStart; i < nEnd; i++) {
				nId = nIds[i];
				sHeaders = mDataMgr.getGroupHeader(nId);
				// Ids whose header is missing or does not split into exactly three ';'-separated
				// fields are skipped, so the list can be shorter than nEnd - nStart.
				if(sHeaders != null){
					sPoemHeader = sHeaders.split(";");
					if (sPoemHeader.length == 3) {
						// shorten long titles for the Samsung Apps market
						if (Constants.protectionData.mCheckMarket == ProtectionData.AppMarkets.SAMSUNG_APPS){
							// Titles over 25 characters are cut to 23 plus "...", 26 in all;
							// shorter titles get "..." appended as on other markets.
							if(sPoemHeader[0].length() > 25)
							{
								sPoemHeader[0] = sPoemHeader[0].substring(0, 23)+"...";
							}else{
								sPoemHeader[0] += "...";
							}
						}else{
							sPoemHeader[0] += "...";
						}
						// Diacritics are handled after the cut, so the 25-character limit counts
						// the raw title.
						sPoemHeader[0] = StringUtils.handleDiacritics(sPoemHeader[0], mSettings.isDiacriticsVisible());

						header = new PoemHeaderInfo(nId, sPoemHeader[0],
								sPoemHeader[1], sPoemHeader[2]);
						poemsHeaders.add(header);
					}
				}
			}
			
			return poemsHeaders;
		}
		
		/**
		 * Sets the group ids array (that used to get poems by from this
		 * HeadBrowser).
		 * 
		 * @param nIds
		 *            The group ids array that contains the "Headers" (as well
		 *            as hence the poems data).
		 */
		public void setIds(long[] nIds) {
			mIds = nIds;
		}
		/**
		 * Gets the group ids array (that's used to get poems by from this
		 * HeadBrowser).
		 * 
		 * @return nIds The group ids array that contains the "Headers" (as well
		 *         as hence the poems data).
		 */
		public long[] getIds() {
			return mIds;
		}
		/**
		 * Gets the {@link BrowseType} of this HeadBrowser that
		 * identifies the type that this HeadBrowser runs on (category? author? ...etc)
		 * to specify the subset ( {@link HeadBrowser#getIds}) of the data set
		 * that it's based on.
		 * 
		 * @return The {@link BrowseType} of this HeadBrowser.
		 */
		public BrowseType getBrowseType() {
			return mBrowseType;
		}
		/**
		 * Gets the {@link BrowseType}'s type id associated with HeadBrowser.
		 * Examples BrowserType for Poet type would be the poet id.
		 * @return The BrowseType type id or the {@link BrowseType#AUTHOR} or {@link BrowseType#CATEGROY} id
		 * of this instance.
		 */
		public long getTypeId() {
			return mTypeId;
		}
		/**
		 * Gets all the headers of the all of the HeadsData that have been 
		 * got by this HeadBrowser since its construction.
		 * @return All the poems headers {@link PoemHeaderInfo} that have been
		 * gathered since the construction of this HeadBrowser.
		 */
		public List<PoemHeaderInfo> getAllHeads() {
			return mHeadsInfos;
		}

		public void setRequiresRefresh(boolean bRequiresRefresh) {
			mbRequiresRefresh = bRequiresRefresh;
		}

		public boolean isRequiresRefresh() {
			return mbRequiresRefresh;
		}
		
		public String getSearchWord() {
			return mSearchWord;
		}
	};

	private class DailyBrowser extends WidgetPoemBrowser {

		private PoemInfo mCurPoemInfo;
		private Database mDataMgr;

		public DailyBrowser(Context context) {
			mDataMgr = new Database(context);
		}

		@Override
		public PoemInfo getNextPoem() {
			// The field is set on both paths, by the branch below or by getSmartPoem.
			PoemInfo poemInfo;
			Cursor cursor = mDataMgr.getPoemFromHistory(true);
			// An empty history falls back to a smart pick.
			if (cursor == null || cursor.getCount() <= 0) {
				poemInfo = getSmartPoem();
			} else {
				mCurPoemInfo = createPoemInfo(cursor);
				poemInfo = mCurPoemInfo;
			}
			return poemInfo;
		}

		@Override
		public PoemInfo getPreviousPoem() {
			Cursor cursor = mDataMgr.getPoemFromHistory(false);
			// A null or empty cursor gives null, which also clears the current poem.
			mCurPoemInfo = createPoemInfo(cursor);
			return mCurPoemInfo;
		}

		private PoemInfo getSmartPoem() {
			// Sets the outer manager's mSmartMgr field.
			mSmartMgr = SmartManager.getInstance(mContext);
			long nGroupId = mSmartMgr.selectPoemGroupId();
			Cursor cursor = mDataMgr.getPoemByID(nGroupId);
			mCurPoemInfo = createPoemInfo(cursor);
			return mCurPoemInfo;
		}

		/**
		 * Used to get a random poem that can be filtered according to the user
		 * settings. First we get random category, then we get random poem by
		 * the {@link Database#getRandomPoemByCategory(long)} method.
		 * 
		 * @return Cursor that contains the data about the random poem.
		 */
		private Cursor getRandomPoem() {
			long nCategoryId = getRandomCategory();

			Cursor cursor = mDataMgr.getRandomPoemByCategory(nCategoryId);

			return cursor;
		}

		/**
		 * Picks a random category id from the
		 * {@link #getAcceptedCategoryIds} for a random poem over 
		 * the accepted categories according to the users filters.
		 * @return the random category id, or -1 if there is none.
		 */
		private long getRandomCategory() {
			Random sRandom = new Random();
			long nCategoryId = -1;
			// -1 is passed on when no category is accepted.
			long[] nCategoryIds = mBrowserMgr.getAcceptedCategoryIds();
			if (nCategoryIds != null && nCategoryIds.length > 0) {
				int nCategoryIndex = sRandom.nextInt(nCategoryIds.length);
				nCategoryId = nCategoryIds[nCategoryIndex];
			}
			return nCategoryId;
		}
		@Override
		public PoemInfo getCurrentPoem() {
			return mCurPoemInfo;
		}

		@Override
		public boolean isEmpty() {
			// Always false, and refresh always reports that nothing was reloaded.
			return false;
		}
		@Override
		public boolean refresh() {
			return false;
		}
	}

	public abstract class WidgetPoemBrowser {
		protected boolean mbRequiresRefresh;
		/**
		 * -1 means no poem has been shown yet.
		 */
		protected int mCurPoemIndex = -1;
		
		public void setRequiresRefresh(boolean requiresRefresh) {
			mbRequiresRefresh = requiresRefresh;
		}
		
		public boolean isRequiresRefresh() {
			return mbRequiresRefresh;
		}
		protected PoemInfo createPoemInfo(Cursor cursor) {
			PoemInfo poemInfo = null;
			// Null for a missing or empty cursor.
			if (cursor != null && cursor.getCount() > 0) {
				poemInfo = new PoemInfo(cursor, mSettings.isDiacriticsVisible());
			}
			return poemInfo;
		}

		public void setCurPoemIndex(int nCurrentPoem) {
			mCurPoemIndex = nCurrentPoem;
		}

		public abstract PoemInfo getCurrentPoem();

		public abstract PoemInfo getNextPoem();

		public abstract PoemInfo getPreviousPoem();

		public abstract boolean isEmpty();
		
		public abstract boolean refresh();
	}

	/**
	 * The embedded class responsible for browsing the bookmark items for the
	 * Widget. Here we have also to implement the
	 * {@link #getPreviousPoem()} & {@link #getNextPoem()} to add the
	 * "First, Last" functionality to the bookmark browsing.
	 * 
	 */
	private class BookmarkBrowser extends WidgetPoemBrowser {

		private long[] mBookmarkIds;
		private PoemInfo mCurPoemInfo;
		private Database mDataMgr;

		public BookmarkBrowser(Context context) {
			mDataMgr = new Database(context);
		}

		@Override
		public PoemInfo getNextPoem() {
			PoemInfo poemInfo = null;
			if (mBookmarkIds == null) {
				mBookmarkIds = mDataMgr.getAllBookmarkedPoems();
			}
			if (mBookmarkIds != null && mCurPoemIndex + 1 < mBookmarkIds.length) {
				poemInfo = getPoemInfo(++mCurPoemIndex);
				// The poem just returned comes from the old list. After reloading, the index steps
				// back one so the next call reads the same position in the reloaded list.
				if (mbRequiresRefresh) {
					mBookmarkIds = mDataMgr.getAllBookmarkedPoems();
					mbRequiresRefresh = false;
					--mCurPoemIndex;
				}
			}
			return poemInfo;
		}

		@Override
		public PoemInfo getPreviousPoem() {
			PoemInfo poemInfo = null;
			// Needs an index of 1 or more; at 0, or before any poem is shown, this returns null.
			if (mCurPoemIndex - 1 >= 0) {
				poemInfo = getPoemInfo(--mCurPoemIndex);
				// Unlike getNextPoem, the index is not stepped back after reloading.
				if (mbRequiresRefresh) {
					mBookmarkIds = mDataMgr.getAllBookmarkedPoems();
					mbRequiresRefresh = false;
				}
			}
			return poemInfo;
		}

		public boolean hasPreviouse() {
			boolean has = true;
			// False both at the first bookmark and before one has been shown (-1).
			if (mCurPoemIndex <= 0) {
				has = false;
			}
			return has;
		}

		public boolean hasNext() {
			boolean has = true;
			// False until a getter has loaded the ids.
			if (mBookmarkIds == null || mCurPoemIndex >= mBookmarkIds.length - 1) {
				has = false;
			}
			return has;
		}

		@Override
		public PoemInfo getCurrentPoem() {
			PoemInfo poemInfo = null;
			int nCurPoemIndex = mSettings.getCurBookmarkPoemIndex();
			if (mBookmarkIds == null) {
				mBookmarkIds = mDataMgr.getAllBookmarkedPoems();
			}

			// With no bookmarks nothing is read and mCurPoemIndex keeps its value.
			if (mBookmarkIds != null && mBookmarkIds.length != 0) {
				// A stored index out of range is reset to the first bookmark and saved.
				if (nCurPoemIndex < 0 || nCurPoemIndex >= mBookmarkIds.length) {
					nCurPoemIndex = 0;
					mSettings.setCurBookmarkPoemIndex(nCurPoemIndex);
				}
				long nPoemGroupId;
				nPoemGroupId = mBookmarkIds[nCurPoemIndex];
				mCurPoemInfo = getPoem(nPoemGroupId);
				// make sure poem is still book marked to avoid redundancy in browsing
				if (mCurPoemInfo != null && !mCurPoemInfo.isBookmark()) {
					mCurPoemInfo = null;
					// The setting keeps the current index while the local value drops by one, so
					// the next getNextPoem reads this position again. For example, index 3 stores
					// 3 and leaves mCurPoemIndex at 2, and index 0 leaves -1.
					mSettings.setCurBookmarkPoemIndex(nCurPoemIndex--);
				}
				poemInfo = mCurPoemInfo;
				mCurPoemIndex = nCurPoemIndex;
			}
			return poemInfo;
		}
		
		private PoemInfo getPoemInfo(int poemindex) {
			PoemInfo result = null;
			if (mBookmarkIds == null) {
				mBookmarkIds = mDataMgr.getAllBookmarkedPoems();
			}
			
			if (mBookmarkIds != null && mBookmarkIds.length > poemindex && poemindex >= 0) {
				Cursor cursor = mDataMgr.getPoemByID(mBookmarkIds[poemindex]);
				mCurPoemInfo = createPoemInfo(cursor);
				// The index is saved even when the cursor yields no poem.
				mSettings.setCurBookmarkPoemIndex(poemindex);
				result = mCurPoemInfo;
			}
			return result;
		}

		@Override
		public boolean isEmpty() {
			// Queries the database every time and leaves mBookmarkIds unchanged.
			long[] nNewIds = mDataMgr.getAllBookmarkedPoems();
			return nNewIds == null || nNewIds.length == 0;
		}
		@Override
		public boolean refresh() {
			boolean refreshed = false;
			// Reloads only when flagged. mCurPoemIndex is kept, so it may now point at a different
			// bookmark.
			if (mbRequiresRefresh){
				mBookmarkIds = mDataMgr.getAllBookmarkedPoems();
				mbRequiresRefresh = false;
				refreshed = true;
			}
    		return refreshed;
		}
	};

	/**
	 * The user rates modes.
	 */
	public enum UserRate {
		/**
		 * No mode (normal).
		 */
		NORMAL,
		/**
		 * Like mode (user like poem)
		 */
		LIKE,
		/**
		 * user likes the poem after having disliked it
		 */
		LIKE_FROM_DISLIKE,
		/**
		 * user dislike the poem
		 */
		DISLIKE,
		/**
		 * user dislikes the poem after having liked it
		 */
		DISLIKE_FROM_LIKE
	}

	public enum BrowseType {
		/**
		 * No browsing type.
		 */
		NON, 
		CATEGROY,
		AUTHOR,
		/**
		 * Browsing the headers of the bookmarked poems. The bookmark head
		 * browser is marked for refresh via {@link BrowserManager#refresh()}.
		 */
		BOOKMARK,
		SEARCH, 
		/**
		 * Selects the BrowseType to be for the {@link DailyBrowser} when we
		 * want to get new poem for the Poem of the day Widget as well as 
		 * get the next poem by/for it.
		 * 
		 * @see DailyBrowser#getNextPoem() for the poem of the day Widget. 
		 */
		WIDGET_POEM,
		/**
		 * Selects the BrowseType to be for the {@link BookmarkBrowser}, that is
		 * we want the next (or previous) available bookmark poem for the
		 * Bookmark Widget.
		 * 
		 * @see BookmarkBrowser#getNextPoem() & @see
		 *      BookmarkBrowser#getPreviousPoem() for the bookmark
		 *      Widget.
		 */
		WIDGET_BOOKMARK}

	private static BrowserManager mBrowserMgr;
	// constructor data
	private Context mContext;

	private Database mDataMgr;

	private BrowseType mCurBrowseType;
	private UserSettings mSettings;
	private long[] mCategoryIds;

	// Poets related fields
	private long[] mPoetIds;

	private int mCurCategoryIndex;
	private int mCurPoetIndex;

	private HeadBrowser mCategoryHeadsBrowser;
	private HeadBrowser mAuthorHeadsBrowser;
	private HeadBrowser mBookmarkHeadsBrowser;
	private HeadBrowser mSearchHeadsBrowser;

	private DailyBrowser mDailyBrowser;
	private BookmarkBrowser mBookmarkBrowser;
	private SmartManager mSmartMgr;
	
	private BrowserManager(Context context) {
		mContext = context;
		mDataMgr = new Database(context);
		mCurBrowseType = BrowseType.NON;
		mSettings = UserSettings.getInstance(mContext);
		mCurCategoryIndex = -1;
		mCurPoetIndex = -1;
	}

	/**
	 * The first context passed is kept for the life of the instance; later ones are ignored.
	 */
	public static BrowserManager getInstance(Context context) {
		if (mBrowserMgr == null) {
			mBrowserMgr = new BrowserManager(context);
		}
		return mBrowserMgr;
	}
	
	/**
	 * Marks the bookmark and search head browsers as requiring refresh,
	 * so their poems are recollected on the next request.
	 */
	public void refresh() {
		// Only the bookmark and search head browsers are flagged. The author and category head
		// browsers and the widget browsers are not.
		if (mBookmarkHeadsBrowser != null) {
			mBookmarkHeadsBrowser.setRequiresRefresh(true);
		}
		if (mSearchHeadsBrowser != null) {
			mSearchHeadsBrowser.setRequiresRefresh(true);
		}
	}

	public List<BaseInfo> getNextCategories() {
		mCategoryIds = getCategoryIds();
		ArrayList<BaseInfo> infos = null;
		BaseInfo categoryInfo;
		String sCategoryName;
		int nStartIndex, nMaxIndex;
		if (mCategoryIds != null) {
			// Example with 23 ids: pages start at 0, 10 and 20, and the last one ends at 23. Once
			// the start reaches the length, null is returned.
			nStartIndex = mCurCategoryIndex + 1;
			if (nStartIndex < mCategoryIds.length) {

				nMaxIndex = nStartIndex + MAX_ITEMS_PER_PAGE;
				if (nMaxIndex >= mCategoryIds.length) {
					nMaxIndex = mCategoryIds.length;
				}

				infos = new ArrayList<BaseInfo>(MAX_ITEMS_PER_PAGE);
				for (int i = nStartIndex; i < nMaxIndex; i++) {
					sCategoryName = mDataMgr.getCategoryById(mCategoryIds[i]);
					
					// Categories without a name are skipped.
					if (sCategoryName == null) {
						continue;
					}
					
					categoryInfo = new CategoryInfo(mCategoryIds[i], sCategoryName);
					infos.add(categoryInfo);
				}

				mCurCategoryIndex = nMaxIndex - 1;
			}
		}

		return infos;
	}

	public List<BaseInfo> getAllCategories(boolean isFiltered) {
		ArrayList<BaseInfo> infos = null;
		long[] categoriesIds;
		if (isFiltered) {
			categoriesIds = getAcceptedCategoryIds();
		} else {
			categoriesIds = getCategoryIds();
		}

		BaseInfo categoryInfo;
		String sCategoryName;
		if (categoriesIds != null) {
			infos = new ArrayList<BaseInfo>(MAX_ITEMS_PER_PAGE);
			for (int i = 0; i < categoriesIds.length; i++) {
				sCategoryName = mDataMgr.getCategoryById(categoriesIds[i]);
				
				if (sCategoryName == null) {
					continue;
				}
				
				categoryInfo = new CategoryInfo(categoriesIds[i], sCategoryName);
				infos.add(categoryInfo);
			}
		}
		return infos;
	}

	public long[] getCategoryIds() {
		// Loaded once and cached until clear().
		if (mCategoryIds == null) {
			mCategoryIds = mDataMgr.getBrowesCategories();
		}
		return mCategoryIds;
	}

	public long[] getAcceptedCategoryIds() {
		long[] nAllIds;
		long[] acceptedIds = null;
		nAllIds = getCategoryIds();
		ArrayList<Long> acceptedIdsSet = new ArrayList<Long>(nAllIds.length);
		// The setting is a ';'-separated list of category ids; entries left empty keep 0 in
		// nRemovedIds.
		String[] sRemovedIds = mSettings.getAvoidedCategories().trim().split(";");
		long[] nRemovedIds = new long[sRemovedIds.length];
		try {
			for (int i = 0; i < sRemovedIds.length; i++) {
				if (!TextUtils.isEmpty(sRemovedIds[i])) {
					nRemovedIds[i] = Long.parseLong(sRemovedIds[i]);
				}
			}
			for (long nId : nAllIds) {
				acceptedIdsSet.add(nId);
			}
			for (long nRId : nRemovedIds) {
				// nRId is boxed to Long, so this calls remove(Object) and drops the matching id;
				// with an int argument it would remove by position instead.
				acceptedIdsSet.remove(nRId);
			}
		} catch (UnsupportedOperationException e) {
			return acceptedIds;
		} catch (ClassCastException e) {
			return acceptedIds;
		} catch (IllegalArgumentException e) {
			return acceptedIds;
		}
		Long[] nAcceptedIds = new Long[acceptedIdsSet.size()];
		acceptedIdsSet.toArray(nAcceptedIds);
		acceptedIds = new long[nAcceptedIds.length];
		for (int i = 0; i < nAcceptedIds.length; i++) {
			acceptedIds[i] = nAcceptedIds[i];
		}

		return acceptedIds;
	}

	public List<BaseInfo> getNextPoets() {
		ArrayList<BaseInfo> infos = null;
		int nStartIndex, nMaxIndex;
		BaseInfo poetInfo;

		if (mPoetIds == null) {
			mPoetIds = mDataMgr.getAllAuthors();
		}
		if (mPoetIds != null) {
			nStartIndex = mCurPoetIndex + 1;

			if (nStartIndex < mPoetIds.length) {
				nMaxIndex = nStartIndex + MAX_ITEMS_PER_PAGE;
				if (nMaxIndex >= mPoetIds.length) {
					nMaxIndex = mPoetIds.length;
				}
				infos = new ArrayList<BaseInfo>(MAX_ITEMS_PER_PAGE);
				for (int i = nStartIndex; i < nMaxIndex; i++) {
					// Authors for which PoetInfo.getInstance gives null are skipped.
					poetInfo = PoetInfo.getInstance(mDataMgr.getAuthorById(mPoetIds[i]));
					if (poetInfo != null){
						infos.add(poetInfo);
					}
				}

				mCurPoetIndex = nMaxIndex - 1;
			}
		}

		return infos;
	}

	public BaseInfo getPoetByPos(int pos) {
		BaseInfo poetInfo = null;
		// pos indexes the full author id list, which clear() drops.
		if (mPoetIds == null) {
			mPoetIds = mDataMgr.getAllAuthors();
		}
		poetInfo = PoetInfo.getInstance(mDataMgr.getAuthorById(mPoetIds[pos]));
		
		return poetInfo;
	}

	public List<PoemHeaderInfo> getNextPoemHeads(BrowseType browseType, long nId) {
		boolean isBrowseTypeChanged = false;
		long[] nIds;
		List<PoemHeaderInfo> poemsHeaders = null;

		if (mCurBrowseType != browseType) {
			isBrowseTypeChanged = true;
		}
		if (isBrowseTypeChanged) {
			mCurBrowseType = browseType;
		}
		switch (mCurBrowseType) {
		case AUTHOR:
			// A different author id drops the browser, so paging restarts at the first page; the
			// same id keeps paging from where it stopped.
			if (mAuthorHeadsBrowser == null || mAuthorHeadsBrowser.getTypeId() != nId
					|| (!isBrowseTypeChanged && mAuthorHeadsBrowser.getTypeId() != nId)) {
				mAuthorHeadsBrowser = null;
			}

			// A refresh keeps the browser's index and only swaps the ids, so paging continues at
			// the same position.
			if (mAuthorHeadsBrowser == null || mAuthorHeadsBrowser.isRequiresRefresh()) {
				nIds = mDataMgr.getAllPoemsByAuthor(nId);
				if (mAuthorHeadsBrowser == null) {
					mAuthorHeadsBrowser = new HeadBrowser(BrowseType.AUTHOR, nId, nIds);
				} else {
					mAuthorHeadsBrowser.setIds(nIds);
					mAuthorHeadsBrowser.setRequiresRefresh(false);
				}
			}

			poemsHeaders = mAuthorHeadsBrowser.getNextPoemHeads();
			break;

		case CATEGROY:
			if (mCategoryHeadsBrowser == null || mCategoryHeadsBrowser.getTypeId() != nId
					|| (!isBrowseTypeChanged && mCategoryHeadsBrowser.getTypeId() != nId)) {
				mCategoryHeadsBrowser = null;
			}

			if (mCategoryHeadsBrowser == null || mCategoryHeadsBrowser.isRequiresRefresh()) {
				nIds = mDataMgr.getAllPoemByCatgory(nId);
				if (mCategoryHeadsBrowser == null) {
					mCategoryHeadsBrowser = new HeadBrowser(BrowseType.CATEGROY, nId, nIds);
				} else {
					mCategoryHeadsBrowser.setIds(nIds);
					mCategoryHeadsBrowser.setRequiresRefresh(false);
				}
			}

			poemsHeaders = mCategoryHeadsBrowser.getNextPoemHeads();
			break;

		case BOOKMARK:
			// get the poems ids.
			if (mBookmarkHeadsBrowser == null || mBookmarkHeadsBrowser.isRequiresRefresh()) {
				nIds = mDataMgr.getAllBookmarkedPoems();
				mBookmarkHeadsBrowser = new HeadBrowser(BrowseType.BOOKMARK, -1, nIds);
			}
			// Bookmarks are always returned as one full list, and a refresh builds a new browser.
			poemsHeaders = mBookmarkHeadsBrowser.getAllPoemHeads();
			break;
		}
		// SEARCH, NON and the widget types match no case and return null.
		return poemsHeaders;
	}


	/**
	 * This method is the same as {@link BrowserManager#getWidgetPoem(BrowseType, boolean, boolean)}
	 * but with the last flag as false.
	 */
	public PoemInfo getWidgetPoem(BrowseType browseType, boolean increament) {
		return getWidgetPoem(browseType, increament, false);
	}

	/**
	 * Gathers the next, previous or smart quote for a Widget according to the
	 * 'increament' flag. If the increament is true then the next poem is
	 * returned, if not then the previous poem. The widget browser is created
	 * if required.
	 * 
	 * @param browseType
	 *            The {@link WidgetPoemBrowser} must be either of
	 *            {@link BrowseType#WIDGET_POEM} (for the Daily Poem Widget) or
	 *            {@link BrowseType#WIDGET_BOOKMARK} ( for the Bookmarked Widget)
	 * @param increament
	 *            next poem if true, previous poem if not.
	 * @param bAutoNavigate
	 *            if true and the next poem of the Daily Poem Widget is
	 *            requested, a smart poem is selected.
	 * @return A {@link PoemInfo} object that carries the desired poem.
	 * <p>If the BrowseType is not one of the {@link BrowseType#WIDGET_POEM} 
	 * & {@link BrowseType#WIDGET_BOOKMARK} the method will return null </p>
	 */
	public PoemInfo getWidgetPoem(BrowseType browseType, boolean increament, boolean bAutoNavigate) {
		PoemInfo poemInfo = null;
		// Creates the widget browser on first use; types other than the two widget types give
		// null.
		WidgetPoemBrowser browser = getWidgetBrowser(browseType, true);
		if (browser == null){
			return null;
		}
		else if (bAutoNavigate && browser instanceof DailyBrowser && increament){
			// select a new smart quote
			poemInfo = ((DailyBrowser)browser).getSmartPoem();
		}
		else if (increament) {
			// next poem
			poemInfo = browser.getNextPoem();
		}
		else {
			// previous poem
			poemInfo = browser.getPreviousPoem();
		}
		return poemInfo;
	}

	/**
	 * This function returns the {@link WidgetPoemBrowser} according to the 
	 * {@link BrowseType} used when we want to get a poem for the Widget. Only
	 * {@link BrowseType#WIDGET_POEM} or {@link BrowseType#WIDGET_BOOKMARK} 
	 * could used here (for the Poem/Smart quote and the Bookmark).
	 * @param browseType The type by which the browser identified.
	 * @param bCreateIfRequired whether to create the browser if it doesn't exist yet.
	 * @return the {@link WidgetPoemBrowser} that corresponding to the 
	 * {@code browseType}. This could be either the DailyBrowser if 
	 * the given {@code browseType} is equals to {@link BrowseType#WIDGET_POEM} or
	 * the BookmarkBrowser if the {@code browseType} is 
	 * identical to {@link BrowseType#WIDGET_BOOKMARK}. But for none of them 
	 * including {@link BrowseType#NON}
	 * this method would return null;
	 * @see #hasNextBookmark()
	 */
	public WidgetPoemBrowser getWidgetBrowser(BrowseType browseType, boolean bCreateIfRequired){
		WidgetPoemBrowser browser = null;
		switch (browseType) {
		case WIDGET_BOOKMARK:
			// With false, a browser not yet created gives null.
			if (bCreateIfRequired) {
				if (mBookmarkBrowser == null) {
					mBookmarkBrowser = new BookmarkBrowser(mContext);
				}
			}
			browser = mBookmarkBrowser;
			break;

		case WIDGET_POEM:
			if (bCreateIfRequired) {
				if (mDailyBrowser == null) {
					mDailyBrowser = new DailyBrowser(mContext);
				}
			}
			browser = mDailyBrowser;
			break;
		default:
			break;
		}
		return browser;
	}
	/**
	 * Used to get a whole new poem by its group id.
	 * 
	 * @param nGroupId
	 *            The group id.
	 * @return the poem information.
	 */
	public PoemInfo getPoem(long nGroupId) {

		PoemInfo poemInfo = null;
		Cursor cursor = mDataMgr.getPoemByID(nGroupId);

		if (cursor != null && cursor.getCount() > 0) {
			poemInfo = new PoemInfo(cursor, mSettings.isDiacriticsVisible());
		}
		return poemInfo;
	}
	

	public boolean setBookmarkState(PoemInfo poemInfo) {
		boolean isSuccess = false;
		if (poemInfo != null) {
			boolean isOldBookmark = poemInfo.isBookmark();
			// The current bookmark state is passed, and on success the poem's flag is flipped to
			// match.
			isSuccess = mDataMgr.setBookmark(poemInfo.getGroupId(), isOldBookmark);
			if (isSuccess) {
				poemInfo.getPoemDataInfo().setBookmark(!isOldBookmark);
				
				// the bookmark state has been toggled
				this.refresh();
			}
		}
		return isSuccess;
	}

	public boolean setUserRate(PoemInfo poemInfo, UserRate userRate) {
		boolean isSuccess = false;
		int nNewRate = -1;
		int oldUserRate = 0;
		int oldBuffRate = 0;
		int positive = 1;
		// The poem's user rate is set to 1 or -1 below, so a poem already liked has a rate equal
		// to LIKE's ordinal and a repeated like changes nothing.
		if (poemInfo != null && poemInfo.getUserRate() != userRate.ordinal()) {
			oldUserRate = poemInfo.getUserRate();
			oldBuffRate = poemInfo.getPoemDataInfo().getBufferedRate();
			
			// The value picked in these two blocks survives only where no branch of the
			// buffered-rate block below assigns nNewRate.
			if (userRate == UserRate.LIKE) {
				if (oldUserRate > UserRate.LIKE_FROM_DISLIKE.ordinal() || 
						oldUserRate <= UserRate.NORMAL.ordinal()) {					
					// The ordinals (NORMAL 0, LIKE 1, LIKE_FROM_DISLIKE 2, DISLIKE 3,
					// DISLIKE_FROM_LIKE 4) are what Database#setRate receives as the buffered
					// rate, so reordering the enum changes the values passed there.
					nNewRate = UserRate.LIKE.ordinal();			
					if (oldUserRate >= UserRate.DISLIKE.ordinal()) {
						nNewRate = UserRate.LIKE_FROM_DISLIKE.ordinal();
					}
				}
			}
			
			if (userRate == UserRate.DISLIKE) {
				if (oldUserRate < UserRate.DISLIKE.ordinal() || 
						oldUserRate <= UserRate.NORMAL.ordinal()) {
					nNewRate = UserRate.DISLIKE.ordinal();	
					if (oldUserRate <= UserRate.LIKE_FROM_DISLIKE.ordinal()) {
						nNewRate = UserRate.DISLIKE_FROM_LIKE.ordinal();
					}	
				}
			}

			// the new buffered rate depends on the old user rate and buffered rate
			if (oldUserRate == UserRate.NORMAL.ordinal() && oldBuffRate == UserRate.NORMAL.ordinal()) {
				if (userRate == UserRate.LIKE) {
					nNewRate = UserRate.LIKE.ordinal();
				} else if (userRate == UserRate.DISLIKE) {
					nNewRate = UserRate.DISLIKE.ordinal();
				}
			}
			else if (oldUserRate == UserRate.LIKE.ordinal() && oldBuffRate == UserRate.NORMAL.ordinal()) {
				nNewRate = UserRate.DISLIKE_FROM_LIKE.ordinal();
			}
			else if (oldUserRate == -1 && oldBuffRate == UserRate.NORMAL.ordinal()) {
				nNewRate = UserRate.LIKE_FROM_DISLIKE.ordinal();
			}
			else {
				if (oldBuffRate ==  UserRate.DISLIKE_FROM_LIKE.ordinal() || 
						oldBuffRate ==  UserRate.LIKE_FROM_DISLIKE.ordinal()) {
					nNewRate = UserRate.NORMAL.ordinal();	
				}
				else if (oldBuffRate == UserRate.LIKE.ordinal()) {
					nNewRate = UserRate.DISLIKE.ordinal();
				}
				else if (oldBuffRate == UserRate.DISLIKE.ordinal()) {
					nNewRate = UserRate.LIKE.ordinal();
				}
			}

			// Example: a liked poem (user rate 1, buffered rate 0) that is disliked gets buffer 4,
			// positive -1 and user rate -1. Liking it again reaches the last branch above and
			// resets the buffer to 0. An nNewRate still at -1 means nothing is written and false
			// is returned.
			if (nNewRate != -1) {
				// LIKE and LIKE_FROM_DISLIKE count as positive (1) and every later ordinal as
				// negative (-1). The database call and the poem's user rate both use this sign.
				positive = userRate.ordinal() <= UserRate.LIKE_FROM_DISLIKE.ordinal() ? 1 : -1;
				isSuccess = mDataMgr.setRate(poemInfo.getGroupId(), nNewRate, positive);
				if (isSuccess) {
					poemInfo.getPoemDataInfo().setUserRate(userRate.ordinal() <= 
							UserRate.LIKE_FROM_DISLIKE.ordinal() ? 1 : -1);
					poemInfo.getPoemDataInfo().setBufferedRate(nNewRate);
					refresh();
				}
			}
		}
		
		return isSuccess;
	}

	public List<PoemHeaderInfo> getNextSearchHits(String sWord) {

		long[] nSearchIds;

		// The query reruns when the word differs, starting again at the first page, or a refresh is
		// flagged. Avoided categories are passed to the query, so results are filtered there.
		if (mSearchHeadsBrowser == null || mSearchHeadsBrowser.isRequiresRefresh()
				|| !mSearchHeadsBrowser.getSearchWord().equals(sWord)) {
			nSearchIds = mDataMgr.getSearchResultOf(sWord, mSettings.getAvoidedCategories());
			if (mSearchHeadsBrowser == null || !mSearchHeadsBrowser.getSearchWord().equals(sWord)) {
				mSearchHeadsBrowser = new HeadBrowser(BrowseType.SEARCH, sWord, nSearchIds);
			} else {
				mSearchHeadsBrowser.setIds(nSearchIds);
				mSearchHeadsBrowser.setRequiresRefresh(false);
			}
		}

		List<PoemHeaderInfo> poemsHeaders = mSearchHeadsBrowser.getNextPoemHeads();

		return poemsHeaders;
	}
	
	public void clearSearch() {
		mSearchHeadsBrowser = null;
	}

	public void clear() {
		// Resets all paging state. The widget browsers are dropped and rebuilt on their next
		// request.
		mCurBrowseType = BrowseType.NON;
		mCurCategoryIndex = -1;
		mCurPoetIndex = -1;

		mCategoryIds = null;
		mPoetIds = null;

		mCategoryHeadsBrowser = null;
		mAuthorHeadsBrowser = null;
		mBookmarkHeadsBrowser = null;
		mSearchHeadsBrowser = null;

		mDailyBrowser = null;
		mBookmarkBrowser = null;
	}
	public boolean checkIsAllowed(long groupId){
		boolean checkerror = mDataMgr.checkIsAllowed(groupId); 
		return checkerror;
	}	
	public int getDataBaseVersion(){
		return mDataMgr.getVersion();
	}
	
	public boolean hasPreviousHistory() {
		return mDataMgr.hasPreviousHistory();
	}
	
	public void setHistory(long groupId) {
		 mDataMgr.setHistory((int)groupId);
	}
	
	public boolean hasNextHistory(long groupId) {
		return mDataMgr.hasNextHistory(groupId);
	}
	
	public boolean hasPrevBookmark() {
		
		// False until a bookmark widget browser has been created.
		return mBookmarkBrowser == null ? false : mBookmarkBrowser.hasPreviouse();
	}
	
	public boolean hasNextBookmark() {
		return mBookmarkBrowser == null ? false : mBookmarkBrowser.hasNext();
	}
}
