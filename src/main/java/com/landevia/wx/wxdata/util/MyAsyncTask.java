/*
 * Subclass hooks run through an inner Android AsyncTask: execute, cancel and publishProgress
 * forward to it, and it calls back onPreExecute, doInBackground, onProgressUpdate, onPostExecute
 * and onCancelled. Throwables from doInBackground, onProgressUpdate and onPostExecute are caught
 * and reported with Bug.major, and one from doInBackground is kept for isError and getException.
 * An optional progress dialog, added with addProgressDialog before execute, is shown at start and
 * dismissed on completion or cancel. Each instance owns a single AsyncTask, which Android lets run
 * only once.
 */
package com.landevia.wx.wxdata.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

public abstract class MyAsyncTask<Params,Progress,Result> {
    private ProgressDialog progressDialog;
    /**
     * True from onPreExecute until onPostExecute finishes. Cancellation does not clear it, so
     * isWorking also checks isCancelled.
     */
    private boolean working;
    private Throwable exception;

    public void addProgressDialog(String progressMessage, Activity activity,boolean cancellable) {
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setTitle(progressMessage);
        this.progressDialog.setIndeterminate(true);
        if (cancellable) {
            this.progressDialog.setCancelable(true);

            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                }
            });
        }
    }

    private AsyncTaskWrapper task=new AsyncTaskWrapper();

    protected void onCancelled () {

    }

    protected void onProgressUpdate(Progress... progress) {

    }

    protected void onPreExecute() {

    }

    protected abstract Result doInBackground(Params... p);

    protected abstract void onPostExecute(Result result);


    /**
     * AsyncTask.publishProgress is protected, so this goes through forwardProgress. Call it from
     * doInBackground and the values arrive in onProgressUpdate.
     */
    public void publishProgress(Progress... progress) {
        task.forwardProgress(progress);
    }

    class AsyncTaskWrapper extends AsyncTask<Params,Progress,Result> {

        @Override
        protected void onPreExecute() {
            working=true;
            super.onPreExecute();

            if (progressDialog!=null)
                progressDialog.show();
            MyAsyncTask.this.onPreExecute();
        }

        public boolean isWorking() {
            return working && !isCancelled();
        }

        @Override
        protected Result doInBackground(Params... p) {
            // Stays null when the subclass throws, so onPostExecute then receives null and should
            // check isError.
            Result r=null;

            try {
                r=MyAsyncTask.this.doInBackground(p);
            } catch (Throwable e) {
                exception=e;
                // Reports with the wrapper as source, so the logged name is AsyncTaskWrapper.
                Bug.major(this,e);
            }
            return r;
        }

        @Override
        protected void onPostExecute(Result result) {
            try {
                super.onPostExecute(result);
                MyAsyncTask.this.onPostExecute(result);
            } catch (Throwable t) {
                Bug.major(this,t);
            } finally {
                // Sits in finally so a throwing onPostExecute still clears working and closes the
                // dialog.
                working=false;
                if (progressDialog!=null) {
                    if (!this.isCancelled()) {
                        progressDialog.dismiss();

                    }

                }

            }

        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            try {
                super.onProgressUpdate(values);

                MyAsyncTask.this.onProgressUpdate(values);

            } catch(Throwable t) {
                Bug.major(this,t);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // onPostExecute never runs for a cancelled task, so its dialog is closed here.
            if (progressDialog!=null) {
                progressDialog.dismiss();
            }
            MyAsyncTask.this.onCancelled();
        }

        void forwardProgress(Progress... progress){
            this.publishProgress(progress);
        }
    }

    public void cancel(boolean mayInterruptIfRunning) {
        task.cancel(mayInterruptIfRunning);
    }

    public void execute(Params... p) {
        task.execute(p);
    }

    /**
     * Turns false as soon as cancel is requested, even if background work is still running.
     */
    public boolean isWorking() {
        return !task.isCancelled() && working;

    }

    public boolean isCancelled() {
        return task.isCancelled();
    }

    public boolean isError() {
        return exception!=null;
    }

    public Throwable getException() {
        return exception;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
