/*
 * Coordinates switching between PreviewPlayer instances so that a new player starts only after the
 * previous one has stopped. The players list, guarded by synchronizing on itself, holds at most
 * the current player and one waiting player after enqueue: enqueue stops the current one and
 * appends the new one. When a player reports release through the PlayerListener built in
 * initCallback, finishPlayer runs on the handler thread, starts the last entry and notifies the
 * Listener, which also receives player errors.
 */
package com.talbemex.hyuvms.business.playback.queue;

import android.os.Handler;
import android.view.SurfaceView;

import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.business.preview.player.PreviewPlayer;
import com.talbemex.hyuvms.util.Logger;
import hik.pm.gaia.error.base.ErrorPair;

import java.util.ArrayList;

/**
 * @类名 PlaybackQueue
 * @描述 播放状态管理类
 *
 */
public class PlaybackQueue {
    private final ArrayList<PreviewPlayer> players = new ArrayList<>();
    private Listener listener;
    private PreviewPlayer.PlayerListener callback;
    private SurfaceView surfaceView;
    private Handler handler;

    public PlaybackQueue(SurfaceView view, Handler handler) {
        this.surfaceView = view;
        this.handler = handler;
        initCallback();
    }

    /**
     * 播放结束处理，队列中还有播放器时启动最后一个
     */
    private void finishPlayer(BasePlayer basePlayer) {
        // The released player is not matched against the list; the size alone decides. For
        // example, with [A, B] and A released, the list becomes [B], B is started and onNext gets
        // B.getSession(). With one entry the list empties and onFinished fires; with none nothing
        // happens. Listener calls run while the lock is held.
        synchronized (players) {
            if (players.size() > 0) {
                if (players.size() == 1) {
                    players.clear();
                    if (listener != null) {
                        listener.onFinished(basePlayer);
                    }
                } else {
                    PreviewPlayer previewPlayer = players.get(players.size() - 1);
                    players.clear();
                    players.add(previewPlayer);
                    previewPlayer.start();
                    if (listener != null) {
                        listener.onNext(previewPlayer.getSession());
                    }
                }
            }
        }
    }

    /**
     * 播放异常通知
     */
    private void notifyError(boolean isEncrypted, ErrorPair errorPair, BasePlayer basePlayer) {
        if (listener != null) {
            listener.onError(isEncrypted, errorPair, basePlayer);
        }
    }

    /**
     * 停止播放
     */
    private void pausePlayer(PreviewPlayer previewPlayer) {
        previewPlayer.stop();
    }

    /**
     * 初始化回调
     */
    private void initCallback() {
        callback = new PreviewPlayer.PlayerListener() {
            /**
             * 播放完成
             */
            @Override
            public void onReleased(final BasePlayer basePlayer) {
                // Posting moves finishPlayer off the player's calling thread onto the handler
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishPlayer(basePlayer);
                    }
                });
            }

            /**
             * 播放异常
             */
            @Override
            public void onStarted(final boolean isEncrypted, final ErrorPair errorPair, final BasePlayer basePlayer) {
                // A start report carrying an encryption flag and an ErrorPair is forwarded as
                // Listener.onError on the handler thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyError(isEncrypted, errorPair, basePlayer);
                    }
                });
            }
        };
    }

    /**
     * 获取首个播放器，并停止其播放
     */
    public PreviewPlayer takeFirst() {
        synchronized (players) {
            if (players.size() <= 0) {
                return null;
            } else {
                // Any waiting players are dropped and only the first is kept and stopped; its
                // later release reaches finishPlayer with one entry, which empties the list and
                // fires onFinished.
                PreviewPlayer previewPlayer = players.get(0);
                players.clear();
                players.add(previewPlayer);
                pausePlayer(previewPlayer);
                return previewPlayer;
            }
        }
    }

    /**
     * 开始播放
     */
    public void enqueue(PreviewPlayer previewPlayer) {
        synchronized (players) {
            // The queue callback is attached before any start, so this player's release and error
            // reports always reach the queue.
            previewPlayer.setListener(callback);
            if (players.size() > 0) {
                PreviewPlayer previewPlayer1 = players.get(0);
                players.clear();

                Logger.d("CustomLog", "CustomLog startPlay1 A status: " + previewPlayer1.getState());

                // IDLE drops the old player and starts the new one at once. STARTING or PLAYING
                // keeps the old one and stops it, so the new one waits for its release. STOPING
                // keeps the old one without stopping it again.
                switch (previewPlayer1.getState()) {
                    case IDLE:
                        previewPlayer.start();
                        break;
                    case STARTING:
                        players.add(previewPlayer1);
                        pausePlayer(previewPlayer1);
                        break;
                    case PLAYING:
                        players.add(previewPlayer1);
                        pausePlayer(previewPlayer1);
                        break;
                    case STOPING:
                        players.add(previewPlayer1);
                        break;
                }
            } else {
                // An empty queue starts the new player immediately.
                previewPlayer.start();
            }

            Logger.d("CustomLog", "CustomLog startPlay1 B size: " + players.size());
            // The new player is always appended last, which is the entry finishPlayer starts once
            // the earlier player is released.
            players.add(previewPlayer);
        }
    }

    /**
     * 设置播放监听
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 获取队列长度
     */
    public int size() {
        synchronized (players) {
            return players.size();
        }
    }

    /**
     * 获取首个播放器
     */
    public PreviewPlayer peek() {
        synchronized (players) {
            // Returns the first entry, which is the current or stopping player rather than one
            // that is still waiting.
            if (players.size() > 0) {
                return players.get(0);
            }
            return null;
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * 播放回调接口
     *
     */
    public interface Listener {
        /**
         * 播放异常时回调
         */
        void onError(boolean isEncrypted, ErrorPair errorPair, BasePlayer basePlayer);

        /**
         * 当前播放结束后播放下一个
         */
        void onNext(BasePlayer basePlayer);

        /**
         * 播放结束时回调
         */
        void onFinished(BasePlayer basePlayer);
    }
}
