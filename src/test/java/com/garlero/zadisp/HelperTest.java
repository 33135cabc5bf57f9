package com.garlero.zadisp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.garlero.zadisp.helper.Screenshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The helper calls no screen uses yet: per-subscriber caches and Screenshot. */
public class HelperTest extends AppTestBase {

    @Test
    public void perSubscriberCachesKeepOneTextEach() {
        prefs().setFinancialRecord("11", "{\"debt\":1}");
        prefs().setFinancialRecord("11", "{\"debt\":2}");
        prefs().setLoginRecords("11", "[1,2]");
        prefs().setTickets("12", "[]");
        assertEquals("{\"debt\":2}", prefs().getFinancialRecord("11"));
        assertEquals("{}", prefs().getFinancialRecord("12"));
        assertEquals("[1,2]", prefs().getLoginRecords("11"));
        assertEquals("[]", prefs().getTickets("12"));
        assertEquals("{}", prefs().getTickets("11"));
    }

    @Test
    public void screenshotStoresAJpegAndAnEmptyFileInTheSentFolder() {
        File sent = Screenshot.getMainDirectoryName(RuntimeEnvironment.getApplication());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Zad/sent"), sent);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        File jpeg = Screenshot.store(bitmap, "shot.jpg", sent);
        assertTrue(jpeg.length() > 0);
        assertEquals(8, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        File empty = Screenshot.storeFile("note.txt", sent);
        assertTrue(empty.exists());
        assertEquals(0, empty.length());
    }
}
