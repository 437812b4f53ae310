/*
 * Checks CompositeDisposable's rules with a Counting resource that records each dispose and can
 * throw on dispose. Each resource is disposed once, whether it is removed, disposed with the set,
 * or added after the set was disposed. Failures during dispose are gathered and thrown only after
 * every resource has been disposed.
 */
package app.disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.Disposable;

public class CompositeDisposableTest {

    static class Counting implements Disposable {
        int disposals;
        RuntimeException failure;
        @Override public void dispose() {
            disposals++;
            if (failure != null) throw failure;
        }
        /**
         * Counts rather than flags, so a second dispose would show up as 2 in the assertions.
         */
        @Override public boolean isDisposed() { return disposals > 0; }
    }

    @Test public void disposesEachResourceOnce() {
        CompositeDisposable composite = new CompositeDisposable();
        Counting kept = new Counting(), removed = new Counting(), late = new Counting(), stranger = new Counting();
        composite.add(kept);
        composite.add(removed);
        composite.remove(removed);
        // remove disposes a member it held, but leaves alone one it never held.
        composite.remove(stranger);
        assertEquals(1, removed.disposals);
        assertEquals("not in the set: left alone", 0, stranger.disposals);
        assertEquals(0, kept.disposals);

        composite.dispose();
        composite.dispose();
        assertTrue(composite.isDisposed());
        assertEquals(1, kept.disposals);
        assertEquals(1, removed.disposals);

        composite.add(late);
        assertEquals("added after dispose: disposed at once", 1, late.disposals);
        composite.add(kept);
        assertEquals("already disposed: not again", 1, kept.disposals);
        assertTrue(Disposables.empty().isDisposed());
        assertSame(Disposables.empty(), Disposables.empty());
    }

    private static RuntimeException disposeAll(Counting... resources) {
        CompositeDisposable composite = new CompositeDisposable();
        for (Counting resource : resources) composite.add(resource);
        try {
            composite.dispose();
        } catch (RuntimeException e) {
            // Checked inside the catch: every resource, failing or not, was disposed exactly once
            // before the throw.
            for (Counting resource : resources) assertEquals(1, resource.disposals);
            return e;
        }
        // Reached only when dispose threw nothing, which fails the test.
        throw new AssertionError("nothing thrown");
    }

    private static Counting failing(RuntimeException failure) {
        Counting resource = new Counting();
        resource.failure = failure;
        return resource;
    }

    @Test public void failuresAreGatheredAndThrownAfterAllAreDisposed() {
        IllegalStateException a = new IllegalStateException("a");
        assertSame("one failure is thrown itself", a, disposeAll(failing(a), new Counting()));
        RuntimeException two = disposeAll(failing(a), new Counting(), failing(new IllegalArgumentException("b")));
        // Two failures arrive as one exception carrying both as suppressed, the same shape
        // Exceptions.throwIfNotEmpty produces.
        assertEquals(2, two.getSuppressed().length);
    }
}
