package com.lanrato.riversdk.core.callback;

/**
 * Answer of one HTTP request: the parsed body, or the transport error's message.
 */
public abstract class JsonCallback<T> {
    public abstract void callbackSuccess(T result);

    public abstract void callbackError(String msg);
}
