/*
 * Shows SweetAlert progress, warning, success and error dialogs through one shared instance that
 * tracks a single current dialog. Each show method funnels through an overload chain that fills
 * defaults (no custom font size, centred gravity, confirm shown) down to one full implementation
 * per dialog type. That implementation asks getSweetAlertDialog for a dialog, which normally
 * dismisses the previous one first, so only one tracked dialog is on screen. A progress request
 * can instead reuse the existing progress dialog for the same context. dismissDialog closes and
 * forgets the tracked dialog.
 */
package cn.renleno.www.player.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 1.sweetAlert 工具类
 */

public class SweetAlertUtil {
    /**
     * Lazily created single instance shared by every caller.
     */
    private static SweetAlertUtil instance;
    /**
     * The one dialog currently tracked; it is replaced on each non-reuse request and set back to
     * null by dismissDialog.
     */
    private SweetAlertDialog dialog = null;

    /**
     * Synchronized so two threads calling it for the first time still end up with one instance.
     */
    public synchronized static SweetAlertUtil getInstance(){
        if(instance==null){
            instance = new SweetAlertUtil();
        }
        return instance;
    }

    private SweetAlertUtil(){
    }

    /**
     * Always dismisses the tracked dialog before building a new one for context, so an older
     * dialog is never left open and untracked; calling dismissDialog here works because both hold
     * the same lock.
     */
    private synchronized SweetAlertDialog getSweetAlertDialog(Context context){
        if(dialog != null){
           dismissDialog();
        }
        dialog = new SweetAlertDialog(context);
        return dialog;
    }

    /**
     * With isReuse true, the tracked dialog is kept only if it is a progress dialog and the
     * context its own context wraps is the caller's context. Example: a progress dialog open on
     * screen A followed by another progress request for A updates that same dialog in place, while
     * a request for screen B, or a warning on A, goes through the dismiss-and-create path.
     */
    private synchronized SweetAlertDialog getSweetAlertDialog(Context context,boolean isReuse){
        if(isReuse == false){
            return getSweetAlertDialog(context);
        }
        if(dialog == null){
            dialog = new SweetAlertDialog(context);
        }else{
            //已经存在，就不销毁
            if(dialog.getAlerType() != SweetAlertDialog.PROGRESS_TYPE || ((ContextWrapper) dialog.getContext()).getBaseContext() != context){
                return getSweetAlertDialog(context);
            }
        }
        return dialog;
    }

    /*显示进度条*/
    public void showProgressDialog(Context context,String msg){
          // A font size of 0 falls at or below the 0.1 threshold used below, so the library's
          // default text size is kept.
          showProgressDialog(context,msg,0.0f);
    }

    public void showProgressDialog(Context context,String msg,float fontSizeDp){
           showProgressDialog(context,msg,fontSizeDp, Gravity.CENTER);
    }

    public void showProgressDialog(Context context,String msg,float fontSizeDp,int gravity){
           showProgressDialog(context,msg,fontSizeDp,gravity,true);
    }

    /**
     * Only the overload that lets the caller turn reuse off; the other progress overloads pass
     * reuse as true.
     */
    public void showProgressDialog(Context context,String msg,boolean bReuse){
        showProgressDialog(context,msg,0.0f,Gravity.CENTER,true,bReuse);
    }

    public void showProgressDialog(Context context,String msg,float fontSizeDp,int gravity,boolean isShowConfirm){
         showProgressDialog(context,msg,fontSizeDp,gravity, isShowConfirm,true);
    }

    public void showProgressDialog(Context context,String msg,float fontSizeDp,int gravity,boolean isShowConfirm,boolean bReuse){
         SweetAlertDialog pDialog = getSweetAlertDialog(context,bReuse);
         pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
         pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
         pDialog.setTitleText(msg);
         // Sizes at or below 0.1 dp count as "not set"; above that the size and the isShowConfirm
         // flag go to the library's three-argument title setter.
         if(fontSizeDp>0.1f) {
             pDialog.setTitleText(msg,fontSizeDp,isShowConfirm);
         }else{
             pDialog.setTitleText(msg);
         }
         pDialog.getWindow().setGravity(gravity);
         // Not cancelable, so the user cannot close the progress dialog; the code must call
         // dismissDialog or open another dialog.
         pDialog.setCancelable(false);
         pDialog.show();
    }

    /*显示警告信息框*/
    public void showWarningDialog(Context context,String msg, SweetAlertDialog.OnSweetClickListener listener){
        showWarningDialog(context,msg,0.0f,listener);
    }

    public void showWarningDialog(Context context,String msg,float fontSizeDp,SweetAlertDialog.OnSweetClickListener listener){
        showWarningDialog(context, msg, fontSizeDp, Gravity.CENTER, listener);
    }

    public void showWarningDialog(Context context,String msg,float fontSizeDp,int gravity,SweetAlertDialog.OnSweetClickListener listener){
        showWarningDialog(context,msg,fontSizeDp,gravity,true,listener);
    }

    /**
     * Two-button variant: shows a cancel and a confirm button, each with its own listener.
     */
    public void showWarningDialog(Context context,String msg, SweetAlertDialog.OnSweetClickListener cancelListener, SweetAlertDialog.OnSweetClickListener confirmListener){
        showWarningDialog(context,msg,0.0f,true,cancelListener,confirmListener);
    }

    public void showWarningDialog(Context context,String msg,float fontSizeDp, SweetAlertDialog.OnSweetClickListener cancelListener, SweetAlertDialog.OnSweetClickListener confirmListener){
        showWarningDialog(context,msg,fontSizeDp,true,cancelListener,confirmListener);
    }

    /**
     * Always builds a fresh dialog through getSweetAlertDialog(context), never reusing the tracked
     * one.
     */
    public void showWarningDialog(Context context,String msg,float fontSizeDp,boolean isShowConfirm,SweetAlertDialog.OnSweetClickListener cancelListener, SweetAlertDialog.OnSweetClickListener confirmListener){
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        if(fontSizeDp>0.1f) {
            pDialog.setTitleText(msg,fontSizeDp);
            pDialog.setCancelText("取消",fontSizeDp);
            pDialog.setConfirmText("确认",fontSizeDp,isShowConfirm);
        }else{
            pDialog.setTitleText(msg);
            pDialog.setCancelText("取消");
            pDialog.setConfirmText("确认");
        }

        // Wrapping each listener in a null check lets callers pass null for either button without
        // the wrappers throwing.
        pDialog.showCancelButton(true)
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if(cancelListener != null){
                            cancelListener.onClick(sDialog);
                        }
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        if(confirmListener != null){
                            confirmListener.onClick(sDialog);
                        }

                    }
                })
                .show();
    }

    /**
     * Confirm-only warning with no cancel button; it cannot be dismissed by cancelling, and the
     * listener is handed to the dialog unwrapped.
     */
    public void showWarningDialog(Context context,String msg,float fontSizeDp,int gravity,boolean isShowConfirm,SweetAlertDialog.OnSweetClickListener listener){
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        if(fontSizeDp>0.1f) {
            pDialog.setTitleText(msg,fontSizeDp);
            pDialog.setConfirmText("确认",fontSizeDp,isShowConfirm);
        }else{
            pDialog.setTitleText(msg);
            pDialog.setConfirmText("确认");
        }
        pDialog.getWindow().setGravity(gravity);
        pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    public void showSuccessDialog(Context context,String title,String msg, SweetAlertDialog.OnSweetClickListener listener){
        showSuccessDialog(context, title, msg, 0.0f, listener);
    }


    public void showSuccessDialog(Context context,String title,String msg,float fontSizeDp, SweetAlertDialog.OnSweetClickListener listener){
        showSuccessDialog(context, title, msg, fontSizeDp,Gravity.CENTER, listener);
    }

    public void showSuccessDialog(Context context,String title,String msg,float fontSizeDp,int gravity, SweetAlertDialog.OnSweetClickListener listener){
        showSuccessDialog(context,title,msg,fontSizeDp,gravity,true,listener);
    }

    /*显示成功操作对话框*/
    public void showSuccessDialog(Context context,String title,String msg,float fontSizeDp,int gravity,boolean isShowConfirm,SweetAlertDialog.OnSweetClickListener listener){
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        if(fontSizeDp>0.1f){
            pDialog.setTitleText(title,fontSizeDp);
            pDialog.setContentText(msg,fontSizeDp);
            pDialog.setConfirmText("确认",fontSizeDp,isShowConfirm);
        }else{
            pDialog.setTitleText(title);
            pDialog.setContentText(msg);
            pDialog.setConfirmText("确认");
        }

        pDialog.getWindow().setGravity(gravity);
        pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

   

    /*显示错误操作对话框*/
    public void showFailDialog(Context context,String msg, SweetAlertDialog.OnSweetClickListener listener){
        showFailDialog(context,msg,0.0f,listener);
    }

    public void showFailDialog(Context context,String msg,float fontSizeDp,SweetAlertDialog.OnSweetClickListener listener){
        showFailDialog(context, msg, fontSizeDp,Gravity.CENTER, listener);
    }

    public void showFailDialog(Context context,String msg,float fontSizeDp,int gravity,SweetAlertDialog.OnSweetClickListener listener){
        showFailDialog(context, msg, fontSizeDp,gravity,true , listener);
    }

    public void showFailDialog(Context context,String msg,float fontSizeDp,int gravity,boolean isShowConfirm,SweetAlertDialog.OnSweetClickListener listener){
        // Error dialogs default to not cancelable unless the longest overload is used.
        showFailDialog(context, msg, fontSizeDp, gravity, isShowConfirm, false, listener);
    }

    /**
     * The message is shown as the title and the content text is set to an empty string;
     * cancelability is the only setting here the caller can choose.
     */
    public void showFailDialog(Context context,String msg,float fontSizeDp,int gravity,boolean isShowConfirm,boolean isCancelable,SweetAlertDialog.OnSweetClickListener listener){
        SweetAlertDialog pDialog = getSweetAlertDialog(context);
        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(isCancelable);
        if(fontSizeDp>0.1f){
            pDialog.setTitleText(msg,fontSizeDp);
            pDialog.setContentText("",fontSizeDp);
            pDialog.setConfirmText("确认",fontSizeDp,isShowConfirm);
        }else{
            pDialog.setTitleText(msg);
            pDialog.setContentText("");
            pDialog.setConfirmText("确认");
        }
        pDialog.getWindow().setGravity(gravity);
        pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    /**
     * Shares the instance lock with getSweetAlertDialog; clearing the field means the next reuse
     * request builds a new dialog instead of touching the dismissed one.
     */
    public synchronized void dismissDialog(){
         if(dialog != null){
             dialog.dismiss();
             dialog = null;
         }
    }
}
