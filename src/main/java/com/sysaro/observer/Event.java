/*
 * Holds one bus notification in final fields: a name that RxBus uses to route it, an optional
 * sender and an optional payload.
 */
package com.sysaro.observer;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class Event {
    @NonNull
    public final String name;

    @Nullable
    public final Object sender;
    @Nullable
    public final Object data;

    /**
     * Nothing is checked here; RxBus.post drops any event whose name is null.
     */
    public Event(@NonNull String name, @Nullable Object sender, @Nullable Object data) {
        this.name = name;
        this.sender = sender;
        this.data = data;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Event{");
        sb.append("name='").append(name).append('\'');
        sb.append(", sender=").append(sender);
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
