/*
 * Wraps an Event with the name RxBus filters on; post copies that name from the event.
 */
package com.sysaro.observer;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;

public class Message {
    public String name;

    public Event event;

    public Message(@NonNull String name, Event event) {
        this.name = name;
        this.event = event;
    }

    /**
     * TextUtils.equals tolerates null, so two null names count as equal instead of throwing.
     */
    public boolean hasName(String other) {
        return TextUtils.equals(name, other);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Message{");
        sb.append("name='").append(name).append('\'');
        sb.append(", event=").append(event);
        sb.append('}');
        return sb.toString();
    }
}
