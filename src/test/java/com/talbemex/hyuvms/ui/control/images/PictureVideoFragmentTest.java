/*
 * Tests the saved-media page and the viewer against files created on disk. setUp grants the
 * storage permissions and makes two pictures two days apart, plus a recording and its thumbnail
 * image, each with a set modification time. The list groups items by day with the newest first,
 * and edit mode deletes ticked items. The viewer, fed by a repository scan, deletes the shown item
 * and opens the video player.
 */
package com.talbemex.hyuvms.ui.control.images;

import com.talbemex.hyuvms.device.DeviceTests;
import static com.talbemex.hyuvms.device.DeviceTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.manager.media.MediaRepository;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;
import com.talbemex.hyuvms.util.AppPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Saved pictures and videos grouped by day, opened in the viewer, deleted there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class PictureVideoFragmentTest {
    /**
     * A fixed epoch time in milliseconds; DAY2 is 48 h later, so the two always fall on different
     * days in any time zone.
     */
    private static final long DAY1 = 1700000000000L;
    private static final long DAY2 = DAY1 + 2 * 24 * 3600 * 1000L;
    private Application app;
    private File older;
    private File newer;
    private File record;


    /**
     * Creates an empty file with its parent directories and sets its modification time, which
     * decides the day group the file falls in.
     */
    private static File file(String path, long time) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(time);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceTests.bindUpgradeService();
        older = file(AppPaths.getPicturePath("cam_1_a"), DAY1);
        newer = file(AppPaths.getPicturePath("cam_1_b"), DAY2);
        // The recording is 1 s newer than the second picture, which makes it the newest item.
        record = file(AppPaths.buildDirPath("cam_2_c", true), DAY2 + 1000);
        // The recording's thumbnail is not an item of its own: the viewer counts three items.
        file(AppPaths.buildImagePath("cam_2_c", true), DAY2);
    }

    private RootActivity openImages() {
        Intent intent = new Intent(app, RootActivity.class);
        intent.putExtra("switch_to_fragment", MenuType.MENU_IMAGE);
        return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
    }

    @Test
    public void picturesAndVideosAreGroupedByDayAndOpenInTheViewer() throws Exception {
        RootActivity root = openImages();
        final ExpandableListView list = (ExpandableListView) root.findViewById(R.id.images_listview);
        // Two day groups: DAY1 with the older picture, and DAY2 with the newer picture and the
        // recording.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        // a tap on the newest item (outside edit mode) opens the viewer there
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // The child view is built from the adapter directly, not found on screen, and holds that
        // day's grid.
        ImagesGridView grid = (ImagesGridView) child.findViewById(R.id.images_listview_image_gridview);
        // Position 0 of the newest group is the recording, so the viewer opens at overall index 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent viewer = shadowOf(root).getNextStartedActivity();
        assertEquals(ImagesViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("current_image_index", -1));
    }

    @Test
    public void editModeDeletesTheSelectedItemsFromDisk() throws Exception {
        RootActivity root = openImages();
        final ExpandableListView list = (ExpandableListView) root.findViewById(R.id.images_listview);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // Enters edit mode, where a tap on the grid ticks an item instead of opening the viewer.
        root.findViewById(R.id.image_right_button).performClick();

        // the oldest day's only picture is ticked, deleted and confirmed
        View child = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        ImagesGridView grid = (ImagesGridView) child.findViewById(R.id.images_listview_image_gridview);
        // Group 1 is the oldest day, whose only item is the older picture.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        root.findViewById(R.id.images_manager_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // Runs the posted delete and list refresh before the disk and the groups are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(older.exists());
        assertTrue(newer.exists() && record.exists());
        // With the older picture gone, its day group disappears and one group is left.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void theViewerDeletesTheShownItemAndPlaysAVideo() throws Exception {
        // The viewer reads the repository, so the scan comes first to load the three files.
        MediaRepository.getInstance().scan();
        Intent intent = new Intent(app, ImagesViewActivity.class);
        // Index 1 is the newer picture, shown as 2 of 3, between the recording at 0 and the older
        // picture at 2.
        intent.putExtra("current_image_index", 1);
        ImagesViewActivity viewer = Robolectric.buildActivity(ImagesViewActivity.class, intent).setup().get();
        TextView title = (TextView) viewer.findViewById(R.id.image_view_title);
        assertEquals("2/3", title.getText().toString());

        viewer.findViewById(R.id.image_view_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        // Two items remain, and position 2 is now the older picture.
        assertEquals("2/2", title.getText().toString());
        assertFalse(newer.exists());
        assertTrue(older.exists());

        // the video is the newest item: its page's play button opens the player with its file
        ImageViewPager pager = (ImageViewPager) viewer.findViewById(R.id.images_viewpager);
        // Jumps to the recording without animation; idling lets the pager lay out its pages.
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        View play = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup p = (ViewGroup) pager.getChildAt(i);
            // Only a video page is taken to have two children, the second being its play button.
            if (p.getChildCount() == 2) {
                play = p.getChildAt(1);
            }
        }
        play.performClick();
        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(LocalPlayActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the recording's path, not its thumbnail's.
        assertEquals(record.getPath(), player.getStringExtra("file_path"));
    }
}
