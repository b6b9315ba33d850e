/*
 * Creates empty files at the paths AppPaths gives for two pictures and for one record with its
 * image, and back-dates them with setLastModified. It checks that MediaRepository.scan groups them
 * into two day lists, newest day first. It also checks that deleteItem removes both the record and
 * its image from disk, so a rescan no longer lists the record.
 */
package com.talbemex.hyuvms.manager.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.talbemex.hyuvms.entity.MediaItem;
import com.talbemex.hyuvms.util.AppPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The gallery: captures and records found on disk, grouped by day, newest first; a deleted item is gone from disk. */
@RunWith(RobolectricTestRunner.class)
public class MediaRepositoryTest {
    /**
     * The parent directories are created first so createNewFile does not fail; the modification
     * time set here is what scan sees.
     */
    private static File file(String path, long time) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(time);
        return f;
    }

    @Test
    public void capturesAndRecordsAreGroupedByDayAndDeleted() throws Exception {
        long day1 = 1700000000000L;
        // day2 is 48 hours (172,800,000 ms) after day1, so the files fall on two different dates
        // in any time zone.
        long day2 = day1 + 2 * 24 * 3600 * 1000L;
        file(AppPaths.getPicturePath("cam_1_a"), day1);
        file(AppPaths.getPicturePath("cam_1_b"), day2);
        File record = file(AppPaths.buildDirPath("cam_2_c", true), day2 + 1000);
        File thumb = file(AppPaths.buildImagePath("cam_2_c", true), day2);

        MediaRepository repository = MediaRepository.getInstance();
        repository.scan();
        List<String> dates = repository.getDates();
        assertEquals(2, dates.size());
        List<MediaItem> newest = repository.getItemsByDate(dates.get(0));
        assertEquals(2, newest.size());
        // The newest day holds cam_1_b and the record. The record's entry comes first and is a
        // VIDEO whose path is the image file, not the record file.
        assertEquals(MediaItem.MediaType.VIDEO, newest.get(0).getType());
        assertEquals(thumb.getPath(), newest.get(0).getPath());

        repository.deleteItem(newest.get(0));
        assertFalse(record.exists());
        assertFalse(thumb.exists());
        repository.scan();
        assertEquals(1, repository.getItemsByDate(dates.get(0)).size());
        // After the rescan, that day holds only cam_1_b, and a lookup of the record's name returns
        // null.
        assertNull(repository.findItem(dates.get(0), "cam_2_c.mp4"));
    }
}
