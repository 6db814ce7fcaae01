package com.sysaro.observer;

import com.sysaro.observer.callback.Callback;

/**
 * What {@link ObserverManager} registers: receives each {@link Event} posted under a name it was
 * registered for.
 */
public interface IObserver extends Callback<Event> {
}
