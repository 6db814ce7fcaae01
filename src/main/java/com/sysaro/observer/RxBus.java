/*
 * Implements a process-wide publish/subscribe bus on one RxJava PublishProcessor. For each name
 * and callback, register builds a chain that keeps only Messages with that name, unwraps their
 * Event and hands it to the callback through an RxSubscriber, which it records in the two-level
 * subscribers map. post wraps an Event in a Message and pushes it into the processor, so every
 * live chain sees it but only chains with a matching name pass it on. unregister looks the
 * callback up under every name and disposes its subscribers.
 */
package com.sysaro.observer;

import android.util.Log;

import com.sysaro.observer.callback.Callback;
import com.sysaro.observer.uilt.LogUtil;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主要使用的为2个方法，分别为 注册监听 {@link #register(String, Callback)} 和 解绑  {@link #unregister(Callback)}
 * <p>
 * 还有另外的一个重载方法，是指定返回的线程 {@link #register(String, Callback, Scheduler)}
 */
public class RxBus {

    public static boolean debug = false;
    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static volatile RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    /**
     * toSerialized lets several threads call post at once while the processor still delivers one
     * item at a time.
     */
    public final FlowableProcessor<Object> processor = PublishProcessor.create().toSerialized();

    /**
     * Maps each event name to a map from callback to its subscriber; the same callback may sit
     * under several names.
     */
    public final ConcurrentHashMap<String, ConcurrentHashMap<Callback, RxSubscriber>> subscribers = new ConcurrentHashMap<>();

    /**
     * Receives errors from RxSubscriber, including exceptions thrown by a callback, and logs them
     * only when debug is set; the subscription stays active afterwards.
     */
    public final Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            String error = throwable.toString();
            if (debug) {
                Log.e("RxBus", "" + error);
            }
        }
    };

    public void register(@NonNull String name,  Callback<Event> callback) {
        register(name, callback, null);
    }

    @SuppressWarnings("unchecked MethodWithMultipleLoops")
    public void register(@NonNull String name,@NonNull Callback<Event> callback, Scheduler scheduler) {
        if (name == null || callback == null) {
            LogUtil.error("register(), name or callback is null.");
            return;
        }

        ConcurrentHashMap<Callback, RxSubscriber> eventMap = subscribers.get(name);
        if (eventMap == null) {
            LogUtil.debug("register(), create " + name + " -> ConcurrentHashMap.");
            eventMap = new ConcurrentHashMap<>();
            subscribers.put(name, eventMap);
        }

        // A callback already registered under this name is not subscribed again, so one name never
        // delivers the same event to it twice.
        if (!eventMap.containsKey(callback)) {
            Consumer consumer = new Consumer<Event>() {
                @Override
                public void accept(Event event) {
                    callback.onEvent(event);
                }
            };

            // Each subscription keeps only messages whose name matches (NameFilter) and unwraps
            // their Event (MessageToEvent).
            Flowable observable = processor.ofType(Message.class)
                    .filter(new NameFilter(this, name))
                    .map(new MessageToEvent(this))
                    .cast(Event.class);
            // Without a scheduler the callback runs on the thread emitting through the processor,
            // normally the caller of post.
            if (scheduler != null) {
                observable = observable.observeOn(scheduler);
            }

            RxSubscriber rxSubscriber = new RxSubscriber(consumer, errorHandler);
            observable.subscribe(rxSubscriber);
            // Kept so unregister can find and dispose this subscription.
            eventMap.put(callback, rxSubscriber);
            LogUtil.debug("register(), name = " + name + "," + callback + " success.");
        } else {
            LogUtil.error("register(), " + callback + " already exist.");
        }
    }



    /**
     * 发布消息
     */
    public void post(Event event) {
        if (event == null || event.name == null) {
            LogUtil.error("post(), event or event.getName() is null.");
            return;
        }
        // For example, post(new Event("login", this, user)) emits Message "login", which only
        // chains registered under "login" let through.
        Message msg = new Message(event.name, event);

        processor.onNext(msg);
        LogUtil.debug("post(), " + msg);

    }

    /**
     * 解绑监听
     */
    public void unregister(Callback<Event> callback) {
        if (callback == null) {
            LogUtil.error("unregister(), callback is null.");
            return;
        }
        // Every name is scanned because one callback can be registered under several names.
        for (Map.Entry<String, ConcurrentHashMap<Callback, RxSubscriber>> next : subscribers.entrySet()) {
            ConcurrentHashMap<Callback, RxSubscriber> itemMap = next.getValue();
            if (itemMap != null && itemMap.containsKey(callback)) {
                LogUtil.debug("unregister(), map remove " + callback);
                RxSubscriber disposable = itemMap.remove(callback);
                //将自身从订阅链中移除
                if (disposable != null && !disposable.isDisposed()) {
                    LogUtil.debug("unregister(), name is " + next.getKey() + ". dispose " + disposable);
                    // Disposing cancels the upstream subscription, which detaches this chain from
                    // the processor.
                    disposable.dispose();
                    LogUtil.debug("" + disposable);
                }
            }
        }
    }

    public static class MessageToEvent implements Function<Message, Event>{

        public MessageToEvent(RxBus rxBus) {
        }

        @Override
        public Event apply(Message message) {
            return message.event;
        }
    }

    public static class NameFilter implements Predicate<Message>{

        public final String name;

        public NameFilter(RxBus rxBus, String name) {
            this.name=name;
        }
        @Override
        public boolean test(Message message) {
            return message.hasName(name);
        }
    }
}
