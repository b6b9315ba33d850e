/*
 * Merges concurrent requests for fresh stream tokens into one background fetch per round. The
 * first caller of addListener starts a thread that fetches the token list from the SDK manager,
 * pushes it into the stream client manager, and reports success or an error. Callers that arrive
 * while that fetch is pending just join the list. notifyListeners gives every waiting callback the
 * same result under the lock and then empties the list, so the next addListener starts a new
 * round.
 */
package hik.pm.service.ezviz.stream;

import com.ezviz.stream.EZStreamClientManager;
import com.videogo.exception.BaseException;

import java.util.ArrayList;
import java.util.List;

import hik.pm.service.ezviz.error.EzvizSdkErrorTable;
import hik.pm.service.ezviz.error.EzvizServiceErrorTable;
import hik.pm.service.ezviz.sdk.SdkManager;

class StreamTokenHandler {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile StreamTokenHandler instance;

    //同步锁对象
    private final Object lock = new Object();

    /**
     * Guarded by lock. The list is non-empty exactly while a fetch is in flight, and that
     * emptiness decides whether addListener starts a new fetch.
     */
    private ArrayList<TokenCallback> listeners;

    private StreamTokenHandler() {
        listeners = new ArrayList<>();
    }

    /**
     * 获取单例
     * @return 单例对象
     */
    public static StreamTokenHandler getInstance() {
        if (instance == null) {
            synchronized (StreamTokenHandler.class) {
                if (instance == null) {
                    instance = new StreamTokenHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 通知获取token结果回调
     * @param result 结果
     */
    private void notifyListeners(boolean result, EzvizStreamException error) {
        // Callbacks run on the fetch thread while the lock is held; clearing the list afterwards
        // ends the round.
        synchronized (lock) {
            for (TokenCallback callback : listeners) {
                callback.onTokenResult(result, error);
            }
            listeners.clear();
        }
    }

    /**
     * 添加监听者
     * @param callback 回调接收对象
     */
    public void addListener(TokenCallback callback) {
        synchronized (lock) {
            if (!listeners.isEmpty()) { //等待其他线程请求token返回
                listeners.add(callback);
            } else { //由自己来请求token
                listeners.add(callback); //添加自己注册的回调
                // The fetch runs on its own thread, so the caller can block on its own latch
                // without holding the lock.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<String> tokenList = SdkManager.getInstance()
                                    .getStreamTokenList2();
                            // A null or empty list counts as a failure and is reported as a
                            // service error with code 4.
                            if (tokenList != null && !tokenList.isEmpty()) {
                                String[] tokens = tokenList.toArray(new String[tokenList.size()]);
                                //刷新token
                                EZStreamClientManager.create(null).setTokens(tokens);
                                notifyListeners(true, null);
                            } else {
                                StreamLog.info("StreamTokenHandler","get stream token failed");
                                EzvizStreamException error = new EzvizStreamException(
                                        EzvizServiceErrorTable.getInstance().getErrorType(),
                                        4, this);
                                notifyListeners(false, error);
                            }
                        } catch (BaseException e) {
                            // SDK failures pass the SDK's own error code and object into the
                            // stream error.
                            EzvizStreamException error = new EzvizStreamException(
                                    EzvizSdkErrorTable.getInstance().getErrorType(),
                                    e.getErrorCode(), e.getObject());
                            notifyListeners(false, error);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * token 回调监听
     */
    interface TokenCallback {
        /**
         * 获取token结果
         * @param result 是否成功
         * @param error 错误信息
         */
        void onTokenResult(boolean result, EzvizStreamException error);
    }
}
