package io.gallero.sdk.ui.result;

/**
 * Where a {@link ResultRepository} keeps its results, by id.
 */
public interface ResultStorage<T> {

    /**
     * Here the caller picks the id, while a ResultRepository returns one from addResult.
     */
    void putResult(String resultId, T result);

    T getResult(String resultId);

    void removeResult(String resultId);

    void clear();

    Class<T> getAcceptedType();
}
