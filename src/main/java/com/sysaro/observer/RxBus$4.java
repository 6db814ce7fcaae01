package com.sysaro.observer;

import io.reactivex.functions.Predicate;

/**
 * Keeps only messages whose name equals the name given at registration.
 */
public class RxBus$4 implements Predicate<Message>{

    public final String name;

    public RxBus$4(RxBus rxBus, String name) {
        this.name=name;
    }
    @Override
    public boolean test(Message message) {
        return message.hasName(name);
    }
}
