package hik.pm.service.ezviz.push.getui.network;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * resultSubscriber结果订阅类
 */
public abstract class ResultSubscriber<T> implements Subscriber<T> {
    /**
     * Kept so onNext or onError can cancel it. It stays null until onSubscribe stores it, so the cancel
     * checks for null first.
     */
    private Subscription subscription;

    //取消订阅
    private void cancelSubscription() {
        if (this.subscription != null) {
            this.subscription.cancel();
        }
    }

    //成功的回调
    public abstract void onSuccess(T result);

    //失败的回调
    public abstract void onFailure(Throwable t);

    @Override
    //订阅成功
    public void onSubscribe(Subscription s) {
        this.subscription = s;
        s.request(Long.MAX_VALUE);
    }

    /**
     * Left empty, so a stream that ends without any item calls neither onSuccess nor onFailure.
     */
    @Override
    public void onComplete() {

    }

    @Override
    //失败回调-->取消订阅
    public void onError(Throwable t) {
        onFailure(t);
        cancelSubscription();
    }

    @Override
    //成功回调-->取消订阅
    public void onNext(T t) {
        // If onSuccess throws, the cancel below does not run.
        onSuccess(t);
        cancelSubscription();
    }
}
