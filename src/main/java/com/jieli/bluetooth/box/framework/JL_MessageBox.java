/*
 * Shows one shared popup with a message and zero, one or two buttons, plus short and long toasts,
 * all through static methods. setContext must run first: it inflates the popup once, each popup
 * method returns quietly while it is missing, and the resource-id overloads resolve text through
 * mContext. Each show call rewrites the shared content view's buttons, labels, handlers and
 * message, then calls showDialog. A popup with no buttons acts as a progress notice that closes
 * itself after about ten seconds.
 */
package com.jieli.bluetooth.box.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jieli.bluetooth.box.R;

/**
 * 用法：
 * JL_MessageBox.setContext(this);
 * 弹出对话框：JL_MessageBox.showInformation(getWindow().peekDecorView(), i);
 */
public class JL_MessageBox {
    static Context mContext;
    static Toast mToast;
    /**
     * One popup reused by every call; created focusable, so it takes key and touch input while
     * shown.
     */
    private static PopupWindow mMessageBox;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first uses this
     * class.
     */
    private static Handler mHandler = new Handler();
    /**
     * Time of the latest showDialog call; the back key and the auto-dismiss timer both measure
     * from it.
     */
    private static long mShowTime = 0;

    public static void setContext(Context context) {
        // Only the first call has any effect; later calls keep the first popup and context.
        if(null == mMessageBox) {
            mContext = context.getApplicationContext();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.layout_message_box, null);
            mMessageBox = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
    }

    public static void showExit(View parent, String hintText, String text,
                                View.OnClickListener listener) {
        if (null == mMessageBox) {
            return;
        }
        View view = mMessageBox.getContentView();
        RelativeLayout layout1 = view.findViewById(R.id.button_2_layout);
        layout1.setVisibility(View.GONE);
        RelativeLayout layout0 = view.findViewById(R.id.button_1_layout);
        layout0.setVisibility(View.VISIBLE);
        Button button = view.findViewById(R.id.msg_button_1);
        button.setText(text);
        if(null == listener){
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener given, the button ends the process.
                    System.exit(0);
                }
            };
        }
        button.setOnClickListener(listener);
        TextView message = view.findViewById(R.id.message);
        message.setText(hintText);

        showDialog(parent);
    }

    private static void showDialog(View parent){
        if (null == mMessageBox) {
            return;
        }
        mShowTime = System.currentTimeMillis();
        // Skips showing when the parent belongs to an activity that is finishing or destroyed.
        if(null == parent.getContext() || parent.getContext() instanceof Activity){
            Activity activity = (Activity) parent.getContext();
            if(activity.isDestroyed() || activity.isFinishing()){
                return;
            }
        }

        // A popup that is already up is not shown again; the contents the caller just set change
        // in place.
        if(!mMessageBox.isShowing()){
            mMessageBox.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        // Focus on the content view lets it receive the back key.
        mMessageBox.getContentView().setFocusable(true);
        mMessageBox.getContentView().setFocusableInTouchMode(true);
        mMessageBox.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back closes the popup when a button is visible; a buttonless popup
                        // ignores back until it has been up more than ten seconds. The key is
                        // consumed either way.
                        if(View.GONE != mMessageBox.getContentView().findViewById(R.id.button_1_layout).getVisibility()
                        || View.GONE != mMessageBox.getContentView().findViewById(R.id.button_2_layout).getVisibility()){
                            mMessageBox.dismiss();
                        }
                        if(10000 < (System.currentTimeMillis() - mShowTime)){
                            mMessageBox.dismiss();
                        }
                    }
                }
                return true;
            }
        });
        RelativeLayout layout0 = mMessageBox.getContentView().findViewById(R.id.button_1_layout);
        RelativeLayout layout1 = mMessageBox.getContentView().findViewById(R.id.button_2_layout);
        // Only a buttonless popup closes itself: the timer fires after ten seconds and dismisses
        // only if no later show has reset mShowTime in the meantime.
        if(View.GONE == layout0.getVisibility()
                && View.GONE == layout1.getVisibility()){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(10000 < (System.currentTimeMillis() - mShowTime)){
                        mMessageBox.dismiss();
                    }
                }
            },10000);
        }
    }

    public static void showExit(View parent, String message, View.OnClickListener listener) {
        // Uses the quit label from resources; a null listener still makes the button exit the
        // process.
        showExit(parent, message, mContext.getString(R.string.button_text_quit), listener);
    }

    public static void showExit(View parent, int message, int text, View.OnClickListener listener) {
        showExit(parent, mContext.getString(message), mContext.getString(text), listener);
    }

    public static void showExit(View parent, int message, View.OnClickListener listener) {
        showExit(parent, mContext.getString(message), listener);
    }

    public static void showInformation(View parent, String message, String text) {
        if (null == mMessageBox) {
            return;
        }
        View view = mMessageBox.getContentView();
        RelativeLayout layout1 = view.findViewById(R.id.button_2_layout);
        layout1.setVisibility(View.GONE);
        RelativeLayout layout0 = view.findViewById(R.id.button_1_layout);
        layout0.setVisibility(View.VISIBLE);
        Button button = view.findViewById(R.id.msg_button_1);
        button.setText(text);
        // This single button only closes the popup.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMessageBox.dismiss();
            }
        });
        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);

        showDialog(parent);
    }

    public static void showInformation(View parent, int message) {
        showInformation(parent, mContext.getString(message), mContext.getString(R.string.button_text_ok));
    }

    public static void showToastShort(int text) {
        showToastShort(mContext.getString(text));
    }

    public static void showToastShort(String text) {
        // Cancels the previous toast so repeated calls replace it instead of queueing behind it.
        if(null != mToast){
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showToastLong(int text) {
        if(null != mToast){
            mToast.cancel();
        }
        // Passes the resource id straight to Toast.makeText, which resolves it.
        mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        mToast.show();
    }

    public static void showProcess(View parent, String text) {
        if (null == mMessageBox) {
            return;
        }
        View view = mMessageBox.getContentView();
        RelativeLayout layout0 = view.findViewById(R.id.button_1_layout);
        // Hiding both buttons makes this a progress popup, which showDialog closes after ten
        // seconds and back cannot close sooner.
        layout0.setVisibility(View.GONE);
        RelativeLayout layout1 = view.findViewById(R.id.button_2_layout);
        layout1.setVisibility(View.GONE);
        TextView message = view.findViewById(R.id.message);
        message.setText(text);

        showDialog(parent);
    }

    public static void showProcess(View parent, int text) {
        showProcess(parent, mContext.getString(text));
    }

    public static void showConfirmation(View parent, String message, String text0,
                                        View.OnClickListener listener0, String text1,
                                        View.OnClickListener listener1) {
        if (null == mMessageBox) {
            return;
        }
        View view = mMessageBox.getContentView();
        RelativeLayout layout0 = view.findViewById(R.id.button_1_layout);
        // A null label hides that button; a null listener makes the button just close the popup.
        if (text0 != null) {
            layout0.setVisibility(View.VISIBLE);
            Button button = view.findViewById(R.id.msg_button_1);
            button.setText(text0);
            if (null == listener0) {
                listener0 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMessageBox.dismiss();
                    }
                };
            }
            button.setOnClickListener(listener0);
        } else {
            layout0.setVisibility(View.GONE);
        }
        RelativeLayout layout1 = view.findViewById(R.id.button_2_layout);
        if (text1 != null) {
            layout1.setVisibility(View.VISIBLE);
            Button button = view.findViewById(R.id.msg_button_2);
            button.setText(text1);
            if (null == listener1) {
                listener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mMessageBox.dismiss();
                    }
                };

            }
            button.setOnClickListener(listener1);
        } else {
            layout1.setVisibility(View.GONE);
        }
        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);

        showDialog(parent);
    }

    public static void showConfirmation(View parent, String message) {
        // One OK button that closes the popup; the second button is hidden.
        showConfirmation(parent, message, mContext.getString(R.string.button_text_ok), null,
                null, null);
    }

    public static void showConfirmation(View parent, int message) {
        showConfirmation(parent, mContext.getString(message), mContext.getString(R.string.button_text_ok), null,
                null, null);
    }

    public static void showConfirmation(View parent, int message, int text0,
                                        View.OnClickListener listener0, int text1,
                                        View.OnClickListener listener1) {
        // Every id is resolved to a string here, so both buttons are shown.
        showConfirmation(parent, mContext.getString(message), mContext.getString(text0),
                listener0, mContext.getString(text1), listener1);
    }

    public static void dismiss() {
        if (null == mMessageBox) {
            return;
        }
        // Closes whatever the shared popup shows; does nothing before setContext.
        mMessageBox.dismiss();
    }
}
