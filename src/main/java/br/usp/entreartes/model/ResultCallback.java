/*
 * Contract for reporting an asynchronous outcome as either a result string or a failure.
 */
package br.usp.entreartes.model;

public abstract class ResultCallback {
    public abstract void onSuccess(String result);

    public abstract void onError(Throwable expt);
}
