/*
 * Runs a RoboGuice background task behind a progress dialog built for the given activity.
 * onPreExecute shows the dialog unless showDialog(false) was called first. Success, exception or
 * interruption then dismisses it. Cancelling the dialog cancels the task, so the dialog and the
 * task end together; subclasses supply the work and may change the text through setMessage.
 */
package com.mm.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.velvara.kingdo.yw.R;

import roboguice.util.RoboAsyncTask;

public abstract class ProgressRoboAsyncTask<E> extends RoboAsyncTask<E> {
    private ProgressDialog dialog;
    private boolean isShowDialog = true;

    protected ProgressRoboAsyncTask(Activity context) {
        super(context);
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getResources().getString(R.string.loading));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Passing true asks for the worker thread to be interrupted as well, not only for
                // the result to be dropped.
                cancel(true);
            }
        });
    }

    public void onCanncelled() {

    }

    /**
     * Takes effect only if called before the task starts, since the flag is read once in
     * onPreExecute.
     */
    public void showDialog(boolean show) {
        isShowDialog = show;
    }

    public Dialog getDialog() {
        return dialog;
    }

    protected void setMessage(String msg) {
        dialog.setMessage(msg);
    }

    @Override
    protected void onPreExecute() throws Exception {
        if (isShowDialog) {
            dialog.show();
        }
    }

    @Override
    protected void onSuccess(E t) throws Exception {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        e.printStackTrace();
        dialog.dismiss();
    }

    public Activity getActivityContext() {
        // The cast holds because the constructor only accepts an Activity as the context.
        return (Activity) super.getContext();
    }

    @Override
    protected void onInterrupted(Exception e) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
