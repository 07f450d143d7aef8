// Stand-in for the REST client's callback: the answer of a call, delivered on the main thread.
package d;

public interface Callback<T> {
    void onSuccess(T body);

    void onFailure(Throwable error);
}
