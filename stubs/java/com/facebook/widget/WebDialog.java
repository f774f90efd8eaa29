// Stand-in for the Facebook SDK 3.x requests dialog: a plain dialog with Send and Cancel. Send
// completes with a new "request" id; Cancel completes with FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session is ignored here; the Facebook SDK's builder throws when it is not open and
         * takes the app ID and token from it.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, listener);
        }
    }

    private WebDialog(Context context, Bundle parameters, final OnCompleteListener listener) {
        super(context);
        setTitle("Send request to " + parameters.getString("to"));
        setMessage(parameters.getString("message"));
        // Back does not close this dialog; in the SDK, back cancels with
        // FacebookOperationCanceledException.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Bundle values = new Bundle();
                values.putString("request", UUID.randomUUID().toString());
                if (listener != null)
                    listener.onComplete(values, null);
            }
        });
        setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onComplete(null, new FacebookOperationCanceledException("User canceled request"));
            }
        });
    }
}
