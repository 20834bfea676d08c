package com.xd.sdk.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 持有目标实体的异步任务类<br>
 * 目标为空时不执行回调<br>
 * 可以不重写异步前方法
 *
 * @param <Params>     doInBackground and execute(...) 参数类型
 * @param <Progress>   返回过程信息类型
 * @param <Result>     返回结果类型
 * @param <WeakTarget> 目标实体类
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {
    /**
     * Holds the target weakly; once it is collected, or onCancelled nulls this, every callback is
     * skipped.
     */
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(final WeakTarget target) {
        super();
        mTarget = new WeakReference<WeakTarget>(target);
    }

    /**
     * 获取目标实体
     */
    public WeakTarget getTarget() {
        return (mTarget == null) ? null : mTarget.get();
    }

    /**
     * 执行后台任务前调用<br>
     * 目标有效时才回调
     */
    protected final void onPreExecute() {
        // Final so subclasses override the overload that receives the target.
        WeakTarget target = getTarget();
        if (target != null) {
            onPreExecute(target);
        }
    }

    /**
     * 后台任务的实现处<br>
     * 当前在子线程中，处理UI需切回主线程
     *
     * @param target 目标实体
     * @return 结果
     */
    protected abstract Result doInBackground(WeakTarget target, Params... args);

    /**
     * 执行后台任务<br>
     * 目标有效时才调用
     */
    protected final Result doInBackground(Params... args) {
        // Stays null when there is no target, and the post callback then skips as well.
        Result ret = null;
        WeakTarget target = getTarget();
        if (target != null) {
            ret = doInBackground(target, args);
        } else {
            L.e("target is null");
        }
        return ret;
    }

    /**
     * 执行后台任务前的回调
     *
     * @param target 目标实体
     */
    protected void onPreExecute(WeakTarget target) {
    }

    /**
     * 后台任务完成后的回调<br>
     * 当前在主线程中
     *
     * @param target 目标实体
     * @param result doInBackground执行完的结果
     */
    protected abstract void onPostExecute(WeakTarget target, Result result);

    /**
     * 后台任务完成后调用<br>
     * 目标有效时才回调
     */
    protected final void onPostExecute(Result result) {
        WeakTarget target = getTarget();
        if (target != null) {
            onPostExecute(target, result);
        } else {
            L.e("target is null");
        }
    }

    /**
     * 调用cancel结束任务时执行<br>
     * 清除对目标的引用
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing this does not stop a running doInBackground; it only stops later callbacks from
        // getting the target.
        if (mTarget != null) {
            mTarget = null;
        }
    }
}
