// Stand-in for the Facebook SDK 3.x WebDialog (the Facebook web dialogs can't be had here): the
// requests dialog shows its message with a Send button; Send completes with the request sent
// to the given recipients, cancelling completes with FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context mContext;
        private final Session mSession;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            mContext = context;
            mSession = session;
            mParameters = parameters != null ? parameters : new Bundle();
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mSession, mParameters, mListener);
        }
    }

    private final OnCompleteListener mListener;
    private boolean mCompleted;

    private WebDialog(Context context, final Session session, final Bundle parameters, OnCompleteListener listener) {
        super(context);
        mListener = listener;
        setTitle(parameters.getString("title"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        layout.addView(message);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the session only when Send is pressed and reports to the listener,
                // whereas the Facebook SDK's builder throws this exception when given a closed
                // session.
                if (session == null || !session.isOpened()) {
                    complete(null, new FacebookException("Attempted to use a Session that was not open."));
                } else {
                    // The result is made locally: a random request id and the "to" parameter
                    // copied back.
                    Bundle values = new Bundle();
                    values.putString("request", UUID.randomUUID().toString());
                    values.putString("to", parameters.getString("to"));
                    complete(values, null);
                }
                dismiss();
            }
        });
        layout.addView(send);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled request"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (!mCompleted && mListener != null) {
            mCompleted = true;
            mListener.onComplete(values, error);
        }
    }
}
