/*
 * Subscriber at the end of each RxBus chain that forwards events to a consumer and errors to an
 * error handler, keeping its upstream Subscription in the AtomicReference it extends. The
 * CANCELLED sentinel in that reference marks it disposed, and dispose, onComplete and the error
 * paths all read or set it.
 */
package com.sysaro.observer;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.observers.LambdaConsumerIntrospection;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Subscription;

public class RxSubscriber extends AtomicReference<Subscription> implements FlowableSubscriber<Event>, Subscription, Disposable , LambdaConsumerIntrospection {

    public final Consumer<? super Event> onNextConsumer;
    public final Consumer<? super Subscription> onSubscribeConsumer;

    public final Consumer<? super Throwable> onErrorConsumer;
    public final Action onCompleteAction;

    public RxSubscriber(Consumer<? super Event> onNext,
                 Consumer<Throwable> onError) {
        this.onNextConsumer = onNext;
        this.onErrorConsumer = onError;
        this.onCompleteAction = Functions.EMPTY_ACTION;
        // RequestMax asks upstream for Long.MAX_VALUE items on subscribe, so events are never held
        // back for lack of demand.
        this.onSubscribeConsumer = FlowableInternalHelper.RequestMax.INSTANCE;
    }

    @Override
    public void onSubscribe(Subscription s) {
        // setOnce accepts only the first subscription; a later one is cancelled.
        if (SubscriptionHelper.setOnce(this, s)) {
            try {
                onSubscribeConsumer.accept(this);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                s.cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void onNext(Event t) {
        if (!isDisposed()) {
            try {
                onNextConsumer.accept(t);
            } catch (Exception e) {
                e.printStackTrace();
                Exceptions.throwIfFatal(e);
                onError(e);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        // Once cancelled, errors skip the consumer and go to the global RxJavaPlugins handler.
        if (get() != SubscriptionHelper.CANCELLED) {
            try {
                onErrorConsumer.accept(t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(new CompositeException(t, ex));
            }
        } else {
            RxJavaPlugins.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if (get() != SubscriptionHelper.CANCELLED) {
            // The sentinel is set before the action runs, so isDisposed already reports true while
            // it runs.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onCompleteAction.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }
    }

    @Override
    public void dispose() {
        cancel();
    }

    @Override
    public boolean isDisposed() {
        return get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public boolean hasCustomOnError() {
        return onErrorConsumer != Functions.ON_ERROR_MISSING;
    }

    @Override
    public void request(long n) {
        get().request(n);
    }

    @Override
    public void cancel() {
        // Atomically swaps in CANCELLED and cancels the previous subscription only once, even if
        // called repeatedly.
        SubscriptionHelper.cancel(this);
    }
}
