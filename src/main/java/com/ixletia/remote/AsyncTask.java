package com.ixletia.remote;

/**
 * The app's background task base (LoadingTask and the upload/download tasks). It keeps the
 * platform task's callbacks and calls: onPreExecute, doInBackground, onProgressUpdate,
 * publishProgress, onPostExecute, onCancelled, executeOnExecutor, cancel and isCancelled.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
