/*
 * Shows every media item held by the repository in a swipeable pager, starting at the position
 * passed in the launching intent. Touches on the pager are routed by item type. Videos only get
 * tap detection, which toggles the toolbars. Pictures go through tap, double-tap, scroll and pinch
 * detectors that pan and zoom the current page view, and the pager receives the event only when
 * the image is not wider than the view. A background task ticks every 500 ms between onStart and
 * onStop and hides the toolbars after 10 s without a touch. Sharing resolves a Uri for the current
 * file and opens a chooser, and deleting removes the item from both the list and the repository.
 * Lifecycle callbacks also re-apply the orientation layout and set the application flags that
 * drive the password lock check.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.manager.media.MediaRepository;
import com.talbemex.hyuvms.entity.MediaItem;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;
import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.sdk.SdkTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ImagesViewActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ImagesViewActivity";
    /**
     * Tolerance in pixels for the touch listener's test of whether the mapped image overhangs both
     * sides of the view.
     */
    private static final double MIN_VALUE = 0.1;

    private ImageViewPager viewPager;
    /**
     * Flat list built by loadMediaList; page positions, the title counter and currentIndex all
     * index into it, and deleteCurrent removes from it in place before notifying the adapter it
     * was passed to.
     */
    private List<MediaItem> mediaList;
    private TextView titleText;
    private Button backButton, deleteButton, shareButton;
    private RelativeLayout navigationBar;
    private LinearLayout toolbarLayout, blankLeftLayout, blankRightLayout;
    /**
     * Wall-clock time of the previous share click, read and overwritten by isFastClick.
     */
    private long lastClickTime;

    /**
     * Position of the shown page: taken from the intent extra, replaced in onPageSelected and
     * clamped by deleteCurrent.
     */
    private int currentIndex = 0;
    private ImageViewPagerAdapter adapter;
    /**
     * True from onScaleBegin until 300 ms after onScaleEnd; while set, tap and scroll detection
     * and forwarding to the pager are skipped.
     */
    private boolean isScaling = false;
    /**
     * True only while the pager reports dragging; it blocks both picture detectors so a swipe is
     * not also read as a pan or pinch.
     */
    private boolean isPageScrolling = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector videoGestureDetector;

    /**
     * Wall-clock time of the latest touch dispatched to the activity; autoHideToolbar measures the
     * idle time from it.
     */
    private long lastTouchTime;
    private AutoHideTask autoHideTask;
    private boolean isToolbarHidden = false;
    /**
     * Layout height captured once in bindViews, before any orientation change rewrites the bar's
     * params, so each layout pass can restore the full height or halve it.
     */
    private int navBarHeight;

    private CustomDialog deleteDialog, shareDialog;
    /**
     * Set when a share chooser is launched so the onStop it causes skips the background and lock
     * bookkeeping; cleared by that onStop and by onStart.
     */
    private boolean isSharing = false;
    /**
     * Written by shareCurrent and read by shareMedia, possibly later through the confirmation
     * dialog; the dialog's cancel button clears it.
     */
    private Uri shareUri;

    /**
     * 通过File获取Uri
     */
    public static Uri findImageUri(Context context, File file) {
        // Queries the external images table for a row whose data path equals the file's absolute
        // path. A match becomes a content Uri by appending the row id to the images base Uri, so
        // id 42 gives ".../images/media/42". With no match and an existing file, a row holding the
        // path is inserted and the insert's Uri is returned; otherwise null comes back and
        // shareCurrent shares nothing.
        Uri fileUri = null;
        String path = file.getAbsolutePath();
        // 途径所有图片，对所有图片进行搜索
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            fileUri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (file.exists()) {
                // 如果图片不在手机的共享图片数据库，就先把它插入
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                fileUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed on both the found and the insert paths, after the id has been read.
        if (cursor != null) {
            cursor.close();
        }
        return fileUri;
    }

    /**
     * Passes the path, a 1-based position and the total count to the local player, so index 0 of 5
     * items is sent as 1 and 5. The viewer then finishes, so leaving the player does not come back
     * here.
     */
    private void openLocalPlayer(String videoId, int index) {
        // 打开本地回放
        Bundle bundle = new Bundle();
        bundle.putString("file_path", videoId);
        bundle.putInt("current_index", index + 1);
        bundle.putInt("all_count", mediaList.size());
        Intent intent = new Intent(ImagesViewActivity.this, LocalPlayActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Sets isSharing before launching so the onStop caused by the chooser is recognised. Pictures
     * use the image type and everything else a generic binary type. On API 24 and up read and
     * write grants go with the Uri; below that the intent gets the new-task flag instead.
     */
    private void shareMedia(boolean isVideoOrAnyType) {
        isSharing = true;
        Intent share = new Intent(Intent.ACTION_SEND);
        // 发送图片的类型
        if (!isVideoOrAnyType) {
            share.setType("image/*");
        } else {
            share.setType("application/octet-stream");
        }
        // android 7.0 以上的读写权限限制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(share, ""));
    }

    /**
     * Same path lookup against the general files table, building the Uri from the row id with the
     * Files helper. Unlike the image and video lookups it never inserts a row, so an unindexed
     * file yields null and the share does nothing.
     */
    private static Uri findFileUri(Context context, File file) {
        Uri fileUri = null;
        String path = file.getAbsolutePath();
        // 途径所有文件，对所有文件进行搜索
        String[] proj = {MediaStore.Files.FileColumns._ID};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), proj,
                MediaStore.Files.FileColumns.DATA + "=? ", new String[]{path},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor
                        .getColumnIndex(MediaStore.Files.FileColumns._ID);
                int id = cursor.getInt(idIndex);
                fileUri = MediaStore.Files.getContentUri("external", id);
            }
            cursor.close();
        }
        return fileUri;
    }

    private void bindViews() {
        viewPager = (ImageViewPager) findViewById(R.id.images_viewpager);
        titleText = (TextView) findViewById(R.id.image_view_title);
        backButton = (Button) findViewById(R.id.image_view_back_btn);
        shareButton = (Button) findViewById(R.id.image_view_share_btn);
        deleteButton = (Button) findViewById(R.id.image_view_delete_btn);
        navigationBar = (RelativeLayout) findViewById(R.id.image_navigationbar_layout);
        toolbarLayout = (LinearLayout) findViewById(R.id.image_view_toolbar_layout);
        blankLeftLayout = (LinearLayout) findViewById(R.id.image_view_toolbar_blank_layout_left);
        blankRightLayout = (LinearLayout) findViewById(R.id.image_view_toolbar_blank_layout_right);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
        // Must be read before updateLayoutForOrientation first halves the height in landscape;
        // later calls restore from this value.
        navBarHeight = params.height;
    }

    /**
     * Looks up the video row by path and builds a Uri from the video base plus the id. Unlike
     * findImageUri, the insert is attempted whenever no id was found, including when the cursor is
     * null, without checking that the file exists.
     */
    private static Uri findVideoUri(Context context, File file) {
        Uri fileUri = null;
        String path = file.getAbsolutePath();
        // 途径所有视频，对所有视频进行搜索
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ", new String[]{path},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                fileUri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }

        if (fileUri == null) {
            // 如果视频不在手机的共享视频数据库，就先把它插入
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            fileUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return fileUri;
    }

    /**
     * Needs the adapter, so onCreate runs it after setupContent. Picture and video tap detectors
     * and the scale detector are all fed from touchListener. A media click in the adapter hands
     * the video id and position to openLocalPlayer.
     */
    private void bindListeners() {
        viewPager.setOnPageChangeListener(pageChangeListener);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        gestureDetector = new GestureDetector(this, new PictureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        videoGestureDetector = new GestureDetector(this, new VideoGestureListener());

        viewPager.setOnTouchListener(touchListener);
        adapter.setOnMediaClickListener(new ImageViewPagerAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(String videoId, int currentIndex) {
                openLocalPlayer(videoId, currentIndex);
            }
        });
    }

    private void updateLayoutForOrientation() {
        // When the application's state reports portrait, onCreate has already requested sensor
        // landscape, so the window goes full screen with a full-height bar whatever the current
        // configuration says.
        if(CustomApplication.getInstance().getNetworkState().isPortrait()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
            params.height = navBarHeight;
            backButton.setVisibility(View.VISIBLE);
            blankLeftLayout.setVisibility(View.INVISIBLE);
            blankRightLayout.setVisibility(View.INVISIBLE);
            adapter.setFullScreen(true);
        } else {
            int orientation = getResources().getConfiguration().orientation;
            // Otherwise the current configuration decides: landscape is full screen with a
            // half-height bar and a hidden back button, and portrait leaves full screen, restores
            // the bar and collapses the blank spacers.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横向显示需要全屏（隐藏导航栏和输入栏）
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // 横屏的时候,显示为一半高,并隐藏返回键
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
                // For example, a captured height of 96 px becomes 48 px here.
                params.height = navBarHeight / 2;
                backButton.setVisibility(View.INVISIBLE);
                blankLeftLayout.setVisibility(View.INVISIBLE);
                blankRightLayout.setVisibility(View.INVISIBLE);
                adapter.setFullScreen(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
                params.height = navBarHeight;
                backButton.setVisibility(View.VISIBLE);
                blankLeftLayout.setVisibility(View.GONE);
                blankRightLayout.setVisibility(View.GONE);
                adapter.setFullScreen(false);
            }
        }
    }

    /**
     * The adapter is built over the same list with a white background and cycling turned off, and
     * the pager shows the page from the intent before the dialogs are created.
     */
    private void setupContent() {
        mediaList = loadMediaList();
        int viewMode = 0;
        boolean cycle = false;
        adapter = new ImageViewPagerAdapter(this, mediaList, getResources().getColor(R.color.list_bg_white),
                cycle, viewMode);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras or this throws; only negative positions are
        // clamped, to 0.
        int clickPosition = bundle.getInt("current_image_index");
        if (clickPosition < 0) {
            clickPosition = 0;
        }
        viewPager.setCurrentItem(clickPosition);
        // Set directly alongside setCurrentItem so the title and touch routing use the requested
        // page from the start.
        currentIndex = clickPosition;
        updateTitle();

        // The confirmation's data callback is the only path into deleteCurrent.
        deleteDialog = ImageDialogFactory.createDeleteConfirmDialog(this, new ImageCallback() {
            @Override
            public void onDataChanged() {
                deleteCurrent();
            }
        });
        // 分享流程
        // 增加确认页面,同意后才共享
        CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
        // This dialog only appears for non-picture items. Confirm shares with the generic type,
        // and cancel drops the resolved Uri.
        builder1.setTitle(getResources().getString(R.string.kPrompt));
        builder1.setMessage(getResources().getString(R.string.kRecordFileShareTip));
        builder1.setPositiveButton(R.string.kConfirm,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 共享视频
                        shareMedia(true);
                    }
                });
        builder1.setNegativeButton(R.string.kCancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareUri = null;
                    }
                });
        shareDialog = builder1.create();
    }

    /**
     * On API 24 and up, file Uris may not leave the app, so a MediaStore content Uri is looked up
     * by type instead. Older versions share a plain file Uri. A null item or empty path leaves
     * shareUri null and nothing is shared.
     */
    private void shareCurrent() {
        MediaItem item = mediaList.get(currentIndex);
        shareUri = null;
        if (item != null && !TextUtils.isEmpty(item.getFilePath())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (item.getType() == MediaItem.MediaType.VIDEO) {
                    shareUri = findVideoUri(this, new File(item.getFilePath()));
                } else if (item.getType() == MediaItem.MediaType.PICTURE) {
                    shareUri = findImageUri(this, new File(item.getFilePath()));
                } else {
                    shareUri = findFileUri(this, new File(item.getFilePath()));
                }
            } else {
                shareUri = Uri.fromFile(new File(item.getFilePath()));
            }
        }
        // Pictures are shared at once. For other types the first share while push is not paused
        // sets the paused flag and asks for confirmation, and later shares skip the dialog because
        // the flag stays set.
        if (shareUri != null) {
            if (item.getType() == MediaItem.MediaType.PICTURE) {
                // 图片
                shareMedia(false);
            } else {
                if (!CustomApplication.getInstance().isPushPaused()) {
                    CustomApplication.getInstance().setPushPaused(true);
                    shareDialog.show();
                } else {
                    shareMedia(true);
                }
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    private void deleteCurrent() {
        // Out-of-range indices do nothing. The item leaves the list before the repository deletes
        // it, and the viewer closes once no items remain. currentIndex moves back one when the
        // last item was removed.
        if (currentIndex < 0 || currentIndex >= mediaList.size()) {
            return;
        }
        MediaItem mediaItem = mediaList.get(currentIndex);
        mediaList.remove(mediaItem);
        MediaRepository.getInstance().deleteItem(mediaItem);
        if (mediaList.isEmpty()) {
            adapter.notifyDataSetChanged();
            finish();
        } else {
            if (currentIndex >= mediaList.size()) {
                // For example, with 3 items and index 2 deleted, 2 items remain, the index drops
                // to 1 and the title reads "2/2".
                currentIndex = mediaList.size() - 1;
            }
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    /**
     * Formats a 1-based position over the count in the default locale, so index 0 of 7 items shows
     * "1/7".
     */
    private void updateTitle() {
        String name = String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, mediaList.size());
        titleText.setText(name);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Videos feed only the tap detector and return false, leaving swipes to the pager's
            // own handling. For pictures every path returns true, so the pager sees the event only
            // through the explicit forward below.
            MediaItem item = mediaList.get(currentIndex);
            if (MediaItem.MediaType.VIDEO == item.getType()) {
                videoGestureDetector.onTouchEvent(event);
                return false;
            }

            // Taps and scrolls are ignored while pinching or paging, and pinches are ignored only
            // while paging.
            if (!isScaling && !isPageScrolling) {
                gestureDetector.onTouchEvent(event);
            }
            if (!isPageScrolling) {
                scaleGestureDetector.onTouchEvent(event);
            }
            ImageViewTouch currentPageView = getCurrentPageView();
            // The adapter may not have created the page view yet; the event is consumed so the
            // pager does not act on it.
            if (null == currentPageView) {
                // 当前页面未初始化完成，点击后不要传递给父控件，譬如ViewPager
                return true;
            }
            // Maps the bitmap bounds through the view's matrix. If the image overhangs both edges,
            // the drag pans the image instead of turning the page. For example, in a 1080 px view
            // a mapped span of -200 to 1500 is consumed, while 0 to 1080 is forwarded to the
            // pager.
            if (!isScaling) {
                // 不在标准页面的时候，滑转页面时，移动图片
                Matrix currentMatrix = currentPageView.getImageViewMatrix();
                RectF rect = new RectF(0, 0,
                        currentPageView.bitmapDisplayed.getBitmap().getWidth(),
                        currentPageView.bitmapDisplayed.getBitmap().getHeight());
                currentMatrix.mapRect(rect);
                if (rect.right > currentPageView.getWidth() + MIN_VALUE
                        && rect.left < -MIN_VALUE) {
                    return true;
                }
                // Exceptions thrown by the pager's touch handling are printed and swallowed, and
                // the event is still reported as consumed.
                try {
                    viewPager.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The old page view is fetched before currentIndex changes, so the page being left,
            // not the new one, is reset with its own displayed bitmap.
            ImageViewTouch oldPageView = adapter.getPageView(currentIndex);
            currentIndex = position;
            updateTitle();
            if (null != oldPageView) {
                oldPageView.resetDisplayBitmap(oldPageView.bitmapDisplayed.getBitmap(), true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only dragging sets the flag; settling and idle both clear it, so the detectors
            // resume as soon as the finger lifts.
            if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                isPageScrolling = true;
            } else if (ViewPager.SCROLL_STATE_SETTLING == state) {
                isPageScrolling = false;
            } else {
                isPageScrolling = false;
            }
        }
    };

    /**
     * Returns null while the adapter has no view for the current position, and every caller checks
     * for it.
     */
    private ImageViewTouch getCurrentPageView() {
        ImageViewTouch child = adapter.getPageView(currentIndex);
        return child;
    }

    /**
     * Concatenates each date's items in the order getDates returns them; that order fixes page
     * positions, the intent index and the title count.
     */
    public List<MediaItem> loadMediaList() {
        List<MediaItem> mediaList = new ArrayList<>();
        for (String s : MediaRepository.getInstance().getDates()) {
            mediaList.addAll(MediaRepository.getInstance().getItemsByDate(s));
        }
        return mediaList;
    }

    private class PictureGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            Logger.d(TAG, "Picture gesture onSingleTapConfirmed");
            // 切换导航栏显示
            toggleToolbar();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.d(TAG, "Picture gesture onDoubleTap");
            ImageViewTouch imageView = getCurrentPageView();
            if (null == imageView) {
                return true;
            }
            // Double tap toggles between two levels. Below a base scale of 1, a scale above 2
            // resets to 1 and anything else animates to 3 at the tap point.
            if (imageView.baseScale < 1.0f) {
                if (imageView.getScale() > 2.0f) {
                    imageView.zoomTo(1f);
                } else {
                    // 电子放大
                    imageView.zoomToAnimated(3.0f, e.getX(), e.getY());
                }
            } else {
                // 得到一半的放大级别
                if (imageView.getScale() > (imageView.minZoom + imageView.maxZoom) / 2f) {
                    imageView.zoomTo(1f);
                } else {
                    // 电子放大
                    imageView.zoomToAnimated(imageView.maxZoom, e.getX(), e.getY());
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logger.d(TAG, "Picture gesture onScroll");
            // GestureDetector reports distance as previous minus current position, so the negated
            // values move the image with the finger; center then pulls it back into bounds.
            if (!isScaling) {
                ImageViewTouch imageView = getCurrentPageView();
                if (null != imageView) {
                    // 移动
                    imageView.translateBy(-distanceX, -distanceY);
                    imageView.center(true, true);
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Logger.d(TAG, "Picture gesture onSingleTapUp");
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Keeps the last computed scale and focus so onScaleEnd can clamp the final zoom at the point
     * the pinch ended.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float focusX;
        private float focusY;
        private float currentScale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Logger.d(TAG, "Picture Scale gesture onScale");
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            ImageViewTouch imageView = getCurrentPageView();
            if (null != imageView) {
                // The target is the current scale times the step factor, so 2.0 with a factor of
                // 1.1 gives 2.2, applied live at the focus.
                currentScale = imageView.getScale() * detector.getScaleFactor();
                this.focusX = focusX;
                this.focusY = focusY;
                if (detector.isInProgress()) {
                    imageView.zoomAt(currentScale, focusX, focusY);
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Logger.d(TAG, "Picture Scale gesture onScaleStart");
            isScaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Logger.d(TAG, "Picture Scale gesture onScaleEnd");
            ImageViewTouch imageView = getCurrentPageView();
            if (null != imageView) {
                Logger.d(TAG, "currentScale: " + currentScale + ", maxZoom: " + imageView.maxZoom);
                // Over the maximum, the overshoot ratio animates back to 1, so 6 over a maximum of
                // 4 animates 1.5 to 1 and then fixes the zoom at 4. Under the minimum, the
                // animation runs from the pinch scale to minZoom. In range, the pinch scale is
                // kept.
                if (currentScale > imageView.maxZoom) {
                    imageView.animateScale(currentScale
                            / imageView.maxZoom, 1F, focusX, focusY);
                    currentScale = imageView.maxZoom;
                    imageView.zoomToFinal(currentScale, focusX,
                            focusY);
                } else if (currentScale < imageView.minZoom) {
                    // 缩小到最小级别
                    imageView.animateScale(currentScale, imageView.minZoom, focusX, focusY);
                    currentScale = imageView.minZoom;
                    imageView.zoomToFinal(currentScale, focusX, focusY);
                } else {
                    imageView.zoomAt(currentScale, focusX, focusY);
                }
                imageView.center(true, true);
                // Keeps tap, scroll and pager forwarding suppressed for 300 ms after the pinch
                // ends.
                imageView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        isScaling = false;
                    }
                }, 300);

            }

        }
    }

    /**
     * Video pages only toggle the toolbars on a confirmed single tap; there is no zoom or pan.
     */
    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            Logger.d(TAG, "Video gesture onSingleTapConfirmed");
            // 切换导航栏显示
            toggleToolbar();
            return true;
        }
    }

    /**
     * Toolbar visibility, the flag and the adapter background change together: white with the
     * toolbars shown, black with them hidden.
     */
    private void showToolbar() {
        navigationBar.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        isToolbarHidden = false;
        adapter.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
    }

    private void hideToolbar() {
        navigationBar.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.GONE);
        isToolbarHidden = true;
        adapter.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Untyped AsyncTask driving auto-hide: the background loop produces ticks, and each tick runs
     * autoHideToolbar on the UI thread through onProgressUpdate.
     */
    private class AutoHideTask extends AsyncTask {

        @Override
        protected Void doInBackground(Object[] objects) {
            return waitAndPublish((Void[]) objects);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onTickUpdate((Void[]) values);
        }

        /**
         * Sleeps 500 ms per round and publishes a tick unless cancelled. Interrupts are ignored,
         * and onStop cancels without interrupting, so the loop ends at its next check, at most one
         * sleep later.
         */
        protected Void waitAndPublish(Void... voids) {
            while (!this.isCancelled()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // 无所谓
                }
                // The second check stops a tick being published after a cancel that arrived during
                // the sleep.
                if (!isCancelled()) {
                    publishProgress(new Void[0]);
                } else {
                    break;
                }
            }

            return null;
        }

        protected void onTickUpdate(Void... v) {
            autoHideToolbar();
        }
    }

    /**
     * Shared by the picture and video tap listeners, so one tap always flips the current state.
     */
    private void toggleToolbar() {
        if (!isToolbarHidden) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    private void recordTouchTime() {
        lastTouchTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Hides the toolbars once 10,000 ms have passed since the last touch. A tick at 10.2 s idle
     * hides them, and since every dispatched touch refreshes the time, any touch restarts the
     * countdown. Once hidden, they stay hidden until toggled.
     */
    private void autoHideToolbar() {
        if (!isToolbarHidden && Calendar.getInstance().getTimeInMillis() - lastTouchTime >= 10 * 1000) {
            hideToolbar();
        }
    }

    /**
     * Stamps the time for every touch before normal dispatch, including touches on the toolbars
     * themselves.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        recordTouchTime();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when less than 1000 ms have passed since the previous call. The time is stored even for
     * rejected clicks, so clicks at 0, 600 and 1700 ms give allowed, rejected (600 after 0) and
     * allowed (1100 after 600).
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean result = (time - lastClickTime) < 1000;
        lastClickTime = time;
        return result;
    }

    /**
     * Back and delete are matched by id, and delete only opens the confirmation. Share is matched
     * by reference and throttled by isFastClick.
     */
    @Override
    public void onClick(View v) {
        if (backButton.getId() == v.getId()) {
            closeActivity();
        } else if (deleteButton.getId() == v.getId()) {
            deleteDialog.show();
        } else if (v == shareButton && !isFastClick()) {
            // 分享
            shareCurrent();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the bar height, fullscreen flags and adapter mode for the new orientation.
        updateLayoutForOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests sensor landscape before the layout is inflated when the application state
        // reports portrait.
        if(CustomApplication.getInstance().getNetworkState().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.images_view_activity);
        // Order matters: views must exist before setupContent builds the adapter, and
        // bindListeners needs that adapter.
        bindViews();
        setupContent();
        bindListeners();
        // Registered here and removed in onDestroy.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the chooser also clears the flag in case onStop did not consume it.
        isSharing = false;
        updateLayoutForOrientation();
        // 启动自动隐藏
        recordTouchTime();
        autoHideTask = new AutoHideTask();
        autoHideTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        // 启动密码锁屏检查
        if (CustomApplication.getInstance().isInBackground()) {
            startActivity(new Intent(this, VerifyPasswordActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A share-caused stop only clears the flag. Otherwise, when the app has left the
        // foreground, a pending push start is set for the enabled account with the open SDK type,
        // and the background flag is set if a saved version exists. In the foreground, a
        // screen-off stop sets the same flag under the same condition.
        if (isSharing) {
            // 如果是分享，不作处理
            isSharing = false;
        } else if (!CustomApplication.getInstance().isAppForeground()) {
            if (EzvizAccountBusiness.getInstance().isEnabled() && SdkManager.getSdkType() == SdkTypes.SdkType.OPEN_SDK_TYPE) {
                CustomApplication.getInstance().setPendingPushStart(true);
            }
            // 启动自动锁屏检查
            if (CustomApplication.getInstance().getSessionInfo().hasSavedVersion()) {
                CustomApplication.getInstance().setInBackground(true);
            }
        } else {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn() && CustomApplication.getInstance().getSessionInfo().hasSavedVersion()) {
                // 启动自动锁屏检查
                CustomApplication.getInstance().setInBackground(true);
            }
        }

        // Cancelling without interrupt lets the loop finish its current sleep; the reference is
        // dropped because onStart creates a fresh task.
        autoHideTask.cancel(false);
        autoHideTask = null;
    }

}
