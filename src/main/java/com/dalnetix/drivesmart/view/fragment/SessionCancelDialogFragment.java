/*
 * Shows a two-button dialog, with an untitled window and a transparent background, and reports
 * which button was tapped. The message and button labels come from the layout unless setDialogType
 * was applied, in which case onCreateView replaces them with the end-of-session texts. onClick
 * passes true for the delete button and false for the continue button, and it does not dismiss the
 * dialog itself.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;

public class SessionCancelDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface SessionCancelDialogListener {

        void onCancelDialogResult(boolean ok);
    }

    private SessionCancelDialogListener listener;

    public SessionCancelDialogFragment() {
    }

    private TextView messageText;
    /**
     * Argument key read in onCreateView; missing arguments or a false value keep the layout's
     * default texts.
     */
    private static final String SCORE = "SCORE";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View gv = inflater.inflate(R.layout.fragment_session_cancel, null);
        messageText = (TextView) gv.findViewById(R.id.v1);
        // ok
        gv.findViewById(R.id.btnContinue).setOnClickListener(this);
        // cancel
        gv.findViewById(R.id.btDelete).setOnClickListener(this);

        if (getArguments() != null && getArguments().getBoolean(SCORE)) {
            messageText.setText(getResources().getString(R.string.end_session_cancel_message));
            ((TextView) gv.findViewById(R.id.btnContinue))
                    .setText(getResources().getString(R.string.end_session_cancel_continue));
            ((TextView) gv.findViewById(R.id.btDelete)).setText(getResources().getString(R.string.end_session_cancel_delete));
        }

        return gv;
    }

    /**
     * Replaces the fragment's arguments with a new bundle, so any arguments set earlier are lost,
     * and it must be called before the fragment is added.
     */
    public static void setDialogType(DialogFragment f) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(SCORE, true);
        f.setArguments(bundle);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps on either button do nothing.
        if (listener != null) {
            listener.onCancelDialogResult(v.getId() == R.id.btDelete);
        }
    }

    public void setListener(SessionCancelDialogListener listener) {
        this.listener = listener;
    }
}
