/*
 * Content of the notify overlay: one text and one button, with a dismissal through the notifier
 * posted 10 s after creation unless refreshTimeout restarts it. The first accepted press asks the
 * notifier to show, which leads to the hint, and clears pendingShow; later presses close the
 * prompt. Presses are ignored while animating is set, which FloatNotification does during the
 * night display wait.
 */
package com.ralsalia.iris.floatnotify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsalia.iris.R;

public class FloatView extends FrameLayout implements View.OnClickListener,Runnable{
    private FloatNotifier notifier;
    private TextView contentText;
    private TextView actionButton;
    private Handler handler;
    /**
     * True from construction until the first accepted press; picks show over close in onClick.
     */
    private boolean pendingShow;
    private boolean animating;

    public FloatView(Context context, FloatNotifier notifier) {
        super(context);
        this.notifier = notifier;
        this.pendingShow = true;
        initViews();
    }
    private void showAndClearPending(Context context) {
        this.notifier.show(context);
        this.pendingShow = false;
    }
    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_float_notification, null);
        addView(root);
        this.contentText = root.findViewById(R.id.tv_content);
        this.actionButton = root.findViewById(R.id.bt_notification);
        this.actionButton.setOnClickListener(this);
        // The view itself is the Runnable posted here, so when the timeout fires, run calls
        // dismissView.
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(this, 10000);
        setBackgroundColor(android.R.color.transparent);
    }
    private void dismissView() {
        this.notifier.onDismiss();
        if (this.handler != null & this.handler.hasCallbacks(this)) {
            this.handler.removeCallbacks(this);
        }
    }
    private void handleClose() {
        this.notifier.close();
    }
    //设置显示文字
    public void showTexts() {
        contentText.setText(R.string.iris_notifi_user_canturnoff);
        actionButton.setText(R.string.iris_notifi_user_got_it);
    }

    /**
     * The pending timeout is dropped before a new one is posted, so only one is queued and it
     * counts from this call; a call 7 s after creation moves dismissal from 10 s to 17 s.
     */
    public void refreshTimeout() {
        if (handler.hasCallbacks(this)) {
            handler.removeCallbacks(this);
        }
        handler.postDelayed(this, 10000);
    }

    @Override
    public void onClick(View v) {
        // The button is the only view given this listener, and the animating check drops presses
        // made during the night display wait.
        if (animating == false && v.getId() == R.id.bt_notification) {
            if (this.pendingShow) {
                showAndClearPending(getContext());
            } else {
                handleClose();
            }
        }
    }

    @Override
    public void run() {
        dismissView();
    }

    public void setEyeConfortModeAnaimating(boolean b) {
        this.animating = b;
    }
}
