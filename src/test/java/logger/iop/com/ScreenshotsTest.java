/*
 * Covers capturing screenshots from the live reading screen and managing them in the screenshot
 * list and detail screens. Native graphics are used so that saved bitmaps hold real pixels that
 * can be decoded. Captures are made in one of two ways: through the UI on a connected logger
 * (liveScreen), or written straight to storage with SDCardManager.snapShot (capture). Every check
 * on stored data goes through rows(), which queries all screenshot rows with an
 * AbstractDatabaseLoader. Database work and UI updates finish asynchronously, so each wait uses
 * await, which sleeps and advances the simulated clock until its condition holds. Reminder
 * preferences are turned off first wherever a test must go straight to saving or deleting.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import clamp.Logger;
import host.Phone;
import logger.iop.com.activities.GeneralActivity;
import logger.iop.com.activities.RealTimeActivity;
import logger.iop.com.activities.ScreenShotsListActivity;
import logger.iop.com.activities.ScreenshotDetailActivity;
import logger.iop.com.activities.SnapshotCommentActivity;
import logger.iop.com.database.AbstractDatabaseLoader;
import logger.iop.com.database.DatabaseOperation;
import logger.iop.com.database.ResponseReceiver;
import logger.iop.com.models.Screenshot;
import logger.iop.com.utils.SDCardManager;

/**
 * Native graphics mode makes drawn bitmaps keep real pixel values, which the PNG checks below
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotsTest {

    private Home home;

    @Before
    public void setUp() {
        home = new Home();
        // Only Kitchen is in range in these tests; its serial is expected as "12345678" in stored
        // rows.
        new Logger("00:11:22:33:44:01", "Kitchen").putInRange();
    }

    /** Lets the app's background work and its answers run until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Up to 500 rounds, each of 10 ms real sleep plus 10 ms simulated time, so background
        // threads and timed UI work both get to run; the condition is checked once more after the
        // loop, so a timeout fails the test here.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption is turned into an unchecked exception because await is called
                // from lambdas and tests that declare nothing.
                throw new IllegalStateException(e);
            }
            Phone.passTime(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private static List<Screenshot> rows() {
        // A one-element array lets the anonymous receiver hand its list back out.
        final List[] result = new List[1];
        new AbstractDatabaseLoader(RuntimeEnvironment.getApplication(), new ResponseReceiver() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponseReceived(List list) {
                result[0] = list;
            }
        }).doExecute(new DatabaseOperation(AbstractDatabaseLoader.BDD_GET_ALL_SCREENSHOTS));
        // rows() is itself called inside await elsewhere, so each poll starts a new query and
        // waits for its own answer.
        await(() -> result[0] != null);
        // For the all-screenshots query, the answer's first element is the list of rows.
        return (List<Screenshot>) result[0].get(0);
    }

    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Connects Kitchen, opens the live screen and gives it 5 s of simulated time before any
     * capture is taken.
     */
    private ActivityController<RealTimeActivity> liveScreen() {
        home.connect("A0675-Kitchen");
        ActivityController<RealTimeActivity> live = home.open(R.id.main_rtm_button, RealTimeActivity.class);
        Phone.passTime(5000);
        return live;
    }

    @Test
    public void aCaptureOfTheLiveScreenGivesAPngAndARowNamedAfterTheLogger() {
        ActivityController<RealTimeActivity> live = liveScreen();
        // The capture button first shows a dialog; 100 ms lets it appear before its OK is pressed.
        live.get().findViewById(R.id.btn_fourth).performClick();
        Phone.passTime(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> rows().size() == 1);

        Screenshot row = rows().get(0);
        // The row name is passed as the assertion message, so a failure shows the actual name.
        assertTrue(row.getScreenshotName(), row.getScreenshotName().startsWith("CA_Environmental_Loggers_A0675_"));
        assertEquals("12345678", row.getSerialNumber());
        assertEquals("A0675-Kitchen", row.getBluetoothName());
        File png = new File(row.getImagepath());
        // The PNG must be saved straight into the public DCIM folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), png.getParentFile());
        Bitmap picture = BitmapFactory.decodeByteArray(readAll(png), 0, (int) png.length());
        assertTrue(picture.getHeight() > 100);
        // A pixel near the top middle must not be 0 (fully transparent black), showing that the
        // saved image holds real drawn content.
        assertTrue(picture.getPixel(picture.getWidth() / 2, 10) != 0);
    }

    @Test
    public void aCaptureThatCannotBeSavedShowsWhyForAMoment() {
        ActivityController<RealTimeActivity> live = liveScreen();
        // Turning off the reminder lets the click capture at once; unmounting external storage
        // then makes the save fail.
        GeneralActivity.mSharedPreferences.edit().putBoolean(GeneralActivity.SCREENSHOT_REMINDER_KEY, false).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        live.get().findViewById(R.id.btn_fourth).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("External storage is not mounted.", text(popup.getContentView(), R.id.txtPopup));
        assertTrue(popup.isShowing());
        // The popup must still be showing and then be gone after exactly SHORT_DELAY of simulated
        // time.
        Phone.passTime(GeneralActivity.SHORT_DELAY);
        assertFalse(popup.isShowing());
    }

    @Test
    public void aLongPressCaptureStoresItsComment() {
        ActivityController<RealTimeActivity> live = liveScreen();
        GeneralActivity.mSharedPreferences.edit().putBoolean(GeneralActivity.SCREENSHOT_REMINDER_KEY, false).commit();
        // The long press starts another activity, and the test waits for it before driving
        // SnapshotCommentActivity through Home.start.
        live.get().findViewById(R.id.btn_fourth).performLongClick();
        await(() -> shadowOf(live.get()).peekNextStartedActivity() != null);
        ActivityController<SnapshotCommentActivity> comment = Home.start(live.get(), SnapshotCommentActivity.class);

        ((EditText) comment.get().findViewById(R.id.editTextDialogUserInput)).setText("Fan running");
        comment.get().findViewById(R.id.btn_BFifth).performClick();
        // The comment screen must finish before the row is read, so the saved comment is in place.
        await(() -> comment.get().isFinishing());
        assertEquals("Fan running", rows().get(0).getComment());
    }

    /**
     * Builds a screenshot dated daysAgo days before now and appends the comment to its name, so
     * two captures get different names even if generateScreenshot gives both the same one. It then
     * saves a solid 40x30 bitmap through SDCardManager.snapShot.
     */
    private static Screenshot capture(int daysAgo, String comment) {
        Screenshot screenshot = Screenshot.generateScreenshot(comment, "A0675-Kitchen", "12345678");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        screenshot.setDate(date.getTime());
        screenshot.setScreenshotName(screenshot.getScreenshotName() + "_" + comment);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1F4E79);
        Context context = RuntimeEnvironment.getApplication();
        SDCardManager.snapShot(context, screenshot, bitmap);
        return screenshot;
    }

    private ActivityController<ScreenShotsListActivity> openList() {
        ActivityController<ScreenShotsListActivity> list =
                home.open(R.id.main_display_screenshots, ScreenShotsListActivity.class);
        // The list fills asynchronously, so it is only returned once its adapter reports at least
        // one item.
        await(() -> ((RecyclerView) list.get().findViewById(R.id.screenshots_list)).getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Measures and lays out the RecyclerView at 480x2000 pixels before looking up a holder, since
     * view holders exist only for laid-out positions; a position outside that area would give null
     * and this method would throw.
     */
    private static View item(ActivityController<ScreenShotsListActivity> list, int position) {
        RecyclerView recycler = (RecyclerView) list.get().findViewById(R.id.screenshots_list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTwoDaysCapturesUnderTwoHeaders() {
        Screenshot today = capture(0, "today");
        Screenshot yesterday = capture(1, "yesterday");
        await(() -> rows().size() == 2);
        ActivityController<ScreenShotsListActivity> list = openList();

        // Four items: a header for each day followed by its single card.
        assertEquals(4, ((RecyclerView) list.get().findViewById(R.id.screenshots_list)).getAdapter().getItemCount());
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(today.getDate());
        String dayBefore = new java.text.SimpleDateFormat("yyyy-MM-dd").format(yesterday.getDate());
        // Positions 0 and 2 are headers and 1 and 3 are cards; the day order is not assumed, so
        // each header's date is matched to the comment of the card just below it.
        for (int i = 0; i < 2; i++) {
            View header = item(list, 2 * i);
            assertEquals(View.VISIBLE, header.findViewById(R.id.headerNameTxt).getVisibility());
            assertEquals(View.GONE, header.findViewById(R.id.card_view).getVisibility());
            String comment = text(item(list, 2 * i + 1), R.id.txtContent);
            assertEquals(comment.equals("today") ? day : dayBefore, text(header, R.id.headerNameTxt));
        }
        // The footer counts captures only, so it says 2 although the adapter holds 4 items.
        assertEquals("Total snapshots: 2", text(list.get().getWindow().getDecorView(), R.id.txtBottomTitle));
    }

    @Test
    public void deletingACheckedCardRemovesItsRow() {
        capture(0, "first");
        capture(0, "second");
        await(() -> rows().size() == 2);
        ActivityController<ScreenShotsListActivity> list = openList();
        GeneralActivity.mSharedPreferences.edit().putBoolean(GeneralActivity.DELETE_REMINDER_KEY, false).commit();

        // The first press of this button shows the delete check boxes; the second press, after a
        // card is checked, asks to delete.
        list.get().findViewById(R.id.btn_BFifth).performClick();
        // Both cards fall on the same day under one header; position 1 is used if its check box is
        // shown, otherwise position 2.
        View card = item(list, 1).findViewById(R.id.checkDelete).getVisibility() == View.VISIBLE ? item(list, 1) : item(list, 2);
        // Whichever card is not checked is the one expected to remain.
        String kept = text(card, R.id.txtContent).equals("first") ? "second" : "first";
        card.findViewById(R.id.checkDelete).performClick();
        list.get().findViewById(R.id.btn_BFifth).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        await(() -> rows().size() == 1);

        assertEquals(kept, rows().get(0).getComment());
        // After the delete, the adapter is expected to hold one header and one card.
        await(() -> ((RecyclerView) list.get().findViewById(R.id.screenshots_list)).getAdapter().getItemCount() == 2);
        assertEquals(kept, text(item(list, 1), R.id.txtContent));
    }

    @Test
    public void theDetailKeepsTheEditedCommentAndSendsThePng() {
        capture(0, "before");
        await(() -> rows().size() == 1);
        ActivityController<ScreenShotsListActivity> list = openList();
        // Clicking the card starts the detail screen, which Home.start then drives.
        item(list, 1).findViewById(R.id.card_view).performClick();
        ActivityController<ScreenshotDetailActivity> detail = Home.start(list.get(), ScreenshotDetailActivity.class);

        assertTrue(text(detail.get().getWindow().getDecorView(), R.id.txtContent)
                .endsWith("Serial #12345678 - A0675-Kitchen"));
        ((EditText) detail.get().findViewById(R.id.editDescription)).setText("after");
        // No save button is pressed: the edited description alone must reach the database row.
        await(() -> "after".equals(rows().get(0).getComment()));

        detail.get().findViewById(R.id.btn_fourth).performClick();
        // The share button starts a chooser that wraps the mail intent under EXTRA_INTENT.
        Intent chooser = shadowOf(detail.get()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The attachment must be a file URI built from the row's stored image path.
        assertEquals(Uri.parse("file://" + rows().get(0).getImagepath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("after", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(rows().get(0).getImagepath()).isFile());
    }

    @Test
    public void deletingTheLastCaptureFromItsDetailEmptiesTheList() {
        capture(0, "only");
        await(() -> rows().size() == 1);
        ActivityController<ScreenShotsListActivity> list = openList();
        item(list, 1).findViewById(R.id.card_view).performClick();
        // The list is paused and stopped as it would be behind the detail screen, so that resuming
        // it later exercises its return path.
        list.pause().stop();
        ActivityController<ScreenshotDetailActivity> detail = Home.start(list.get(), ScreenshotDetailActivity.class);

        detail.get().findViewById(R.id.btn_BFifth).performClick();
        Phone.passTime(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        await(() -> detail.get().isFinishing());
        detail.pause().stop().destroy();
        // Restarting and resuming the list after the detail closes is what must bring it to zero
        // items.
        list.restart().start().resume();

        RecyclerView recycler = (RecyclerView) list.get().findViewById(R.id.screenshots_list);
        await(() -> recycler.getAdapter().getItemCount() == 0);
        assertEquals("Total snapshots: 0", text(list.get().getWindow().getDecorView(), R.id.txtBottomTitle));
    }
}
