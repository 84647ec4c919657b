package com.evrizo.engine.sdk.async.impl;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncExecution;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AsyncTransaction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future and completion in one object; the first onSuccess or onFailure releases waiters and drops
 * all listeners.
 */
public final class DefaultAsyncTransaction<T> implements AsyncTransaction<T>, AsyncCompletion<T> {
    /** Set of all in-progress transactions. */
    private static Set<AsyncTransaction<?>> transactions = Collections.synchronizedSet(new HashSet<AsyncTransaction<?>>());
    /** Set of all the listeners. Keeping a set of all the listeners here guarantees that only one reference exist of each one. */
    private Set<FutureCallback<AsyncResult<T>>> callbacks = new HashSet<>();
    /** The execution to perform */
    private AsyncExecution<T> execution;
    /** The object returned by the execution */
    private Object handle;
    /** The result; null until the transaction succeeds. */
    private AsyncResult<T> result;
    /** Internal latch for synch users */
    private CountDownLatch latch = new CountDownLatch(1);
    /** The failure; null unless the transaction failed. */
    private Throwable failure;

    /**
     * Creates a new transaction and registers it as in progress.
     *
     * @param completion the completion to add as the first transaction's listener
     */
    public DefaultAsyncTransaction(AsyncCompletion<T> completion) {
        // The static set holds this transaction until it completes or a timed get expires.
        transactions.add(this);
        // Being a set, a listener registered twice is informed only once; without one (null), the
        // transaction is used as a future alone.
        if (completion != null) {
            callbacks.add(completion);
        }
    }

    @Override
    public void addListener(FutureCallback<AsyncResult<T>> callback) {
        // Listeners added after completion are informed at once, since the set was already cleared.
        if (latch.getCount() == 0) {
            if (failure != null) {
                callback.onFailure(failure);
            } else {
                callback.onSuccess(result);
            }
            return;
        }
        callbacks.add(callback);
    }

    /**
     * Runs the execution and keeps the object it returns.
     */
    public AsyncTransaction<T> execute(AsyncExecution<T> execution) {
        this.execution = execution;
        // Runs on the caller's thread; a completion may arrive before this returns.
        this.handle = execution.execute();
        return this;
    }

    /**
     * @return true once a result has been received
     */
    @Override
    public boolean isDone() {
        // Stays false after a failure, so get() relies on the latch in that case.
        return result != null;
    }

    @Override
    public void onFailure(Throwable e) {
        // Store the failure for listeners added later
        this.failure = e;
        // Unlock any blocked synch users
        latch.countDown();

        // Inform all the callbacks of the failure.
        for (FutureCallback<AsyncResult<T>> callback : callbacks) {
            // Listeners are informed after the latch opens, so a blocked get() may return null
            // before they run.
            callback.onFailure(e);
        }

        // Cleanup runs only after every listener returns; an exception thrown by a listener skips
        // it.
        transactions.remove(this);
        // Clear any references we may be holding
        callbacks.clear();
        execution = null;
        handle = null;
    }

    @Override
    public void onSuccess(AsyncResult<T> result) {
        // Store a reference to this for later use
        this.result = result;
        // Unlock any blocked synch users
        latch.countDown();
        // Inform all the callbacks of the success.
        for (FutureCallback<AsyncResult<T>> callback : callbacks) {
            // The result is stored before the latch opens, so woken waiters see it.
            callback.onSuccess(result);
        }
        // Remove it from the local instances set.
        transactions.remove(this);
        // Clear any references we may be holding
        callbacks.clear();
        execution = null;
        handle = null;
    }

    /**
     * Waits if necessary for this transaction to complete, and then retrieves its result.
     *
     * @return The result, or null if the transaction failed
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    @Override
    public AsyncResult<T> get() throws InterruptedException, ExecutionException {
        // Check to see if it hasn't found condition yet
        if (!isDone()) {
            // Need to wait for the callback. The call to onSuccess or onFailure will unlock this.
            latch.await();
        }
        // Null when the transaction failed; the failure is not rethrown here.
        return result;
    }

    /**
     * On timeout, all listeners are informed with a TimeoutException and removed, so they are not informed
     * of a later reply.
     *
     * @param timeout The timeout to wait for
     * @param unit the unit of the timeout
     * @return The result, or null if the transaction failed
     * @throws InterruptedException if the current thread was interrupted while waiting
     * @throws TimeoutException if the wait timed out
     */
    @Override
    public AsyncResult<T> get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Check to see if it hasn't found condition yet
        if (!isDone()) {
            // Need to wait for the callback. The call to onSuccess or onFailure will unlock this.
            if (!latch.await(timeout, unit)) {
                // Since it didn't find condition, dispose of all the callbacks.
                for (FutureCallback<AsyncResult<T>> callback : callbacks) {
                    // Listeners get the SDK TimeoutException, while the caller gets the
                    // java.util.concurrent one thrown below.
                    callback.onFailure(new com.evrizo.engine.sdk.async.TimeoutException());
                }
                // Remove it from the local instances set.
                transactions.remove(this);
                // Clear any references we may be holding
                callbacks.clear();
                execution = null;
                handle = null;
                // Finally, throw a TimeoutException.
                throw new TimeoutException();
            }
        }
        // Null if the transaction failed within the timeout.
        return result;
    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        // Cancellation is not supported; the transaction always runs to completion or timeout.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
