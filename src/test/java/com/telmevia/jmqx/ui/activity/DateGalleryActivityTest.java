/*
 * Runs the album's picture list against a fresh temporary card root. One picture file is written
 * into the capture folder, the gallery singleton scans it, and the list screen is driven through
 * selecting the picture and deleting it. The root and the remembered card path are swapped before
 * the run and restored in a finally block, so later tests in the same process get the app's usual
 * folders back. The deletion is then checked four ways: the list adapter, the file on disk, the
 * gallery's cached list, and a fresh screen showing its empty image.
 */
package com.telmevia.jmqx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmevia.adas.media.DeleteFileManager;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.gallery.GalleryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** The album's picture list: a captured picture is listed by day, selected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DateGalleryActivityTest {

    @Test
    public void capturedPictureIsListedSelectedAndDeleted() throws Exception {
        // a card root like a phone's: the gallery reads the date from the path's first '-'
        Path root = new File(AppUtils.APP_EXT_PATH).getParentFile().toPath();
        // The old root is taken before this swap so the finally block can put it back; a new
        // temporary directory per run keeps pictures from earlier runs out of the list.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Drops the remembered card path so the next lookup goes through the root just set; the
        // finally block does the same after restoring it.
        AppUtils.clearExtSDPath();
        try {
            listSelectAndDelete();
        } finally {
            ShadowEnvironment.setExternalStorageDirectory(root); // the app folders other tests use
            AppUtils.clearExtSDPath();
        }
    }

    private static void listSelectAndDelete() throws Exception {
        // The file's content is never read here; only its name and place in the capture folder
        // matter.
        File picture = new File(AppUtils.CAP_PIC_PATH, "860000000000001-20261217101500123.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The scan runs in the background; the loop polls every 20 ms with no limit until it
        // reports done, so a scan that never ends hangs the test.
        GalleryManager.getInstance().scanLocalFile();
        while (GalleryManager.getInstance().isScanningLocalFile()) {
            Thread.sleep(20);
        }
        // Started before the screen is built, so it is running when the dialog later confirms the
        // delete.
        DeleteFileManager.getInstance().start();

        // With type 2 the screen lists the capture folder's pictures, as the two rows checked next
        // bear out.
        DateGalleryActivity gallery = Robolectric.buildActivity(DateGalleryActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        ListView list = (ListView) gallery.findViewById(R.id.photo_list_view);
        assertEquals(2, list.getAdapter().getCount()); // the day's title, then its row of pictures

        // Puts the list into selecting before a picture is tapped; without it the tap would not
        // mark the picture.
        gallery.findViewById(R.id.common_top_layout_right).performClick();
        // Row 1 is the pictures row, since row 0 is the day's title; getView builds it fresh and
        // the tap goes to the first child of its first frame.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        ((ViewGroup) row.findViewById(R.id.fram1)).getChildAt(0).performClick();
        gallery.findViewById(R.id.delete).performClick();
        // Confirming the dialog posts work to the main looper, which idle() runs before the count
        // is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getCount()); // the emptied day goes with its picture
        // The file goes away after the dialog returns, so this waits up to about 2 s (100 × 20 ms)
        // before asserting.
        for (int i = 0; i < 100 && picture.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(picture.exists());
        assertFalse(GalleryManager.getInstance().getCapPics().contains(picture.getPath()));

        // A second screen over the same folder: with no picture left it sets no adapter at all and
        // shows the empty image instead.
        DateGalleryActivity again = Robolectric.buildActivity(DateGalleryActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        assertNull(((ListView) again.findViewById(R.id.photo_list_view)).getAdapter()); // no bare day
        assertEquals(View.VISIBLE, again.findViewById(R.id.date_gallery_empty_iv).getVisibility());
    }
}
