package async;

import app.task.BackgroundTask;

/**
 * A one-off job in the usual three steps: onPreExecute on the calling thread, doInBackground on
 * BackgroundTask's shared pool, then onPostExecute with its result on the main thread.
 */
public abstract class AsyncJob<Params, Result> extends BackgroundTask<Params, Result> {

    public AsyncJob() {
        super((String) null);
    }

    public AsyncJob(String tag) {
        super(tag);
    }

    /**
     * The given value is the input that execute() hands to doInBackground.
     */
    public AsyncJob(Params params) {
        super((String) null);
        this.params = params;
    }

    public void execute() {
        execute(params);
    }

    /**
     * The input given to the constructor or to the last execute, e.g. the activity the job works
     * for.
     */
    public Params getActivity() {
        return params;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params param);

    public abstract void onPostExecute(Result result);

    @Override
    public final void onStart(Params params) {
        onPreExecute();
    }

    @Override
    public final Result runInBackground(Params param) {
        return doInBackground(param);
    }

    @Override
    public final void onResult(Result result) {
        onPostExecute(result);
    }
}
