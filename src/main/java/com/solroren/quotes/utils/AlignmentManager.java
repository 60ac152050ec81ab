package com.solroren.quotes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.textadj.LettersHelper;
import com.solroren.quotes.textadj.PoemAlignManager;
import com.solroren.quotes.textadj.Statement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses one of three row layouts for the poem lines (single, right-left, center) and renders
 * them into a LinearLayout, into widget RemoteViews, or into a shared PNG image.
 */
public class AlignmentManager {
	public static final int MODEL_CENTER = R.layout.align_model_a;
	public static final int MODEL_CENTER_WIDGET = R.layout.align_model_a_widget;

	/**
	 * Replaced from a resource by every constructor call, so all instances share the last value
	 * read.
	 */
	private static int MAX_POEMS_PER_WIDGET = 4;

	public static final int MODEL_RIGHT_LEFT = R.layout.align_model_b;
	public static final int MODEL_RIGHT_LEFT_WIDGET = R.layout.align_model_b_widget;

	public static final int MODEL_SINGLE = R.layout.single_line_model;
	public static final int MODEL_SINGLE_WIDGET = R.layout.single_line_model_widget;

	public static final int MODEL_NOT_FIT = -1;

	private PoemAlignManager alignManager;
	private int totalSentenceWidth; // maximum sentence length
	private float availableMidSpace;
	int minPercentage, maxPercentage;
	/** The min mid space is: total sentence width * (minPercentage / 100) */
	private float minMidSpace;
	/** The max mid space is: total sentence width * (maxPercentage / 100) */
	private float maxMidSpace;
	private int parentWidth; // usually it's the screen width

	private Context mContext;

	public AlignmentManager(PoemAlignManager alignManager, int minMidWidth,
			int maxMidWidth, int parentWidth, Context context) {
		this.alignManager = alignManager;
		if (!this.alignManager.isSingleModel()) {
			// find max length statement
			this.totalSentenceWidth = this.alignManager.getMaxLineWidth();
			// find the available space between right and left lines.
			this.availableMidSpace = parentWidth - this.totalSentenceWidth;
		}

		this.minPercentage = minMidWidth;
		this.maxPercentage = maxMidWidth;
		this.minMidSpace = this.totalSentenceWidth * (minMidWidth / (float) 100);
		this.maxMidSpace = this.totalSentenceWidth * (maxMidWidth / (float) 100);
		this.parentWidth = parentWidth;
		this.mContext = context;

		MAX_POEMS_PER_WIDGET = mContext.getResources().getInteger(
				R.integer.maxPoemInWidget);

		Log.d("Quotes", "available mid space: " + availableMidSpace);
		Log.d("Quotes", "min mid space: " + minMidSpace);
		Log.d("Quotes", "max mid space: " + maxMidSpace);
		Log.d("Quotes", "total poem width: " + totalSentenceWidth);
		Log.d("Quotes", "parent available width: " + this.parentWidth);
	}

	/**
	 * 
	 * @return either MODEL_NOT_FIT, MODEL_SINGLE, MODEL_RIGHT_LEFT, or
	 *         MODEL_CENTER
	 */
	private int getBestMatchModel() {
		int model = MODEL_NOT_FIT;

		if (alignManager.isSingleModel()) {
			model = MODEL_SINGLE;
		} else if (alignManager.getLeftPhraseWidth() < parentWidth
				&& alignManager.getRightPhraseWidth() < parentWidth) {
			if (availableMidSpace < minMidSpace) {
				model = MODEL_RIGHT_LEFT;
			} else
				model = MODEL_CENTER;
		} else {
			Log.w("Quotes",
					"Error: poem left width: "
							+ alignManager.getLeftPhraseWidth());
			Log.w("Quotes",
					"Error: poem right width: "
							+ alignManager.getRightPhraseWidth());
			Log.w("Quotes",
					"MODEL_NOT_FIT Error: poem width is too large to fit in screen");
		}

		return model;
	}

	/**
	 * write single layouts
	 * @param target linear layout to write to
	 * @param textToWrite text phrase to write
	 */
	private void writeSingleModel(LinearLayout target,
			List<String[]> textToWrite) {
		TextView tv1;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		target.removeAllViews();

		for (int i = 0; i < textToWrite.size(); i++) {
			String[] str = textToWrite.get(i);

			View result = inflater.inflate(R.layout.single_line_model, null);

			tv1 = (TextView) result.findViewById(R.id.phrase1);
			tv1.setText(str[0]);

			target.addView(result);
		}
	}

	/**
	 * write layouts of model a
	 * @param target linear layout to write to
	 * @param textToWrite list of text phrases to write to layout, [0] for right phrase, [1] for left phrase 
	 */
	private void writeModelCenter(LinearLayout target,
			List<String[]> textToWrite) {
		ImageView midSpace;
		TextView tv1;
		TextView tv2;

		// Caps the gap at maxMidSpace but never raises it to minMidSpace. Example: 400 available
		// with a 320 maximum gives 320; 200 stays 200.
		float newMidSpace = availableMidSpace;
		if (availableMidSpace > maxMidSpace) {
			newMidSpace = maxMidSpace;
		}
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		target.removeAllViews();

		for (int i = 0; i < textToWrite.size(); i++) {
			String[] str = textToWrite.get(i);

			View result = inflater.inflate(R.layout.align_model_a, null);
			midSpace = (ImageView) result.findViewById(R.id.midSpace);
			// The height of 1 keeps the spacer a pure horizontal gap. Its width is truncated to
			// whole pixels.
			midSpace.setLayoutParams(new LinearLayout.LayoutParams(
					(int) newMidSpace, 1));
			tv1 = (TextView) result.findViewById(R.id.phrase1);
			tv2 = (TextView) result.findViewById(R.id.phrase2);
			// Each row needs both elements: [0] goes to phrase1 and [1] to phrase2.
			tv1.setText(str[0]);
			tv2.setText(str[1]);

			target.addView(result);
		}

	}

	/**
	 * write layouts of model b
	 * @param target linear layout to write to
	 * @param textToWrite list of text phrases to write to layout, [0] for right phrase, [1] for left phrase 
	 */
	private void writeModelRightLeft(LinearLayout target,
			List<String[]> textToWrite) {
		TextView tv1;
		TextView tv2;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		target.removeAllViews();
		for (int i = 0; i < textToWrite.size(); i++) {
			String[] str = textToWrite.get(i);

			View result = inflater.inflate(R.layout.align_model_b, null);
			tv1 = (TextView) result.findViewById(R.id.phrase1);
			tv2 = (TextView) result.findViewById(R.id.phrase2);
			tv1.setText(str[0]);
			tv2.setText(str[1]);

			target.addView(result);
		}

	}

	/**
	 * writes the poem lines into the given layout using the best matching model
	 * @param target
	 * @param textToWrite
	 */
	public void write(LinearLayout target, List<String[]> textToWrite) {
		Log.d("TEST", " Min: " + minMidSpace + " Max: " + maxMidSpace
				+ " Total: " + totalSentenceWidth + " MidSpace: "
				+ availableMidSpace);

		// For MODEL_NOT_FIT no case matches, so the target keeps its previous children untouched.
		int model;
		if (alignManager.isSingleModel())
			model = MODEL_SINGLE;
		else
			model = getBestMatchModel();

		switch (model) {
		case (MODEL_CENTER):
			writeModelCenter(target, textToWrite);
			break;
		case (MODEL_RIGHT_LEFT):
			writeModelRightLeft(target, textToWrite);
			break;
		case (MODEL_SINGLE):
			writeSingleModel(target, textToWrite);
			break;
		}
	}

	/**
	 * refreshes data from a new poem
	 * @param poemAlignManager new PoemAlignManager object with updated contents
	 */
	public void refreshPoem(PoemAlignManager poemAlignManager) {
		// The min and max percentages from the constructor are reused. A single-model poem leaves
		// the previous poem's widths and gap bounds in place.
		this.alignManager = poemAlignManager;

		if (!this.alignManager.isSingleModel()) {
			// find max length statement
			this.totalSentenceWidth = this.alignManager.getMaxLineWidth();
			// find the available space between right and left lines.
			this.availableMidSpace = parentWidth - this.totalSentenceWidth;

			this.minMidSpace = this.totalSentenceWidth * (minPercentage / (float) 100);
			this.maxMidSpace = this.totalSentenceWidth * (maxPercentage / (float) 100);
		}
	}

	private void writeSingleModelToWidget(int targetLayout,
			List<Bitmap[]> imgPoemsList, RemoteViews parentViews) {
		for (int i = 0; i < imgPoemsList.size(); i++) {
			Bitmap[] imgPoems = imgPoemsList.get(i);

			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.single_line_model_widget);
			remoteViews.setImageViewBitmap(R.id.imgPoemPhrase1, imgPoems[0]);
			remoteViews.setViewVisibility(R.id.imgPoemPhrase1, View.VISIBLE);
			parentViews.addView(targetLayout, remoteViews);
		}
	}

	private void wirteRightLeftModelToWidget(int targetLayout, List<Bitmap[]> imgPoemsList, RemoteViews parentViews) {
		for (int i = 0; i < imgPoemsList.size(); i++) {
			Bitmap[] imgPoems = imgPoemsList.get(i);

			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.align_model_b_widget);
			remoteViews.setImageViewBitmap(R.id.imgPhrase1, imgPoems[0]);
			remoteViews.setImageViewBitmap(R.id.imgPhrase2, imgPoems[1]);
			parentViews.addView(targetLayout, remoteViews);
		}
	}

	private void wirteCenterModelToWidget(int targetLayout, List<Bitmap[]> imgPoemsList, RemoteViews parentViews) {
		float newMidSpace = availableMidSpace;
		if (availableMidSpace > maxMidSpace) {
			newMidSpace = maxMidSpace;
		}

		for (int i = 0; i < imgPoemsList.size(); i++) {
			Bitmap[] imgPoems = imgPoemsList.get(i);

			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.align_model_a_widget);
			remoteViews.setImageViewBitmap(R.id.imgPhrase1, imgPoems[0]);
			remoteViews.setImageViewBitmap(R.id.imgPhrase2, imgPoems[1]);

			// A blank bitmap acts as the widget spacer because RemoteViews cannot set layout
			// params. Its width must be at least 1 pixel or createBitmap throws.
			Bitmap bitmap =
				Bitmap.createBitmap((int) newMidSpace, 10, Bitmap.Config.ARGB_8888);
			remoteViews.setImageViewBitmap(R.id.midSpaceWidget, bitmap);

			parentViews.addView(targetLayout, remoteViews);

		}
	}

	public void write(int targetResId, List<String[]> textToWrite, RemoteViews parentViews) {
		int model = getBestMatchModel();

		// Every poem is rendered before the cap is applied. subList returns a view backed by the
		// full list.
		List<Bitmap[]> bitmaps = toBitmaps();
		if(bitmaps.size() >= MAX_POEMS_PER_WIDGET) {
			bitmaps = bitmaps.subList(0, MAX_POEMS_PER_WIDGET);
		}

		switch (model) {
			case (MODEL_CENTER):
				wirteCenterModelToWidget(targetResId, bitmaps, parentViews);
				break;
			case (MODEL_RIGHT_LEFT):
				wirteRightLeftModelToWidget(targetResId, bitmaps, parentViews);
				break;
			case (MODEL_SINGLE):
				writeSingleModelToWidget(targetResId, bitmaps, parentViews);
				break;
		}
	}

	/**
	 * Create Bitmap images (phrase per image) from the poem lines. Each array
	 * contains the left phrase bitmap and, unless the poem is single lined,
	 * the right phrase bitmap.
	 * 
	 * @return images of phrases of the all poems.
	 */
	private List<Bitmap[]> toBitmaps() {
		// The count comes from the new poem list, but the left and right statement lists are
		// indexed with it, so all three must be the same length.
		int noOfPoems = this.alignManager.getNewPoemList().size();
		List<Bitmap[]> bitmapsList = new ArrayList<Bitmap[]>(noOfPoems);

		Bitmap[] bitmaps;
		for (int i = 0; i < noOfPoems; i++) {
			bitmaps = new Bitmap[2]; // two elements
			bitmaps[0] = createBitmap(this.alignManager.getLeftStatments()
					.get(i));
			// For single-line poems bitmaps[1] stays null. createSharingBitmap uses that null to
			// pick centered layout.
			if (!this.alignManager.isSingleModel()) { // second phrase
				bitmaps[1] = createBitmap(this.alignManager.getRightStatments()
						.get(i));
			}
			bitmapsList.add(bitmaps);
		}
		return bitmapsList;
	}

	/**
	 * Generate bitmap image of one poem line
	 * 
	 * @param sDataItem
	 * @return bitmap of specific line of a poem
	 */
	private Bitmap createBitmap(Statement sDataItem) {
		return createBitmapFromString(mContext, sDataItem.getOriginalWidth(),
				sDataItem.getOriginalHight(), sDataItem.getExtendedStatment(),
				this.alignManager.getTextSize(), this.parentWidth, false);
	}

	/**
	 * Generate bitmap from string
	 * 
	 * @param context
	 * @param txtWidth
	 * @param txtHeight
	 * @param txt
	 * @param txtSizeFromDimenRes
	 *            text size in pixels
	 * @return bimap image
	 */
	public static Bitmap createBitmapFromString(Context context, int txtWidth,
			int txtHeight, String txt, int txtSizeFromDimenRes, int parentWidth, boolean isAuthor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(FontUtils.getPoemtextTypeface());
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(txtSizeFromDimenRes);
		paint.setColor(context.getResources().getColor(android.R.color.black));
		paint.setTextAlign(Paint.Align.RIGHT);

		// Shadow setting:
		int shadowColor = 0xccffffff;
		float radius = 1;
		float dx = 1, dy = 0;
		paint.setShadowLayer(radius, dx, dy, shadowColor);

		// The bitmap is always parentWidth wide. With right alignment the text ends at x =
		// txtWidth + 2, not at the right edge.
		int width = txtWidth + 2, hight = txtHeight;
		Bitmap bitmapPoem = Bitmap.createBitmap(parentWidth, hight,
				Bitmap.Config.ARGB_4444);

		// create a canvas that will be used to draw on bitmapPoem
		Canvas canvas = new Canvas(bitmapPoem);

		// calculate pos_y manually from the font metrics
		float nTop = Math.abs(paint.getFontMetrics().top);
		float nBottom = Math.abs(paint.getFontMetrics().bottom);
		// pos_y and pos_x are used only for author text. Other text is drawn by LettersHelper,
		// which replaces the canvas bitmap.
		float pos_x = width, pos_y = nTop
				- Math.abs((nTop + nBottom - hight)
						* ((nBottom - hight / 2) / (nTop - hight / 2)));
		// draw the Text within the rectangle
		if(isAuthor) {
			canvas.drawText(txt, pos_x, pos_y, paint);
		} else {
			bitmapPoem = LettersHelper.getWidgetBitmap(FontUtils.getPoemtextTypeface(), txt, context);
		}
		return bitmapPoem;
	}

	public boolean checkIsFit() {
		int model = getBestMatchModel();
		return (MODEL_NOT_FIT != model);
	}

	/**
	 * Render the poem statements (that presents in <code>PoemAlignManager</code>)
	 * and the author name into a sharing image saved to a file
	 * 
	 * @return <code>Uri</code> of the saved image, or null if saving failed
	 */
	public Uri toBitmapUri(String sAuthorName) {
		// This permanently switches the shared PoemAlignManager to the widget text size. Later
		// renders through it use that size until it is changed again.
		alignManager.setTextSize((int) mContext.getResources().getDimension(R.dimen.widget_poem_text_size));
		alignManager.recalculateTextWidth();

		Bitmap bitmap = createSharingBitmap(sAuthorName);
		Uri uri = saveImageAsFile(mContext, bitmap, "QuotesShare.png");

		return uri;
	}

	private Bitmap createSharingBitmap(String sAuthorName) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// get data from list
		List<Bitmap[]> imgDataList = this.toBitmaps();
		Bitmap imgAuthor = null;

		float nAuthorGap = mContext.getResources().getDimension(R.dimen.widget_author_top_gap);
		// create author bitmap, if any
		if (!TextUtils.isEmpty(sAuthorName)) {
			List<String[]> sPoetName = new ArrayList<String[]>();
			String[] ss = new String[2]; // we want just one data item now
			ss[0] = sAuthorName;
			sPoetName.add(ss);
			try {
				// A failure to measure the author name leaves imgAuthor null, so the image is
				// produced without an author line.
				int[] authorBoundries = LettersHelper.getTextWidth(FontUtils.getPoemtextTypeface(), sAuthorName, mContext, (int)mContext.getResources().getDimension(R.dimen.widget_author_text_size));
				imgAuthor = createBitmapFromString(mContext, authorBoundries[0], authorBoundries[1],
						sAuthorName, (int)mContext.getResources().getDimension(R.dimen.widget_author_text_size), this.parentWidth, true);
			} catch(IndexOutOfBoundsException e) {
				//do nothing
			}
		}

		// estimate bitmap size
		int nTotalDataHeight = 0, nMaxDataWidth = 0;
		// Only the first bitmap of each row counts toward the maximum width. Both bitmaps add to
		// the total height.
		for (Bitmap[] imgData : imgDataList) {
			nTotalDataHeight += imgData[0].getHeight();
			if (imgData[0].getWidth() > nMaxDataWidth) { // find max text width
				nMaxDataWidth = imgData[0].getWidth();
			}
			if (imgData[1] != null) { // poem 2-lines format
				nTotalDataHeight += imgData[1].getHeight();
			}
		}
		if (imgAuthor != null) {
			try {
				nTotalDataHeight += imgAuthor.getHeight();
				nTotalDataHeight += nAuthorGap;
			} catch(IndexOutOfBoundsException e) {
				//do nothing
			}
		}

		// get background
		Rect padding = new Rect(70, 180, 70, 180);
		boolean isBackroundRescaled = false;
		Bitmap imgBackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_share_poem);
		int nBackgroundWidth = imgBackground.getWidth();
		int nBackgroundHeight = imgBackground.getHeight();
		int nHorizontalPadding = padding.left + padding.right;
		int nVerticalPadding = padding.top + padding.bottom;
		// check text fits inside
		if (nBackgroundWidth < nMaxDataWidth + nHorizontalPadding) {
			nBackgroundWidth = nMaxDataWidth + nHorizontalPadding;
			isBackroundRescaled = true;
		}
		if (nBackgroundHeight < nTotalDataHeight + nVerticalPadding) {
			nBackgroundHeight = nTotalDataHeight + nVerticalPadding;
			isBackroundRescaled = true;
		}
		if (isBackroundRescaled) {
			imgBackground = Bitmap.createScaledBitmap(imgBackground,
					nBackgroundWidth, nBackgroundHeight, true);
		}

		// create bitmap and canvas
		Bitmap bitmap = Bitmap.createBitmap(nBackgroundWidth,
				nBackgroundHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// draw background
		canvas.drawBitmap(imgBackground, 0, 0, paint);

		// draw canvas
		float nX, nY = (nBackgroundHeight - nTotalDataHeight) / 2;
		for (Bitmap[] imgData : imgDataList) {
			if (imgData[1] != null) { // poem 2-lines format
				// The first phrase is right-aligned inside the right padding. The second is drawn
				// one first-phrase height lower at the left padding.
				nX = nBackgroundWidth - (imgData[0].getWidth() + padding.right); // right align
				canvas.drawBitmap(imgData[0], nX, nY, paint);

				nX = padding.left; // left align
				nY += imgData[0].getHeight();
				canvas.drawBitmap(imgData[1], nX, nY, paint);
			} else {
				nX = (nBackgroundWidth - imgData[0].getWidth()) / 2; // center align
				canvas.drawBitmap(imgData[0], nX, nY, paint);
			}
			// Each row advances by its last bitmap's height, on top of the first bitmap's advance
			// inside the two-line branch.
			nY += imgData[imgData[1] != null ? 1 : 0].getHeight();
		}
		if (imgAuthor != null) {
			nX = padding.left; // left align
			// The author line sits nAuthorGap below the last row, matching the gap added to the
			// height estimate.
			nY += nAuthorGap;
			canvas.drawBitmap(imgAuthor, nX, nY, paint);
		}

		return bitmap;
	}

	/**
	 * Helper method for saving image to file.
	 * @param context
	 * @param bitmap
	 * @param sName
	 * @return <code>Uri</code> that represents that file has been saved
	 */
	private static Uri saveImageAsFile(Context context, Bitmap bitmap,
			String sName) {
		File imageFile;
		Uri uri = null;

		File cacheDir;
		File cachePath = context.getExternalCacheDir();
		if (cachePath != null) {
			cacheDir = new File(cachePath, File.separator + sName);
		} else { // fall back to the internal temp directory
			cacheDir = context.getDir(Constants.TEMP_PATH_INTERNAL,
					Context.MODE_PRIVATE);
			cacheDir = new File(cacheDir, File.separator + sName);
			cacheDir.setReadable(true, false);
			cacheDir.setWritable(true, false);
		}

		imageFile = cacheDir;
		FileOutputStream fOutputStream = null;
		try {
			fOutputStream = new FileOutputStream(imageFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return uri;
		} catch (SecurityException e) {
			e.printStackTrace();
			return uri;
		}
		// The quality value of 100 is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
		try {
			fOutputStream.flush();
			fOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fOutputStream.close();
			} catch (IOException e1) {
				// the flush failure is reported above
			}
			return uri;
		}

		uri = Uri.fromFile(imageFile);
		return uri;
	}

}
