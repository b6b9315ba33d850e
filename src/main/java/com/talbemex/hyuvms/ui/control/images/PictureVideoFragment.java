/*
 * Shows the media held by MediaRepository as date groups of thumbnails, and lets the user select,
 * share and delete them. onStart checks storage permission with request code 6, then runs
 * LoadImagesTask, which scans the repository off the main thread and rebuilds imageGroups on it.
 * That same list backs ImageGroupAdapter, so notifyDataSetChanged then refreshes the screen.
 * editMode decides what a thumbnail click does: outside it the viewer opens at the item's overall
 * index; inside it the item's selection is toggled. Sharing turns the selected files into URIs for
 * a chooser, and confirming delete resets the repository and reloads.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.manager.media.MediaRepository;
import com.talbemex.hyuvms.entity.MediaGroup;
import com.talbemex.hyuvms.entity.MediaItem;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.StoragePermission;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PictureVideoFragment extends BaseFragment {
    private final String tag = "PictureVideoFragment";

    private View rootView;
    private FrameLayout titleBarLayout;
    private FrameLayout leftButtonLayout;
    private TextView titleTextView;
    private ImageView rightButton;
    private ExpandableListView listView;
    private ImageGroupAdapter adapter;
    private LinearLayout toolbarLayout;
    private Button shareButton;
    private Button deleteButton;
    private TextView noImagesTextView;
    /**
     * Filled only on the UI thread by reloadImageGroups, and passed by reference to each new
     * adapter.
     */
    private final List<MediaGroup> imageGroups = new CopyOnWriteArrayList<MediaGroup>();
    /**
     * Mirrors the items whose selected flag is set; its size drives the title count and whether
     * share and delete are enabled.
     */
    private List<MediaItem> selectedItems = new LinkedList<>();
    private MediaRepository repository;
    private boolean editMode;
    private View footerView;

    /**
     * Filled by shareSelectedItems and read by startShareIntent; cancelling the video share dialog
     * empties it.
     */
    private ArrayList<Uri> shareUris = new ArrayList<>();

    private CustomDialog deleteDialog;
    private CustomDialog shareDialog;
    /**
     * Time of the previous share click in milliseconds; it starts at 0, so the first click is
     * never treated as a repeat.
     */
    private long lastClickTime;

    public PictureVideoFragment() {
    }

    /**
     * Looks up the file's row in the external images table by absolute path and builds a content
     * URI from the row id. If no row exists, one holding just the path is inserted, but only when
     * the file exists on disk; otherwise null is returned. The cursor is closed whenever it was
     * opened.
     */
    public static Uri getImageUri(Context context, File file) {
        Uri imgUri = null;
        String filePath = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imgUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (c != null) {
            c.close();
        }
        return imgUri;
    }

    /**
     * itemIndex from ImageGroupAdapter already counts from the start of the group, not from the
     * page.
     */
    private void onThumbnailClick(int groupIndex, int itemIndex, ImageView imageView) {
        MediaGroup imageGroup = imageGroups.get(groupIndex);

        // In edit mode a click flips the item's selection, shows or hides the overlay image passed
        // in, and then refreshes the toolbar and the title count.
        if (cancelRefresh()) {
            MediaItem item = imageGroup.getItems().get(itemIndex);
            if (!item.isSelected()) {
                item.setSelected(true);
                selectedItems.add(item);
                imageView.setVisibility(View.VISIBLE);
            } else {
                item.setSelected(false);
                selectedItems.remove(item);
                imageView.setVisibility(View.GONE);
            }

            setToolbarEnabled(selectedItems.size() > 0);
            updateTitle(true, selectedItems.size());
        } else {
            // Outside edit mode the viewer needs an index across all groups, so the counts of
            // every earlier group are added to itemIndex. With counts 3 and 5, item 2 of group 1
            // opens index 3 + 2 = 5.
            int startIndex = 0;
            for (int index = 0; index < groupIndex; index++) {
                startIndex += imageGroups.get(index).getCount();
            }

            Bundle values = new Bundle();
            values.putInt("current_image_index", startIndex + itemIndex);
            Intent intent = new Intent(getActivity(), ImagesViewActivity.class);
            intent.putExtras(values);
            getActivity().startActivity(intent);
        }
    }

    /**
     * In portrait, the shared header in the page container is used and this layout's own title bar
     * is hidden; in landscape it is the reverse. titleTextView and rightButton therefore point at
     * different views depending on orientation.
     */
    private void initViews(View rootView) {
        FrameLayout rootLayout = getRootActivity().getPageContainer();
        RelativeLayout networkLayout = (RelativeLayout) rootView.findViewById(R.id.images_title_layout);
        titleBarLayout = getRootActivity().getContentFrame();
        leftButtonLayout = (FrameLayout) rootLayout.findViewById(R.id.content_left_button);
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            rootLayout.setVisibility(View.VISIBLE);
            networkLayout.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.GONE);
            titleTextView = (TextView) rootLayout.findViewById(R.id.content_title);
            titleTextView.setText(R.string.kImageManage);
            rightButton = (ImageView) rootLayout.findViewById(R.id.content_right_button);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.GONE);
            titleBarLayout.setVisibility(View.VISIBLE);
            titleTextView = (TextView) rootView.findViewById(R.id.images_title_textview);
            rightButton = (ImageView) rootView.findViewById(R.id.image_right_button);
        }

        listView = (ExpandableListView) rootView.findViewById(R.id.images_listview);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.images_list_footer_view, null);
        // The footer is added before any adapter is set; startRefresh and toggleEditMode collapse
        // or reveal it through its padding.
        listView.addFooterView(footerView);

        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.images_toolbar_layout);
        shareButton = (Button) rootView.findViewById(R.id.images_manager_share_btn);
        deleteButton = (Button) rootView.findViewById(R.id.images_manager_delete_btn);

        // Built once here and shown on demand; confirming runs resetSelectionAndReload.
        deleteDialog = ImageDialogFactory.createDeleteConfirmDialog(getActivity(), new ImageCallback() {
            @Override
            public void onDataChanged() {
                resetSelectionAndReload();
            }
        });

        // Confirmation shown before sharing a video: confirm shares with the octet-stream type,
        // and cancel drops the prepared URIs.
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.kPrompt));
        builder.setMessage(getResources().getString(R.string.kRecordFileShareTip));
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startShareIntent(true);
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareUris.clear();
            }
        });
        shareDialog = builder.create();

        noImagesTextView = (TextView) rootView.findViewById(R.id.images_no_images_textview);
    }

    /**
     * Share and delete are always enabled or disabled together.
     */
    private void setToolbarEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Looks the path up in the external files table and returns a content URI for its id, or null
     * when no row matches; unlike the image and video lookups, it never inserts.
     */
    private static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        String filePath = file.getAbsolutePath();
        String[] columns = {MediaStore.Files.FileColumns._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), columns,
                MediaStore.MediaColumns.DATA + "=? ",
                new String[]{filePath},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex((MediaStore.Files.FileColumns._ID));
                int id = cursor.getInt(idIndex);
                uri = MediaStore.Files.getContentUri("external", id);
            }
            cursor.close();
        }

        return uri;
    }

    private void startShareIntent(boolean containVideo) {
        getRootActivity().setIgnoreStop(true);
        Intent shareIntent;
        if (shareUris.size() > 1) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
        }

        if (!containVideo) {
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("application/octet-stream");
        }
        // From Android N on, content URIs are shared, so the receiver is granted read and write
        // access to them; setFlags replaces any flags set earlier on the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (shareUris.size() > 1) {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
        }
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Same lookup as getImageUri but against the video table, except that a row is inserted for
     * the path whenever the lookup yields no URI; insert itself may still return null.
     */
    private static Uri getVideoUri(Context context, File file) {
        Uri uri = null;
        String filePath = file.getAbsolutePath();
        Cursor cursor =
                context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID},
                        MediaStore.MediaColumns.DATA + "=? ",
                        new String[]{filePath}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
            cursor.close();
        }

        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * Creates a fresh adapter over imageGroups and resets the screen to browse mode: edit button
     * shown, toolbar hidden, footer collapsed, and share and delete disabled. It must run before
     * stopRefresh, which registers a listener on this adapter.
     */
    private void startRefresh() {
        adapter = new ImageGroupAdapter(this, imageGroups);
        listView.setAdapter(adapter);
        // Returning true consumes group clicks, so the list never collapses or expands a group on
        // tap; LoadImagesTask expands every group instead.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.images_edit_btn_selector);
        rightButton.setEnabled(true);

        toolbarLayout.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        // A negative top padding of one toolbar height pulls the hidden footer up so it takes no
        // space.
        footerView.setPadding(0, -(int) getResources().getDimension(R.dimen.images_toolbar_height), 0, 0);
        setToolbarEnabled(false);
    }

    /**
     * Attaches the handlers for the edit, share and delete buttons, and routes thumbnail clicks
     * from the adapter to onThumbnailClick.
     */
    private void stopRefresh() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click less than one second after the previous one is dropped.
                if (!isDoubleClick()) {
                    shareSelectedItems();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        adapter.setOnThumbnailClickListener(new ImageGroupAdapter.OnThumbnailClickListener() {
            @Override
            public void onThumbnailClick(int groupIndex, int itemIndex, ImageView imageView) {
                PictureVideoFragment.this.onThumbnailClick(groupIndex, itemIndex, imageView);
            }
        });
    }

    /**
     * Entering edit mode shows a zero count, swaps the edit icon for cancel, hides the title bar
     * (and, in portrait, the left button), and reveals the toolbar and footer. Leaving clears
     * every selection, redraws the list so the selection overlays disappear, restores the header
     * for the current orientation, and hides the toolbar again.
     */
    private void toggleEditMode() {
        if (!editMode) {
            editMode = true;
            updateTitle(true, 0);
            rightButton.setBackgroundResource(R.drawable.images_cancel_btn_selector);

            if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
                leftButtonLayout.setVisibility(View.INVISIBLE);
            }

            titleBarLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
        } else {
            clearSelection();
            adapter.notifyDataSetChanged();

            if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
                leftButtonLayout.setVisibility(View.VISIBLE);
                titleBarLayout.setVisibility(View.INVISIBLE);
            } else {
                titleBarLayout.setVisibility(View.VISIBLE);
            }
            updateTitle(false, 0);

            rightButton.setBackgroundResource(R.drawable.images_edit_btn_selector);
            toolbarLayout.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            // Here the collapse uses the footer's own measured height, whereas startRefresh uses
            // the toolbar height dimension.
            footerView.setPadding(0, -footerView.getHeight(), 0, 0);
            setToolbarEnabled(false);
            editMode = false;
        }
    }

    /**
     * Walks every item in every group rather than selectedItems, taking those flagged selected
     * that have a non-empty path. On Android N and later, each file is resolved to a content URI
     * according to its type; earlier versions use a plain file URI.
     */
    private void shareSelectedItems() {
        shareUris.clear();
        boolean containVideo = false;
        if (imageGroups != null && imageGroups.size() > 0) {
            for (MediaGroup imageGroup : imageGroups) {
                if (imageGroup != null && imageGroup.getItems().size() > 0) {
                    for (MediaItem imageItem : imageGroup.getItems()) {
                        if (imageItem != null && imageItem.isSelected() && !TextUtils.isEmpty(imageItem.getFilePath())) {
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                if (imageItem.getType() == MediaItem.MediaType.VIDEO) {
                                    uri = getVideoUri(getRootActivity(), new File(imageItem.getFilePath()));
                                } else if (imageItem.getType() == MediaItem.MediaType.PICTURE) {
                                    uri = getImageUri(getRootActivity(), new File(imageItem.getFilePath()));
                                } else {
                                    uri = getFileUri(getRootActivity(), new File(imageItem.getFilePath()));
                                }
                            } else {
                                uri = Uri.fromFile(new File(imageItem.getFilePath()));
                            }
                            shareUris.add(uri);

                            if (imageItem.getType() == MediaItem.MediaType.VIDEO) {
                                containVideo = true;
                            }
                        }
                    }
                }
            }
        }

        // Nothing is shared when no item qualified, and pictures alone go straight to the chooser.
        // With a video, the push-paused flag decides: if it is clear, it is set and the
        // confirmation dialog is shown, whose confirm starts the share; if it is already set, the
        // chooser opens directly.
        if (!shareUris.isEmpty()) {
            if (!containVideo) {
                startShareIntent(containVideo);
            } else {
                if (!CustomApplication.getInstance().isPushPaused()) {
                    CustomApplication.getInstance().setPushPaused(true);
                    shareDialog.show();
                } else {
                    startShareIntent(containVideo);
                }
            }
        }
    }

    private void showDeleteDialog() {
        deleteDialog.show();
    }

    /**
     * Called from the delete confirm button on the UI thread, where runOnUiThread runs its action
     * immediately. imageGroups is therefore already rebuilt when the emptiness check below reads
     * it.
     */
    private void resetSelectionAndReload() {
        repository.reset();
        selectedItems.clear();
        reloadImageGroups();
        adapter.notifyDataSetChanged();
        updateTitle(true, 0);

        // With nothing left, the fragment leaves edit mode (delete is only reachable from the edit
        // toolbar) and shows the empty message.
        if (imageGroups.isEmpty()) {
            toggleEditMode();
            noImagesTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }

        setToolbarEnabled(selectedItems.size() > 0);
    }

    /**
     * Clears the flag on each selected item before emptying the list, because the flags live on
     * the items themselves.
     */
    private void clearSelection() {
        if (!selectedItems.isEmpty()) {
            for (MediaItem selectItem : selectedItems) {
                selectItem.setSelected(false);
            }
            selectedItems.clear();
        }
    }

    /**
     * Replaces each selected item with the repository's current item for the same date and name,
     * marks that item selected, and drops any that findItem cannot find. For example, if two items
     * are selected and one is gone after a scan, the selection shrinks to one.
     */
    private void refreshSelectedItems() {
        if (!selectedItems.isEmpty()) {
            List<MediaItem> refreshedItems = new LinkedList<>();
            MediaItem latestItem;
            for (MediaItem oldItem : selectedItems) {
                latestItem = repository.findItem(oldItem.getDate(), oldItem.getName());
                if (latestItem != null) {
                    latestItem.setSelected(true);
                    refreshedItems.add(latestItem);
                }
            }
            selectedItems = refreshedItems;
        }
    }

    /**
     * Runs on a worker thread. Selections are remapped after the scan, so the lookups see the new
     * data. The selection remap and the group rebuild are posted to the main thread ahead of
     * onPostExecute.
     */
    private boolean loadImagesInBackground() {
        repository.scan();
        getRootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSelectedItems();
            }
        });
        reloadImageGroups();
        return true;
    }

    /**
     * Always rebuilds on the UI thread because imageGroups backs the adapter: from a worker thread
     * the work is posted, and on the UI thread it runs at once. A date whose item list is null or
     * empty gets no group.
     */
    private void reloadImageGroups() {
        getRootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageGroups.clear();

                List<String> dateList = repository.getDates();
                if (dateList != null && !dateList.isEmpty()) {
                    for (String date : dateList) {
                        List<MediaItem> itemList = repository.getItemsByDate(date);
                        if (itemList != null && !itemList.isEmpty()) {
                            MediaGroup imageGroup = new MediaGroup(date, itemList);
                            imageGroups.add(imageGroup);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every call records the current time, so a run of taps keeps extending the window. For taps
     * at 0, 600 and 1700 ms, the second is a repeat (600 < 1000) and the third is not (1100).
     */
    private boolean isDoubleClick() {
        boolean clicked;
        long currentTime = System.currentTimeMillis();
        clicked = (currentTime - lastClickTime) < 1000;
        lastClickTime = currentTime;
        return clicked;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code passed to checkAndRequestStorage in onStart; loading starts
            // only if every requested permission was granted.
            case 6:
                if (!GrantResultChecker.allGranted(grantResults)) {
                    Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
                } else {
                    new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;
        }
    }

    /**
     * When count is true, the title is the base string followed by the number in parentheses; a
     * count of 3 appends "(3)".
     */
    public void updateTitle(boolean count, int imageCount) {
        String title = getResources().getString(R.string.kImageManage);
        if (count) {
            titleTextView.setText(String.format("%s(%d)", title, imageCount));
        } else {
            titleTextView.setText(title);
        }
    }

    /**
     * Reports edit mode; onThumbnailClick uses it to choose between selecting an item and opening
     * the viewer.
     */
    public boolean cancelRefresh() {
        return editMode;
    }

    /**
     * The order matters: the repository is set before anything reads it, initViews finds the views
     * that startRefresh configures, and startRefresh creates the adapter that stopRefresh attaches
     * to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            super.lockOrientation(6);
        } else {
            super.lockOrientation(1);
        }
        this.setCurrentMenu(MenuType.MENU_IMAGE);
        repository = MediaRepository.getInstance();
        editMode = false;
        rootView = inflater.inflate(R.layout.picture_video_fragment, container, false);
        initViews(rootView);
        startRefresh();
        stopRefresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.i(tag, "onDestroyView");
        // Unflags the selected items so they are not left marked after the view goes, then empties
        // the shared bitmap cache and shuts down its decode pool.
        clearSelection();
        BitmapCache.getInstance().release();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.i(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e(tag, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.i(tag, "onStart");
        super.onStart();

        // Runs on every start, so the groups are rescanned each time the fragment starts with the
        // permission held.
        StoragePermission.checkAndRequestStorage(getActivity(), new PermissionCallback() {
            @Override
            public void onGranted() {
                new LoadImagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 6);
    }

    @Override
    public void onStop() {
        Log.i(tag, "onStop");
        super.onStop();
    }

    /**
     * Runs loadImagesInBackground on the thread pool executor, then updates the list on the UI
     * thread when it finishes.
     */
    private class LoadImagesTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... objects) {
            return loadImagesInBackground();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Shows either the empty message or the list, then refreshes the adapter and expands
            // every group so all thumbnails are visible.
            if ((boolean) o) {
                if (imageGroups.isEmpty()) {
                    noImagesTextView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                } else {
                    noImagesTextView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
            } else {
                noImagesTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
