// Stand-in for xUtils' HttpHandler: the handle of a running request, returned by HttpUtils.download.
package com.lidroid.xutils.http;

public abstract class HttpHandler<T> {

    /** Stops the request; its callback then gets onCancelled() instead of onSuccess/onFailure. */
    public abstract void cancel();
}
