/*
 * Checks that DefaultData gives matching music data for each position. Positions 3 and 4 map to a
 * raw track, a name and a thumbnail that equals the drawable of the same track, and positions 6
 * and 7 have no track.
 */
package com.telmevia.adas.media.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.telmevia.adas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultDataTest {
    @Test
    public void eachMusicThumbnailShowsTheTrackItsPositionPlays() {
        Context context = RuntimeEnvironment.getApplication();
        List<DefaultDataEntity> music = DefaultData.getMusicSmallPic(context);
        assertEquals(R.raw.music_rock, DefaultData.getMusicName(3));
        assertEquals("摇滚", music.get(3).getName());
        // sameAs compares the size, configuration and pixels of the two bitmaps.
        assertTrue(music.get(3).getBitmap().sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.music_rock)));
        assertEquals(R.raw.music_light, DefaultData.getMusicName(4));
        assertTrue(music.get(4).getBitmap().sameAs(BitmapFactory.decodeResource(context.getResources(), R.drawable.music_light)));
    }

    @Test
    public void musicItemsWithoutATrackGiveMinusOne() {
        // Positions 6 and 7 have no track, and getMusicName gives -1 for them.
        assertEquals(-1, DefaultData.getMusicName(6));
        assertEquals(-1, DefaultData.getMusicName(7));
    }
}
