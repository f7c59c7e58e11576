package cn.garlefen.nimlib.http;

/**
 * The answer of a doorbell-cloud request, on the main thread: the data, or the error code and its
 * description.
 */
public interface OnHttpRequestListener<T> {
    void onFailure(int errorCode, String desc);

    void onSuccess(T t);
}
