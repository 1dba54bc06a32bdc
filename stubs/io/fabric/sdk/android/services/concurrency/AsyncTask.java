// Stand-in for Fabric's AsyncTask (io.fabric.sdk.android.services.concurrency, not served here): Fabric's
// copy of the framework AsyncTask, so this one is the framework's.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
