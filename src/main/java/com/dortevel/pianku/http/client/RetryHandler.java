/*
 * Drives retryWhen: each upstream error either schedules a resubscription after a fixed delay or
 * ends the stream with that error.
 */
package com.dortevel.pianku.http.client;

import android.util.Log;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

public class RetryHandler implements Function<Observable<Throwable>, ObservableSource<?>> {

    public final String tag = getClass().getSimpleName();
    private final int maxRetries;
    private final int delay;
    private TimeUnit delayUnit = TimeUnit.SECONDS;

    /**
     * Counts every retried error for the life of this instance and is never reset. Reusing one
     * handler across streams therefore shares a single retry budget.
     */
    private int retryCount;

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) throws Throwable {
        return handleErrors(errors);
    }

    public RetryHandler(int maxRetries, int delay) {
        this.maxRetries = maxRetries;
        this.delay = delay;
    }

    public RetryHandler(int maxRetries, int delay, TimeUnit timeUnit) {
        this(maxRetries, delay);
        this.delayUnit = timeUnit;
    }

    public ObservableSource<?> handleErrors(Observable<Throwable> errors) throws Exception {
        return errors.flatMap(this::retryOrFail);
    }

    private ObservableSource retryOrFail(Throwable error) throws Throwable {
        // A LoginException is passed on at once and does not use up a retry.
        if (error instanceof LoginException) {
            return Observable.error(error); // not retry
        }
        retryCount++;
        // With maxRetries 3 and delay 2, the first three errors each wait 2 units of delayUnit
        // (seconds by default). The fourth error is emitted downstream.
        if (retryCount <= maxRetries) {
            Log.d(tag, "Observable get error, it will try after " + delay
                    + " second, retry count " + retryCount);
            return Observable.timer(delay, delayUnit);
        }

        // Retries exhausted, let's not retry
        return Observable.error(error);
    }
}
