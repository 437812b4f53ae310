package app;

/**
 * 一次性资源
 */
public interface Disposable {

    /** 终止资源 */
    void dispose();

    /** 是否已终止 */
    boolean isDisposed();
}
