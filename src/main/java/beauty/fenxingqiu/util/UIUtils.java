/*
 * Static UI helpers: one shared progress dialog with an auto-close timer, one reused Toast,
 * soft-keyboard show and hide, popup and alert builders, dp-to-px conversion and view visibility.
 * The progress methods share mProgressDialog, delayAction and progressHandle. Each show posts a
 * fresh timeout and cancels the old one, and dismissProgress clears the dialog field, so only the
 * latest dialog's timer can close anything. All toast methods write through the single static
 * toast.
 */
package beauty.fenxingqiu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

public class UIUtils {
    private final static String TAG = UIUtils.class.getSimpleName();
    /**
     * Timeout in ms for showProgress(Context, String): 20 * 1000 = 20000, so a dialog left open
     * closes itself after 20 seconds. It is read on each call, so changing it affects later
     * dialogs only.
     */
    public static int DELAYTIME = 20 * 1000;
    static ProgressDialog mProgressDialog;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whatever thread posted it.
     */
    static Handler progressHandle = new Handler(Looper.getMainLooper());
    /**
     * The pending timeout is removed before a new one is posted, so an earlier dialog's timer
     * cannot close a newer dialog early.
     */
    static Runnable delayAction = null;
    public static Toast toast = null;

    public static void showProgress(Context ctx) {
        showProgress(ctx, null);
    }

    public static ProgressDialog showProgress(Context ctx, String msg, boolean isCancelable, int delayTime) {

        // The returned dialog is the same object kept in mProgressDialog, so dismissProgress and
        // the timer close it too.
        mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
        if (delayAction != null) {
            progressHandle.removeCallbacks(delayAction);
        }
        delayAction = new Runnable() {

            @Override
            public void run() {
                UIUtils.dismissProgress();
            }
        };
        // The dialog closes after delayTime ms unless dismissProgress is called first.
        progressHandle.postDelayed(delayAction, delayTime);
        return mProgressDialog;
    }

    public static void showProgress(Context ctx, String text) {
        // When the activity is finishing, the call returns and leaves the previous dialog and
        // timer as they were.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            Log.i(TAG, ctx + " is finishing, return");
            return;
        }
        dismissProgress();
        // With text, the dialog cannot be cancelled by the user. With empty or null text, it can
        // be cancelled and shows no message.
        if (!TextUtils.isEmpty(text)) {
            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setMessage(text);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        } else {
            mProgressDialog = new ProgressDialog(ctx);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();

        }
        if (delayAction != null) {
            progressHandle.removeCallbacks(delayAction);
        }
        delayAction = new Runnable() {

            @Override
            public void run() {
                UIUtils.dismissProgress();
            }
        };
        // A dialog shown at time t closes at t + DELAYTIME unless dismissProgress runs first.
        progressHandle.postDelayed(delayAction, DELAYTIME);
    }

    public static void showProgress(Context ctx, int resId) {
        showProgress(ctx, ResourceHelper.getString(resId));
    }

    public static void dismissProgress() {
        // Any exception from dismiss, such as a window no longer attached, is caught. The field is
        // cleared in every case, so the next show starts from null.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        } finally {
            mProgressDialog = null;
        }
    }

    public static void hideSoftInput(Context ctx, View editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that is not attached has no window token, and then the keyboard is not hidden.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * The popup takes focus and closes on an outside touch or back. It drops below parent, shifted
     * by parent.getWidth()/2 - width/2: a parent 1080 px wide and width 600 give 240, centred.
     */
    public static void showPopupWindow(View parent, View child, int width, int height) {

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        PopupWindow popupWindow = new PopupWindow(child, width,
                height);

        // 让popupWindow获取焦点
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景后点击返回键时PopupWindow会消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 水平居中于parent的偏移量
        int xPos = parent.getWidth() / 2 - popupWindow.getWidth() / 2;
        // 在parent下方弹出PopupWindow
        popupWindow.showAsDropDown(parent, xPos, 0);
    }

    /**
     * Same setup as showPopupWindow, but the window is not shown; the caller positions and shows
     * it.
     */
    public static PopupWindow getPopupWindow(View parent, View child, int width, int height) {

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的width
        // 参数3：height 指定PopupWindow的height
        PopupWindow popupWindow = new PopupWindow(child, width,
                height);

        // 让popupWindow获取焦点
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置背景后点击返回键时PopupWindow会消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int xPos = parent.getWidth() / 2 - popupWindow.getWidth() / 2;
        return popupWindow;
    }


    public static void toastLogin(Context context) {
        toast(context, "请先登录");
    }

    /**
     * One Toast is reused, so a new message replaces the text of the current toast instead of
     * queuing another. It holds the application context, so no activity is kept.
     */
    public static void toast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void toast(Context context, int resid) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resid, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resid);
        }
        toast.show();
    }


    /**
     * The button's listener is empty; clicking it still closes the dialog, because AlertDialog
     * buttons dismiss it by default.
     */
    public static void alert(Activity context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("关闭",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog ad = builder.create();
        ad.show();
    }


    /**
     * 设置listview的高度，解决显示不完全的问题
     *
     * @param listView
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each item is built fresh and measured with measure(0, 0), which is UNSPECIFIED in
            // both directions, so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider sits between each pair of items: 3 items of 100 px with a 2 px divider give
        // 300 + 2 * 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    public static void showSoftInput(final Context ctx, final EditText editText) {
        // new Handler() uses the calling thread's looper, so the caller needs one, normally the UI
        // thread. Focus and keyboard are requested 100 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                editText.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    // 获取和设置像素密度之间的转换
    public static int dipTopx(Context act, int dpValue) {
        // The cast truncates: 3 dp at density 1.5 gives 4.5, returned as 4, while dip2px returns
        // 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, act.getResources().getDisplayMetrics());
    }

    public static String getEditText(EditText et) {
        return et.getText().toString();
    }

    public static int getEditTextLength(EditText et) {
        return getEditText(et).length();
    }


    public static void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public static void hideView(View v) {
        // INVISIBLE keeps the view's layout space; goneView frees it.
        v.setVisibility(View.INVISIBLE);
    }

    public static void goneView(View v) {
        v.setVisibility(View.GONE);
    }

    public static void setSoftInputMode(Activity act, int mode) {
        act.getWindow().setSoftInputMode(mode);
    }


    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void toastError(Context ctx, String message) {
        UIUtils.toast(ctx, message);
    }


}
