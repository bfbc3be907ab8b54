/*
 * Receives either the result of asynchronous work or the error that stopped it.
 */
package lib;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
