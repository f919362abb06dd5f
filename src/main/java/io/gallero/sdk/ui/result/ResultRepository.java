package io.gallero.sdk.ui.result;

/**
 * Keeps the results of one type that screens hand back by id ({@link ResultWrapper}) rather than in
 * their result intent. Declared in Java so that implementers override {@code getAcceptedType()} and
 * Kotlin callers read it as {@code acceptedType}.
 */
public interface ResultRepository<T> {

    /**
     * Returns the wrapper whose id the other methods take.
     */
    ResultWrapper<T> addResult(T result);

    T getResult(String resultId);

    /**
     * Unlike getResult, the result is gone after this call.
     */
    T getResultAndErase(String resultId);

    void removeResult(String resultId);

    void clear();

    Class<T> getAcceptedType();
}
