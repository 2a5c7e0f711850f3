/*
 * A plain stand-in for the Cast SDK's pending results, not the SDK itself: a result that arrives
 * later and is handed to its callback on the sender's looper, or a failure when a timeout runs out
 * first.
 */
package com.google.android.gms.cast;

import android.os.Handler;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

final class CastPendingResult<R extends Result> extends PendingResult<R> {

    interface Failure<R> {
        R fail(Status status);
    }

    private final Handler handler;
    private final Failure<R> failure;
    private R result;
    private ResultCallback<? super R> callback;
    private Runnable timeout;
    private boolean delivered;
    private boolean canceled;

    CastPendingResult(Handler handler, Failure<R> failure) {
        this.handler = handler;
        this.failure = failure;
    }

    void setResult(R value) {
        synchronized (this) {
            if (result != null || canceled) {
                return;
            }
            result = value;
            notifyAll();
        }
        deliverLater();
    }

    void fail(Status status) {
        setResult(failure.fail(status));
    }

    private void deliverLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback<? super R> target;
                R value;
                synchronized (CastPendingResult.this) {
                    if (delivered || canceled || callback == null || result == null) {
                        return;
                    }
                    delivered = true;
                    target = callback;
                    value = result;
                    if (timeout != null) {
                        handler.removeCallbacks(timeout);
                    }
                }
                target.onResult(value);
            }
        });
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> resultCallback) {
        synchronized (this) {
            callback = resultCallback;
        }
        deliverLater();
    }

    @Override
    public void setResultCallback(ResultCallback<? super R> resultCallback, long time, TimeUnit unit) {
        synchronized (this) {
            callback = resultCallback;
            timeout = new Runnable() {
                @Override
                public void run() {
                    fail(new Status(CommonStatusCodes.TIMEOUT));
                }
            };
        }
        handler.postDelayed(timeout, unit.toMillis(time));
        deliverLater();
    }

    @Override
    public synchronized R await() {
        while (result == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return failure.fail(new Status(CommonStatusCodes.INTERRUPTED));
            }
        }
        return result;
    }

    @Override
    public synchronized R await(long time, TimeUnit unit) {
        long end = System.currentTimeMillis() + unit.toMillis(time);
        while (result == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return failure.fail(new Status(CommonStatusCodes.TIMEOUT));
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return failure.fail(new Status(CommonStatusCodes.INTERRUPTED));
            }
        }
        return result;
    }

    @Override
    public synchronized void cancel() {
        // This only sets the flag. A result not yet set is then refused by setResult, so await()
        // without a timeout keeps waiting, whereas the real PendingResult makes await return a
        // failed Status.CANCELED result after cancel.
        canceled = true;
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled;
    }
}
