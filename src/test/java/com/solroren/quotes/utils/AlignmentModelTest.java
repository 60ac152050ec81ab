/*
 * Checks how PoemAlignManager measures and stretches verse lines and how AlignmentManager turns
 * them into row layouts or a shareable image. justify() builds a manager from phrase pairs and
 * applies the last method. writtenModel() has an AlignmentManager write those lines into a fresh
 * LinearLayout whose first child starts as a marker, and returns the first child's id, so each
 * test reads which row layout a given parent width got.
 */
package com.solroren.quotes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.quotes.R;
import com.solroren.quotes.textadj.LettersHelper;
import com.solroren.quotes.textadj.PoemAlignManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlignmentModelTest {

	private final Application mApp = RuntimeEnvironment.getApplication();

	private PoemAlignManager justify(String[]... lines) {
		PoemAlignManager pam = new PoemAlignManager(Arrays.asList(lines), mApp, null, -1);
		pam.apply(PoemAlignManager.APPLY_METHOD_LAST);
		return pam;
	}

	/** Id of the row layout the manager writes for a parent of the given width, or of the marker left in place. */
	private int writtenModel(PoemAlignManager pam, int nParentWidth) {
		LinearLayout target = new LinearLayout(mApp);
		// Child 0 reads as the marker's head id when no row is written, and as the row's layout id
		// otherwise.
		TextView marker = new TextView(mApp);
		marker.setId(R.id.head);
		target.addView(marker);
		new AlignmentManager(pam, 10, 50, nParentWidth, mApp).write(target, pam.getNewPoemList());
		return target.getChildAt(0).getId();
	}

	@Test
	public void picksSingleCentreOrRightLeftByTheRoomBetweenPhrases() {
		String[] line = { "وَمَا كُنْتُ أَدْرِي أَنَّ لِلْبُعْدِ لَوْعَةً", "تَزِيدُ عَلَى الأَيَّامِ شَوْقًا" };
		PoemAlignManager pam = justify(line, new String[] { "سَـرَى طَيْفُكُمْ", "فَأَيْقَظَ فِي الصَّدْرِ" });
		int nLeft = pam.getLeftPhraseWidth(), nRight = pam.getRightPhraseWidth(), nTotal = pam.getMaxLineWidth();

		// Here nTotal is the widest line, and a parent more than an integer tenth wider gets
		// linear_model_a. For nTotal 400, width 441 gives model a and 439 gives model b, and model
		// b holds down to one pixel more than the wider phrase.
		assertEquals(R.id.linear_model_a, writtenModel(pam, nTotal + nTotal / 10 + 1));
		assertEquals(R.id.relative_model_b, writtenModel(pam, nTotal + nTotal / 10 - 1));
		assertEquals(R.id.relative_model_b, writtenModel(pam, Math.max(nLeft, nRight) + 1));
		// a phrase as wide as the parent fits no model: the target keeps what it held
		assertEquals(R.id.head, writtenModel(pam, Math.max(nLeft, nRight)));
		// A line whose second phrase is empty takes singleLineModel, even in a parent only 10
		// wide.
		assertEquals(R.id.singleLineModel, writtenModel(justify(new String[] { "الْكَلِمَةُ الطَّيِّبَةُ", "" }), 10));

		// the centre gap grows with the room but stops at half the line width
		LinearLayout target = new LinearLayout(mApp);
		// At three times the line width the room is large, so the gap sits at its cap of nTotal /
		// 2.
		new AlignmentManager(pam, 10, 50, nTotal * 3, mApp).write(target, pam.getNewPoemList());
		assertEquals(nTotal / 2, target.getChildAt(0).findViewById(R.id.midSpace).getLayoutParams().width);
		assertEquals(pam.getNewPoemList().get(1)[1], ((TextView) target.getChildAt(1).findViewById(R.id.phrase2)).getText().toString());
	}

	@Test
	public void theShareImageGoesToTheAppFolderWhenThereIsNoExternalCache() {
		PoemAlignManager pam = justify(new String[] { "سَرَى طَيْفُكُمْ", "فَأَيْقَظَ فِي الصَّدْرِ" });
		Context noExternal = new ContextWrapper(mApp) {
			@Override
			public File getExternalCacheDir() {
				return null;
			}
		};
		// With getExternalCacheDir() null, the image must still be written somewhere readable, so
		// the returned Uri's path has to decode to a bitmap.
		Uri uri = new AlignmentManager(pam, 10, 50, 1000, noExternal).toBitmapUri("الشاعر");
		assertNotNull(BitmapFactory.decodeFile(uri.getPath()));
	}

	@Test
	public void priorityStretchesEveryLetterOfAWordToTheColumnWidth() {
		// two stretchable letters in one word
		PoemAlignManager pam = new PoemAlignManager(Arrays.asList(new String[] { "يستطيع", "صبر" },
				new String[] { "يستطيع الصبر على البعد والهجر", "صبر" }), mApp, null, -1);
		pam.apply(PoemAlignManager.APPLY_METHOD_PRIORITY);
		assertEquals(pam.getLeftPhraseWidth(), pam.getLeftStatments().get(0).getOriginalWidth());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void kashidasAreCountedAtEachManagersOwnTextSize() {
		for (int nSize : new int[] { -1, 60, 16 }) {
			PoemAlignManager pam = new PoemAlignManager(Arrays.asList(new String[] { "سبب", "سببسببسبب سببسبب" },
					new String[] { "سببسببسبب سببسبب", "سبب" }), mApp, null, nSize);
			pam.apply(PoemAlignManager.APPLY_METHOD_PRIORITY);
			// Native graphics mode gives real text widths, so a kashida's width changes with the
			// size. The stretched phrase may differ from the column by at most one kashida at that
			// same size: if a kashida measures 12, widths 300 and 289 pass.
			int nKashida = LettersHelper.getTextWidth(null, String.valueOf(LettersHelper.KASHIDA), mApp, nSize)[0];
			assertEquals(pam.getLeftPhraseWidth(), pam.getLeftStatments().get(0).getOriginalWidth(), nKashida);
		}
	}
}
