/*
 * Calls SharedPrefManager's per-subscriber caches and the Screenshot helpers directly, with no
 * screen open, and checks what each one stores and returns.
 */
package com.garlero.zadisp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.garlero.zadisp.helper.Screenshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The helper calls no screen uses yet: per-subscriber caches and Screenshot. */
public class HelperTest extends AppTestBase {

    @Test
    public void perSubscriberCachesKeepOneTextEach() {
        prefs().setFinancialRecord("11", "{\"debt\":1}");
        // A second write for the same id replaces the first.
        prefs().setFinancialRecord("11", "{\"debt\":2}");
        prefs().setLoginRecords("11", "[1,2]");
        prefs().setTickets("12", "[]");
        assertEquals("{\"debt\":2}", prefs().getFinancialRecord("11"));
        // An id never written reads back as "{}". That holds for tickets too, even though tickets
        // are written as an array.
        assertEquals("{}", prefs().getFinancialRecord("12"));
        assertEquals("[1,2]", prefs().getLoginRecords("11"));
        assertEquals("[]", prefs().getTickets("12"));
        assertEquals("{}", prefs().getTickets("11"));
    }

    @Test
    public void subscriberCacheKeepsEntriesBeforeAnIncompleteOneAndRebuildsTheSelected() throws Exception {
        String whole = "{\"id\":\"7\",\"username\":\"u7\",\"phone_no\":\"011\",\"end_date\":\"2027-01-01\",\"pkg_id\":\"1\",\"user_id\":\"70\",\"acct_state\":\"1\"}";
        // Entry 7 is complete, 8 lacks fields and 9 is complete. The list keeps only 7, so the
        // size is 1.
        prefs().setZadUserInfo("{\"7\":" + whole + ",\"8\":{\"id\":\"8\"},\"9\":" + whole.replace("7", "9") + "}");
        assertEquals(1, prefs().getZadUserList().size());
        prefs().setSelectedZadUserId("8");
        // Selecting the incomplete entry gives an empty info map.
        assertTrue(prefs().getZadUserInfo().isEmpty());
        // setUserInfo rebuilds the selected subscriber's map by position. Here "u8" becomes
        // username, the eighth argument "0" becomes acct_state, and the JSON object is kept as its
        // text.
        prefs().setUserInfo("name", "u8", "2027-02-02", "4M", "093", "1", "012", "0", new JSONObject("{\"bandwidthInfo\":{}}"));
        Map info = prefs().getZadUserInfo();
        assertEquals("u8", info.get("username"));
        assertEquals("0", info.get("acct_state"));
        assertEquals("{\"bandwidthInfo\":{}}", info.get("bandwidthInfo"));
    }

    @Test
    public void screenshotStoresAJpegAndAnEmptyFileInTheSentFolder() {
        File sent = Screenshot.getMainDirectoryName(RuntimeEnvironment.getApplication());
        // The sent folder is Zad/sent under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Zad/sent"), sent);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        File jpeg = Screenshot.store(bitmap, "shot.jpg", sent);
        assertTrue(jpeg.length() > 0);
        // Decoding the file back to width 8 shows a real image was written.
        assertEquals(8, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        File empty = Screenshot.storeFile("note.txt", sent);
        assertTrue(empty.exists());
        // storeFile creates the named file and writes nothing to it.
        assertEquals(0, empty.length());
    }
}
