/*
 * Supplies one shared Disposable that always reports itself disposed and ignores dispose, for
 * callers that need a placeholder with nothing to release.
 */
package app.disposable;

import app.Disposable;

/**
 * 一次性资源工具（一次性：表示订阅一次）
 */
public final class Disposables {

    private static final EmptyDisposable EMPTY = new EmptyDisposable();

    /**
     * 返回已终止的空一次性资源（单例）
     */
    public static Disposable empty() {
        return EMPTY;
    }

    /**
     * 空一次性资源
     * 单例
     */
    final static class EmptyDisposable implements Disposable {
        @Override public void dispose() {
        }

        @Override public boolean isDisposed() {
            return true;
        }
    }
}
