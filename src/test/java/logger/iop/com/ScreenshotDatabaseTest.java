/*
 * Writes one screenshot row with SDCardManager and reads it back by its image path through an
 * AbstractDatabaseLoader, checking that name, comment, serial number, Bluetooth name and date
 * survive the round trip. The loader answers through a callback, so the test polls until the
 * answer arrives.
 */
package logger.iop.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import logger.iop.com.database.AbstractDatabaseLoader;
import logger.iop.com.database.DatabaseOperation;
import logger.iop.com.database.ResponseReceiver;
import logger.iop.com.models.Screenshot;
import logger.iop.com.utils.SDCardManager;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotDatabaseTest {

    @Test
    public void aScreenshotRowIsWrittenAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Screenshot screenshot = Screenshot.generateScreenshot("first reading", "A0675-Kitchen", "12345678");
        screenshot.setImagepath("/sdcard/DCIM/shot.png");
        SDCardManager.insertScreenShot(context, screenshot);
        // A one-element array lets the anonymous receiver hand its list back to the test method.
        final List[] result = new List[1];
        new AbstractDatabaseLoader(context, new ResponseReceiver() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponseReceived(List list) {
                result[0] = list;
            }
        }).doExecute(new DatabaseOperation(AbstractDatabaseLoader.BDD_GET_SCREENSHOT_WITH_IMAGE_PATH,
                "/sdcard/DCIM/shot.png"));
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so the
        // callback can run; if no answer comes, result[0] stays null and the read below fails.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // For this query the first element of the answer is the matching row itself.
        Screenshot read = (Screenshot) result[0].get(0);
        assertEquals(screenshot.getScreenshotName(), read.getScreenshotName());
        assertEquals("first reading", read.getComment());
        assertEquals("12345678", read.getSerialNumber());
        assertEquals("A0675-Kitchen", read.getBluetoothName());
        assertEquals(screenshot.getDate(), read.getDate());
    }
}
