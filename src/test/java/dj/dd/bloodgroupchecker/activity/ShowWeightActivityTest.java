/*
 * Robolectric tests that start ShowWeightActivity through the manifest's launcher intent and check
 * its screen. They cover the result image, the back icon, and sharing a PNG through a chooser.
 * Most tests then follow the back key into the delayed rate dialog and check its labels, icons,
 * buttons and confirm outcomes. The helpers build on one another: launch, then pressBack, then
 * openRateDialog, which idles the main looper so the delayed dialog is shown, then confirmRating.
 * The shared state the tests read and seed is the boolean "SetRateUs" in SharedPrefs.
 */
package dj.dd.bloodgroupchecker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import dj.dd.bloodgroupchecker.R;
import dj.dd.bloodgroupchecker.utils.AppConstants;
import dj.dd.bloodgroupchecker.utils.SharedPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a fresh application, so SetRateUs starts unset unless a test writes
 * it, but it stays set across launches inside one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowWeightActivityTest {

    /** Starts the app as Android does: the manifest's launcher activity. */
    private static ShowWeightActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager answers from the merged manifest; if no launcher activity is
        // declared this is null and the next line throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views exist when this
        // returns; the cast fails if the launcher is another activity.
        return (ShowWeightActivity) Robolectric.buildActivity(type, launcher).setup().get();
    }

    private static void pressBack(Activity activity) {
        // Both halves are needed: Activity only starts tracking the back key on down and calls
        // onBackPressed on the matching up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Dialog openRateDialog(Activity activity) {
        pressBack(activity);
        // The dialog is posted with a delay that the next test pins at exactly 1000 ms, so idling
        // less than a second would leave getLatestDialog null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog confirmRating(Activity activity, int stars) {
        Dialog dialog = openRateDialog(activity);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.findViewById(R.id.confirm).performClick();
        return dialog;
    }

    private static boolean rateUsStored() {
        // The default false makes an unwritten key read the same as a stored "not rated"; the key
        // text must match what the activity writes.
        return SharedPrefs.getBoolean(RuntimeEnvironment.getApplication(), "SetRateUs", false);
    }

    @Test
    public void opensWithLayoutAndPickedResultImage() throws Exception {
        ShowWeightActivity activity = launch();

        assertNotNull(activity.findViewById(R.id.frm_main));
        ImageView result = activity.findViewById(R.id.imgresult);
        // getCreatedFromResId gives the drawable resource the image was loaded from, so it can be
        // compared with the activity's resultImageResId.
        int shown = shadowOf(result.getDrawable()).getCreatedFromResId();
        assertEquals(activity.resultImageResId, shown);
        assertTrue(Arrays.asList(R.drawable.tm1, R.drawable.tm2, R.drawable.tm3, R.drawable.tm4, R.drawable.tm5)
                .contains(shown));
    }

    @Test
    public void backIconFinishes() throws Exception {
        ShowWeightActivity activity = launch();
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareWritesPngAndOpensChooser() throws Exception {
        ShowWeightActivity activity = launch();
        activity.findViewById(R.id.img_share).performClick();

        File file = new File(activity.getExternalCacheDir(), "image.png");
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(header));
        }
        // Every PNG file starts with these four bytes, so this proves a PNG was written to the
        // external cache before the chooser opened.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, header);

        // This pops the first started intent not yet consumed, which here is the chooser wrapping
        // the actual ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // With the current constants this is "Here is my result. Create By : the app team".
        assertEquals(AppConstants.shareText + " Create By : " + AppConstants.creatorName,
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backKeyShowsOneUncancelableRateDialogAfterOneSecond() throws Exception {
        ShowWeightActivity activity = launch();
        pressBack(activity);
        // 999 ms shows nothing and one more millisecond shows the dialog, so the delay is exactly
        // 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ratingBar));
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // The dialog is not cancelable, so its own back press leaves it showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Calling dispatchKeyEvent on the activity directly reaches it even while the dialog has
        // focus. A second back press must neither queue another dialog nor finish the activity.
        pressBack(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ratingBarLabelsAndColours() throws Exception {
        ShowWeightActivity activity = launch();
        Dialog dialog = openRateDialog(activity);
        RatingBar bar = dialog.findViewById(R.id.ratingBar);
        TextView label = dialog.findViewById(R.id.txtRate);
        // Indexed by stars - 1: for example 3 stars gives "It's Ok" in blue, and 1 or 2 stars
        // share dark red.
        String[] texts = {"Hate it.", "Dislike it.", "It's Ok", "Liked it.", "Loved it."};
        int[] colours = {R.color.darkred, R.color.darkred, R.color.blue, R.color.green_notification,
                R.color.green_notification};

        for (int stars = 1; stars <= 5; stars++) {
            bar.setRating(stars);
            assertEquals(View.VISIBLE, label.getVisibility());
            assertEquals(texts[stars - 1], label.getText().toString());
            assertEquals(ContextCompat.getColor(activity, colours[stars - 1]), label.getCurrentTextColor());
        }
        // Zero stars hides the label with INVISIBLE, which keeps its space in the layout.
        bar.setRating(0);
        assertEquals(View.INVISIBLE, label.getVisibility());
    }

    @Test
    public void eachIconHighlightsItselfAndOpensFeedback() throws Exception {
        int[] icons = {R.id.ivLike, R.id.ivDisLike, R.id.ivSmile};
        int[] plain = {R.drawable.like_icon, R.drawable.dislike_icon, R.drawable.happiness_icon};
        int[] green = {R.drawable.like_icon_green, R.drawable.dislike_icon_green, R.drawable.happiness_icon_green};

        for (int tapped = 0; tapped < icons.length; tapped++) {
            // Each tap gets a new activity and dialog, because a tap switches the dialog to the
            // feedback view and the icons are no longer on screen. For example tapped = 1 should
            // leave only the dislike icon green.
            Dialog dialog = openRateDialog(launch());
            dialog.findViewById(icons[tapped]).performClick();

            for (int i = 0; i < icons.length; i++) {
                ImageView icon = dialog.findViewById(icons[i]);
                assertEquals(i == tapped ? green[i] : plain[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            assertEquals(View.GONE, dialog.findViewById(R.id.llRateLike).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.llFeedback).getVisibility());
            assertTrue(dialog.findViewById(R.id.etFeedback).isFocused());
            TextView confirm = dialog.findViewById(R.id.confirm);
            assertEquals(View.VISIBLE, confirm.getVisibility());
            assertEquals("Finish", confirm.getText().toString());
            assertEquals(View.INVISIBLE, dialog.findViewById(R.id.askmelater).getVisibility());
            assertEquals(View.INVISIBLE, dialog.findViewById(R.id.nosorry).getVisibility());
        }
    }

    @Test
    public void askMeLaterAndNoSorryStoreTheirAnswerAndFinish() throws Exception {
        // Order matters because the preference lasts across launches in one test. nosorry stores
        // true, and with SetRateUs true the back key finishes without a dialog, so nosorry must
        // come last.
        int[] buttons = {R.id.askmelater, R.id.nosorry};
        boolean[] stored = {false, true};

        for (int i = 0; i < buttons.length; i++) {
            ShowWeightActivity activity = launch();
            Dialog dialog = openRateDialog(activity);
            dialog.findViewById(buttons[i]).performClick();

            assertEquals(stored[i], rateUsStored());
            assertFalse(dialog.isShowing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void confirmWithoutRatingAsksForOneAndStaysOpen() throws Exception {
        ShowWeightActivity activity = launch();
        // A rating of 0 is refused with a toast and nothing is stored or finished.
        Dialog dialog = confirmRating(activity, 0);

        assertEquals("Please select rating", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(rateUsStored());
    }

    @Test
    public void confirmUpToThreeStarsThanksAndFinishes() throws Exception {
        ShowWeightActivity activity = launch();
        // Three stars or fewer thank the user and finish without starting any activity, unlike 4
        // or 5 stars.
        confirmRating(activity, 3);

        assertEquals("Thanks for Review Us.", ShadowToast.getTextOfLatestToast());
        assertTrue(rateUsStored());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmFiveStarsOpensTheStorePage() throws Exception {
        ShowWeightActivity activity = launch();
        confirmRating(activity, 5);

        assertTrue(rateUsStored());
        assertTrue(activity.isFinishing());
        // Five stars opens the store page for the app's package through a market: URI.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=dj.dd.bloodgroupchecker"), market.getData());
    }

    @Test
    public void confirmFourStarsWithoutAStoreToasts() throws Exception {
        ShowWeightActivity activity = launch();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity can take the intent. There is no store app here, so the 4-star store path ends
        // in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        confirmRating(activity, 4);

        assertTrue(rateUsStored());
        assertTrue(activity.isFinishing());
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAfterRatingFinishesAtOnceWithoutAd() throws Exception {
        // Written before launch so the activity already sees a stored rating when the back key
        // arrives.
        SharedPrefs.setBoolean(RuntimeEnvironment.getApplication(), "SetRateUs", true);
        ShowWeightActivity activity = launch();
        pressBack(activity);

        assertTrue(activity.isFinishing());
        // Idling a full second proves no delayed dialog was queued behind the immediate finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
