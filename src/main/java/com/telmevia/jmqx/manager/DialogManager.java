/*
 * Shows progress and message dialogs from one shared instance. The progress dialog is kept in a
 * field, so showPD, setProgressMsg and dismissPD act on the one most recently created by
 * showProgressDialog, and do nothing before the first one exists. Each message method builds a
 * fresh AlertDialog.Builder with the shared tip title and shows it at once. They differ in button
 * labels, handlers and whether the dialog can be cancelled.
 */
package com.telmevia.jmqx.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telmevia.jmqx.R;

/**
 * 对话框管理
 */

public class DialogManager {
    private static DialogManager instance=null;

    /**
     * Holds the dialog from the latest showProgressDialog call, which the other progress methods
     * act on.
     */
    private ProgressDialog progressDialog;
    private  AlertDialog.Builder msgDialog ;

    private DialogManager(){
    }

    public static DialogManager getInstance(){
        if(instance==null){
            instance=new DialogManager();
        }
        return instance;
    }

    /**
     * The dialog can be closed by back or by a tap outside it, so callers cannot count on it
     * staying up until dismissPD.
     */
    public void showProgressDialog(Context context, String text){
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Shows the existing dialog again, for example after dismissPD, and keeps its last message.
     */
    public void showPD(){
        if(progressDialog!=null){
            progressDialog.show();
        }
    }

    public void setProgressMsg(String msg){
        if(progressDialog!=null){
            progressDialog.setMessage(msg);
        }
    }

    public void dismissPD(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * 显示msg
     */
    public void showMsgDialog(Context context,String msg, DialogInterface.OnClickListener listener){
        msgDialog = new AlertDialog.Builder(context);
        msgDialog.setTitle(context.getString(R.string.dialog_tip));
        msgDialog.setMessage(msg);
        msgDialog.setPositiveButton(context.getString(R.string.dialog_ok), listener);
        // The cancel button has no handler, so it only closes the dialog.
        msgDialog.setNegativeButton(context.getString(R.string.dialog_cancel), null);
        msgDialog.show();
    }

    /**
     * The caller supplies both labels and both handlers. The dialog stays cancellable by back.
     */
    public void showMsgDialog(Context context,String msg, String okTxt,DialogInterface.OnClickListener listener,String cancelTxt, DialogInterface.OnClickListener cancel){
        msgDialog = new AlertDialog.Builder(context);
        msgDialog.setTitle(context.getString(R.string.dialog_tip));
        msgDialog.setMessage(msg);
        msgDialog.setPositiveButton(okTxt, listener);
        msgDialog.setNegativeButton(cancelTxt, cancel);
        msgDialog.show();
    }

    public void showMsgDialogNotCancel(Context context,String msg, String okTxt,DialogInterface.OnClickListener listener,String cancelTxt, DialogInterface.OnClickListener cancel){
        msgDialog = new AlertDialog.Builder(context);
        msgDialog.setTitle(context.getString(R.string.dialog_tip));
        msgDialog.setMessage(msg);
        msgDialog.setPositiveButton(okTxt, listener);
        msgDialog.setNegativeButton(cancelTxt, cancel);
        // Back and outside taps are ignored, so only the two buttons close this dialog.
        msgDialog.setCancelable(false);
        msgDialog.show();
    }

    /**
     * 显示msg
     */
    public void showMsgConfirmDialog(Context context,String msg){
        msgDialog = new AlertDialog.Builder(context);
        msgDialog.setTitle(context.getString(R.string.dialog_tip));
        msgDialog.setMessage(msg);
        // A single OK button with no handler, so the dialog only acknowledges the message.
        msgDialog.setPositiveButton(context.getString(R.string.dialog_ok), null);
        msgDialog.show();
    }
}
