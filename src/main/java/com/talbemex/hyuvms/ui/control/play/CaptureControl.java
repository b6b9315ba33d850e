/*
 * Takes a still capture from the live preview window. capture first refuses if the preview is
 * already capturing, if external storage is not mounted, or if storage is short of space.
 * Otherwise it submits a display command and a callback command to the Scheduler as one list. When
 * the callback task completes, the listener built by initCallback flashes the window's flash image
 * view and plays a shutter sound. The animation listener methods show the flash view on start and
 * hide it on end, redrawing the window group each time. initCallback must run before capture,
 * since capture passes the callback field to CallbackTask as it stands.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.scheduler.Command;
import com.talbemex.hyuvms.scheduler.Scheduler;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.business.preview.CallbackTask;
import com.talbemex.hyuvms.business.preview.SurfaceDisplayTask;
import com.talbemex.hyuvms.ui.component.CustomSurfaceView;
import com.talbemex.hyuvms.ui.component.FlashAnimation;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.WindowGroup;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CaptureControl implements Animation.AnimationListener {
	protected Context context;
	protected WindowGroup windowGroup;
	protected PlayItem livePreview;

	private void showFlashAnimation(PlayItem playItem,WindowGroup windowGroup) {
		playItem.getContainer().getFlashImageView()
				.setVisibility(View.VISIBLE);
		FlashAnimation flashAnim = new FlashAnimation(
				playItem.getContainer().getFlashImageView(),
				windowGroup);
		flashAnim.setDuration(300);
		playItem.getContainer()
				.getFlashImageView().startAnimation(flashAnim);
	}
	/**
	 * One player is kept and reused across captures; it is created on the first shutter sound.
	 */
	private MediaPlayer mediaPlayer = null;

	private void playShutterSound() {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			// reset puts the player back in the idle state, which setDataSource needs after the
			// previous sound was played on it.
			mediaPlayer.reset();
			AssetFileDescriptor fd = context.getResources()
					.openRawResourceFd(R.raw.paizhao);

			mediaPlayer.setDataSource(
					fd.getFileDescriptor(),
					fd.getStartOffset(),
					fd.getLength());
			// The descriptor is closed once its file descriptor, offset and length have been
			// handed to the player.
			fd.close();

			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private CallbackTask.Listener callback;
	public void initCallback(){
		callback = new CallbackTask.Listener() {
			@Override
			public void onComplete() {
				showFlashAnimation(livePreview,windowGroup);
				playShutterSound();
			}
		};
	}

	public void capture(boolean isDuplexLocal) {

		// The duplex flag picks which PreviewManager is asked: the primary instance when true, the
		// secondary otherwise. Either way, a window already capturing gets a toast and no new
		// capture.
		if (isDuplexLocal) {
			if (livePreview != null
					&& PreviewManager.getInstance().isCapturing(livePreview.getContainer().getSurfaceView())) {
				ToastUtil.showToast(context,
						R.string.kNotSupportCaptureAndEnlargeAndFisheye, Toast.LENGTH_SHORT);
				return;
			}
		} else {
			if (livePreview != null
					&& PreviewManager.getSecondaryInstance().isCapturing(livePreview.getContainer().getSurfaceView())) {
				ToastUtil.showToast(context,
						R.string.kNotSupportCaptureAndEnlargeAndFisheye, Toast.LENGTH_SHORT);
				return;
			}
		}

		if (!ViewUtils.isSdCardMounted()) {
			ToastUtil.showToast(context, R.string.kExternalStoragyDisable, Toast.LENGTH_SHORT);
			return;
		}
		// The limit is 56 * 1024 * 1024 = 58,720,256 bytes. Below it only a toast is shown; with
		// enough space but a null livePreview nothing happens.
		long availableBytes = ViewUtils.getAvailableStorageBytes();
		//最小56M
		long maxCapacity = 56 * 1024 * 1024;
		if (availableBytes < maxCapacity) {
			ToastUtil.showToast(context, R.string.kExternalStoragyInsufficientSpace, Toast.LENGTH_SHORT);
		} else if (livePreview != null) {
			ArrayList<Command> commands = new ArrayList<Command>();

			CustomSurfaceView surfaceView = livePreview.getContainer().getSurfaceView();
			SurfaceDisplayTask displayTask = new SurfaceDisplayTask(surfaceView,
					isDuplexLocal);
			// Both commands are CAPTURE kind and only the callback one passes true; they are
			// added, and so submitted, display first and callback second.
			Command displayCommand = new Command(Command.Kind.CAPTURE, false, displayTask);

			CallbackTask callbackTask = new CallbackTask(callback);
			Command callbackCommand = new Command(Command.Kind.CAPTURE, true,
					callbackTask);

			commands.add(displayCommand);
			commands.add(callbackCommand);

			Scheduler.getInstance().submit(commands);

		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		livePreview.getContainer()
		.getFlashImageView().setVisibility(View.INVISIBLE);
		windowGroup.invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		livePreview.getContainer()
				.getFlashImageView().setVisibility(View.VISIBLE);
		windowGroup.invalidate();
	}

}
