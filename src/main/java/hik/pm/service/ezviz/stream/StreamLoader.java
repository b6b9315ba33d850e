/*
 * Starts a live preview, playback or voice-talk stream on a stream client, and blocks the calling
 * thread until the first data arrives, an error message arrives, or 15 seconds pass. start()
 * creates the client and attaches a callback that holds the loader only weakly, then runs
 * startLoad(). startLoad() issues the start call and waits on loadLatch; onData and onMessage run
 * on the client's callback threads, set loadSuccess, loadError or tokenRequested, and release that
 * latch. When the start result or a message signals a token problem, the loader registers with
 * StreamTokenHandler, waits on tokenLatch for the refresh, and then runs startLoad() again. stop()
 * wakes any waiting thread, stops the client according to playType and detaches the callback.
 */
package hik.pm.service.ezviz.stream;

import com.ezviz.stream.EZStreamCallback;
import com.ezviz.stream.EZStreamClient;
import com.ezviz.stream.EZStreamClientManager;
import com.ezviz.stream.InitParam;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import hik.pm.service.ezviz.error.EzvizServiceErrorTable;
import hik.pm.service.ezviz.error.EzvizStreamErrorTable;
import hik.pm.service.ezviz.stream.StreamDefs.PlayType;

public class StreamLoader implements StreamTokenHandler.TokenCallback{

    /**
     * 开始取流超时 15s
     */
    private static final long LOAD_WAIT_TIMEOUT = 15;

    /**
     * Released by onTokenResult or by stop; waitForToken creates a fresh one for each token wait.
     */
    private CountDownLatch tokenLatch;
    /**
     * Released by the first qualifying data packet, error message or token request, or by stop;
     * startLoad creates a fresh one for each attempt. The callbacks check its count, so only the
     * first such event during a wait decides the outcome.
     */
    private CountDownLatch loadLatch;

    private EZStreamClient streamClient;
    private EZStreamCallback callback;
    /**
     * Held weakly, so every forward re-reads it; once the listener has been collected, its events
     * are silently dropped.
     */
    private final WeakReference<StreamLoadListener> listenerRef;

    private InitParam initParam;
    private PlayType playType;
    private Calendar startTime;
    private Calendar endTime;

    /**
     * Outcome of the current attempt. Callback threads write these fields, and startLoad reads
     * them after loadLatch.await returns.
     */
    private boolean loadSuccess;
    private boolean tokenRequested;
    private EzvizStreamException loadError;

    /**
     * Raw return of startVoiceTalk in INTERCOM mode; it stays -1 until a talk start runs.
     */
    private int startResult;
    private boolean tokenOk;

    /**
     * Only a weak reference to the listener is kept, so the caller must hold its own strong
     * reference for events to keep arriving.
     */
    public StreamLoader(StreamLoadListener listener, PlayType playType, InitParam param)  {
        this.listenerRef = new WeakReference<>(listener);
        this.playType = playType;
        this.initParam = param;
        startResult = -1;
        tokenOk = false;

        //回调对象
        this.callback = new StreamCallback(this);
    }

    /**
     * Types 1 and 7 with a non-zero status record a stream error carrying that status and release
     * the waiting thread. Type 3 instead flags a token request so that startLoad goes on to
     * waitForToken. Every message, of any type, is then forwarded to the listener.
     */
    private void onMessage(int messageType, int statusCode) {
        StreamLog.info("StreamLoader", "message = " + messageType + ", result = " + statusCode);
        switch (messageType) {
            case 1:
            case 7:
                if(statusCode != 0) {
                    //取流出错, 解锁加载器
                    if(loadLatch != null && loadLatch.getCount() > 0 ) {
                        loadSuccess = false;
                        loadError = new EzvizStreamException(
                                EzvizStreamErrorTable.getInstance().getErrorType(),
                                statusCode, this);
                        loadLatch.countDown();
                        StreamLog.info("StreamLoader", "取流失败并解锁");
                    }
                }
                break;
            case 3: //需要取流token
                if(loadLatch != null && loadLatch.getCount() > 0) {
                    loadSuccess = false;
                    tokenRequested = true;
                    loadLatch.countDown();
                    StreamLog.info("StreamLoader", "need stream token");
                }
                break;
            default:
                break;
        }

        if(listenerRef.get() != null) {
            listenerRef.get().onMessage(messageType, statusCode);
        }
    }

    private void onStatistics(int type, String statisticsInfo) {
        if(listenerRef.get() != null) {
            listenerRef.get().onStatistics(type, statisticsInfo);
        }
    }

    /**
     * Only data types 1, 2, 3 and 100 count. The first of them during a wait marks success and
     * releases startLoad, and each one is forwarded; other types are dropped without being
     * forwarded.
     */
    private void onData(int type, byte [] buffer, int size) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 100:
                //收到数据, 解锁加载器
                if(loadLatch != null && loadLatch.getCount() > 0) {
                    loadSuccess = true;
                    loadLatch.countDown();
                    StreamLog.info("StreamLoader", "取流成功并解锁");
                }
                if(listenerRef.get() != null) {
                    listenerRef.get().onData(type, buffer, size);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 等待token重新获取开始取流
     * @return 是否获取成功
     */
    private boolean waitForToken() throws EzvizStreamException {

        //等待获取取流token
        tokenLatch = new CountDownLatch(1);
        // Cleared before registering so that a true value left from an earlier round cannot pass
        // the check below.
        tokenOk = false;
        // Registering either starts a new token fetch or joins one already in flight; in both
        // cases onTokenResult releases the latch.
        StreamTokenHandler.getInstance().addListener(this);
        try {
            // There is no timeout here; only onTokenResult, or stop through releaseLatches, can
            // end this wait.
            tokenLatch.await();
        } catch (InterruptedException e) {
        }

        // When stop released the latch or the handler gave no error, a service error with code 1
        // is thrown instead.
        if(!tokenOk) { //获取token出错 抛出异常
            if(loadError == null) {
                StreamLog.info("StreamLoader", "handle stream token time out");
                loadError = new EzvizStreamException(
                        EzvizServiceErrorTable.getInstance().getErrorType(),
                        1, this);
            }
            throw loadError;
        }
        // After a refreshed token the whole start sequence runs again, and that run may in turn
        // ask for another token.
        return startLoad();
    }


    /**
     * 开始加载数据
     * @return 是否加载成功
     */
    private boolean startLoad() throws EzvizStreamException {

        StreamLog.info("StreamLoader", "start load stream");

        //清空旧值
        loadSuccess = false;
        // Resetting the outcome before the start call keeps values from an earlier attempt, such
        // as the one before a token retry, from deciding this one.
        tokenRequested = false;
        tokenOk = false;
        loadError = null;

        int result = 0;

        //开始取流
        if(playType == PlayType.REALPLAY) {
            // For preview and playback, zero means the start was accepted; any other value is an
            // error code.
            result = streamClient.startPreview();
            StreamLog.info("StreamLoader", "mStreamClient开始预览结果=" + result);
        } else if(playType == PlayType.PLAYBACK) {
            // startTime and endTime must have been set through setTimeRange before a PLAYBACK
            // start. The space between date and time becomes T and a Z is appended, so 08:30:05 on
            // a given day yields yyyyMMddT083005Z.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
            String startTimeStr = dateFormat.format(startTime.getTime()).replace(" ", "T") + "Z";
            String endTimeStr = dateFormat.format(endTime.getTime()).replace(" ", "T") + "Z";
            result = streamClient.startPlayback(startTimeStr, endTimeStr, null);
        } else if(playType == PlayType.INTERCOM) {
            result = streamClient.startVoiceTalk();
        } else { //非法调用错误
            // Reached only when playType is null, because each of the three enum values is handled
            // above.
            throw new EzvizStreamException(
                    EzvizServiceErrorTable.getInstance().getErrorType(), 2, this);
        }

        //获取开始取流结果
        if(playType == PlayType.INTERCOM) {
            // Talk start reports failure as a negative number, so the code is negated below; a
            // return of -25406 gives 25406.
            startResult = result;
            if(result < 0) { //取流失败, 关闭取流
                // The half-started talk is stopped before either retrying with a new token or
                // throwing.
                streamClient.stopVoiceTalk();
                int errorCode = -result;
                // These codes lead to a token refresh and a full retry instead of an error; every
                // other negative result is thrown with its negated code.
                if(errorCode == 8 || errorCode == 7
                        || errorCode == 25406 || errorCode == 25411
                        || errorCode == 25413) { //向服务器申请获取新token
                    StreamLog.info("StreamLoader", "need stream token");
                    return waitForToken();
                } else { //其他错误
                    StreamLog.info("StreamLoader", "load stream failed : " + errorCode);
                    throw new EzvizStreamException(EzvizStreamErrorTable.getInstance().getErrorType(), errorCode, this);
                }
            } else { //等待流加载图像
                // The listener hears that loading has begun on this same calling thread, just
                // before it blocks.
                if(listenerRef.get() != null) {
                    listenerRef.get().onStartLoading();
                }
                // A new latch for each attempt; callbacks act on it only while its count is still
                // 1.
                loadLatch = new CountDownLatch(1);
                try {
                    // On timeout, loadSuccess stays false and loadError stays null, which produces
                    // the timeout error below.
                    loadLatch.await(LOAD_WAIT_TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {}
                if(!loadSuccess) { //加载失败, 关闭取流
                    // Copied to a local because stop may set the field to null from another thread
                    // during the wait.
                    EZStreamClient client = streamClient;
                    if(client != null) {
                        client.stopVoiceTalk();
                    }
                    // If no token was requested, a recorded error message is thrown as is; a
                    // timeout or a release by stop becomes a service error with code 1.
                    if(!tokenRequested) { //加载出错或超时, 抛出异常
                        if(loadError == null) {
                            StreamLog.info("StreamLoader", "load stream time out");
                            loadError = new EzvizStreamException(
                                    EzvizServiceErrorTable.getInstance().getErrorType(),
                                    1, this);
                        }
                        throw loadError;
                    } else {
                        return waitForToken();
                    }
                } else {
                    StreamLog.info("StreamLoader", "load stream success");
                }
            }
        } else {
            // Same handling as talk mode, except that the codes are compared as returned. Any
            // non-zero value fails, and 8, 7, 25406, 25411 and 25413 trigger a token refresh.
            if(result != 0) { //取流失败, 关闭取流
                if(playType == PlayType.REALPLAY ) {
                    streamClient.stopPreview();
                } else if(playType == PlayType.PLAYBACK) {
                    streamClient.stopPlayback();
                }
                if(result == 8 || result == 7 || result == 25406
                || result == 25411 || result == 25413) { //向服务器申请获取新token
                    StreamLog.info("StreamLoader", "need stream token");
                    return waitForToken();
                } else { //其他错误
                    StreamLog.info("StreamLoader", "load stream failed : " + result);
                    throw new EzvizStreamException(EzvizStreamErrorTable.getInstance().getErrorType(), result, this);
                }
            } else { //等待流加载图像
                if(listenerRef.get() != null) {
                    listenerRef.get().onStartLoading();
                }
                // Waits up to LOAD_WAIT_TIMEOUT seconds for onData or onMessage to release the
                // latch.
                loadLatch = new CountDownLatch(1);
                try {
                    loadLatch.await(LOAD_WAIT_TIMEOUT, TimeUnit.SECONDS);
                } catch (InterruptedException e) {}
                if(!loadSuccess) { //加载失败, 关闭取流
                    EZStreamClient client = streamClient;
                    // The stop call matches the mode; client is null only when stop ran during the
                    // wait.
                    if(client != null && playType == PlayType.REALPLAY ) {
                        client.stopPreview();
                    } else if(client != null && playType == PlayType.PLAYBACK) {
                        client.stopPlayback();
                    }
                    // A token request raised by a type 3 message leads to a refresh and a retry;
                    // any other failure is thrown.
                    if(!tokenRequested) { //加载出错或超时, 抛出异常
                        if(loadError == null) {
                            StreamLog.info("StreamLoader", "load stream time out");
                            loadError = new EzvizStreamException(
                                    EzvizServiceErrorTable.getInstance().getErrorType(),
                                    1, this);
                        }
                        throw loadError;
                    } else {
                        return waitForToken();
                    }
                } else {
                    StreamLog.info("StreamLoader", "load stream success");
                }
            }
        }
        // Every failure path either throws or returns the result of a retry, so callers see only
        // true or an exception.
        return true;
    }


    /**
     * 释放锁
     */
    private void releaseLatches() {
        // Counting down only while the count is positive makes this harmless on latches that are
        // already released or were never created. A woken thread then sees no success and throws.
        if(tokenLatch != null && tokenLatch.getCount() > 0) {
            tokenLatch.countDown();
        }
        if(loadLatch != null && loadLatch.getCount() > 0) {
            loadLatch.countDown();
        }
    }

    /**
     * Only PLAYBACK reads these values, and it needs both of them; the calendars are stored by
     * reference.
     */
    public void setTimeRange(Calendar startTime, Calendar endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 重新获取token结果
     * @param result token结果
     */
    @Override
    public void onTokenResult(boolean result, EzvizStreamException error) {
        // loadError is overwritten with the handler's error, which is null on success.
        this.tokenOk = result;
        this.loadError = error;
        if(tokenLatch != null && tokenLatch.getCount() > 0) {
            tokenLatch.countDown();
        }
    }

    /**
     * 开始加载
     * @return 是否加载成功
     */
    public boolean start() throws EzvizStreamException {
        // A new client is created on every start, and the callback is attached before streaming
        // begins so that early events reach the loader.
        this.streamClient = EZStreamClientManager.create(null).createClient(initParam);
        this.streamClient.setCallback(callback);
        // Blocks until the stream loads, fails or times out, including any token waits and
        // retries.
        return startLoad();
    }

    /**
     * 停止加载
     * @return 是否停止成功
     */
    public boolean stop() throws EzvizStreamException {
        // Does nothing and returns true when start never ran or stop has already run.
        if(streamClient != null) {
            // Releasing the latches first wakes any thread blocked in startLoad or waitForToken,
            // which then treats the attempt as failed.
            releaseLatches();
            int result = -1;

            //关闭取流
            if(streamClient != null) {
                if(playType == PlayType.REALPLAY ) {
                    result = streamClient.stopPreview();
                    StreamLog.info("StreamLoader", "mStreamClient关闭预览结果=" + result);
                } else if(playType == PlayType.PLAYBACK) {
                    result = streamClient.stopPlayback();
                    StreamLog.info("StreamLoader", "mStreamClient关闭回放结果=" + result);
                } else if(playType == PlayType.INTERCOM) {
                    result = streamClient.stopVoiceTalk();
                    StreamLog.info("StreamLoader", "mStreamClient关闭对讲结果=" + result);
                }
                // Detaching the callback and dropping the client stop further events from reaching
                // the loader, and make a repeated stop a no-op.
                streamClient.setCallback(null);
                streamClient = null;
            }

            //异常处理
            if(result != 0) {
                // The non-zero result is thrown after the client has already been released, so no
                // retry of stop is possible.
                StreamLog.info("StreamLoader", "stop load stream failed : " + result);
                throw new EzvizStreamException(EzvizStreamErrorTable.getInstance().getErrorType(), result, this);
            }
        }
        return true;
    }

    /**
     * All methods except onStartLoading are called on the stream client's callback threads;
     * onStartLoading comes on the thread that called start.
     */
    public interface StreamLoadListener {
        void onStartLoading();
        void onMessage(int messageType, int statusCode);
        void onStatistics(int type, String statisticsInfo);
        void onData(int type, byte [] buffer, int size);
    }

    /**
     * Static and holding the loader only weakly, so the client's reference to this callback does
     * not keep the loader alive. Once the loader is collected, incoming events are ignored.
     */
    private static class StreamCallback implements EZStreamCallback {

        private final WeakReference<StreamLoader> loaderRef;

        public StreamCallback(StreamLoader loader) {
            this.loaderRef = new WeakReference<>(loader);
        }

        @Override
        public void onDataCallBack(int type, byte [] data, int length) {
            if(loaderRef.get() != null) {
                loaderRef.get().onData(type, data, length);
            }
        }

        @Override
        public void onMessageCallBack(int messageType, int statusCode) {
            if(loaderRef.get() != null) {
                loaderRef.get().onMessage(messageType, statusCode);
            }
        }

        @Override
        public void onStatisticsCallBack(int type, String statisticsInfo) {
            if(loaderRef.get() != null) {
                loaderRef.get().onStatistics(type, statisticsInfo);
            }
        }
    }

}
