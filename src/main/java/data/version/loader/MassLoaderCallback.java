/*
 * Result callback for MassLoader, typed by the loaded value T and progress P.
 */
package data.version.loader;

public interface MassLoaderCallback<T,P> {

    void onLoaded(T info);
    void onProgressUpdate(P progress);
}
