/*
 * Holds a set of Disposable resources and disposes them together. Add and remove change the set
 * under the object's monitor, while the volatile disposed flag lets them return early without
 * locking. Once dispose runs, the set is swapped out, and each later add disposes its argument at
 * once instead of storing it.
 */
package app.disposable;

import app.Disposable;
import app.util.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一次性资源集合
 */
public final class CompositeDisposable implements Disposable {

    /** 一次性资源集合 */
    private Set<Disposable> resources;

    /** 是否终止集合 */
    private volatile boolean disposed;

    @Override public boolean isDisposed() {
        return disposed;
    }

    /**
     * 添加一次性资源
     * <p>
     * 如果集合已经终止，那么它会被立刻终止；已终止的一次性资源不会被添加
     */
    public void add(Disposable disposable) {
        if (disposable.isDisposed()) return;
        // The flag is checked again inside the lock because dispose may set it between this read
        // and acquiring the monitor.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    if (resources == null) {
                        // Created on first add and dropped again by dispose; adding the same
                        // resource twice stores it once.
                        resources = new HashSet<>(4);
                    }
                    resources.add(disposable);
                    return;
                }
            }
        }
        // Reached only when the composite is already disposed, so a late resource is disposed
        // rather than kept.
        disposable.dispose();
    }

    /**
     * 移除一次性资源
     * <p>
     * 只有存在于集合中的一次性资源才会被移除并终止
     */
    public void remove(Disposable disposable) {
        if (disposed) return;
        synchronized (this) {
            if (disposed || resources == null) return;
            if (!resources.remove(disposable)) return;
        }
        // Disposal happens outside the lock and only for a resource this call actually removed, so
        // removing twice disposes once.
        disposable.dispose();
    }

    /** 终止集合 */
    @Override public void dispose() {
        if (disposed) return;
        Set<Disposable> toDispose;
        synchronized (this) {
            if (disposed) return;
            disposed = true;
            // Taking the set and clearing the field under the lock leaves one caller holding these
            // resources; their dispose calls then run without the monitor held.
            toDispose = resources;
            resources = null;
        }

        disposeAll(toDispose);
    }

    /** 终止一次性资源，收集到的异常统一抛出 */
    private static void disposeAll(Collection<Disposable> collection) {
        if (collection == null) return;
        List<Throwable> errors = null;
        // A failure is recorded and the loop goes on, so one throwing resource does not stop the
        // rest; errors stays null if none failed.
        for (Disposable o : collection) {
            try {
                o.dispose();
            } catch (Throwable e) {
                if (errors == null) errors = new ArrayList<>();
                errors.add(e);
            }
        }
        Exceptions.throwIfNotEmpty(errors);
    }
}
