package com.sysaro.observer;

import io.reactivex.functions.Function;

/**
 * Extracts the Event carried by a Message after name filtering.
 */
public class RxBus$3 implements Function<Message, Event>{

    public RxBus$3(RxBus rxBus) {
    }

    @Override
    public Event apply(Message message) {
        return message.event;
    }
}
