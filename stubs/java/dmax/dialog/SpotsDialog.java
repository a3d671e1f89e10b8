/*
 * Builds an AlertDialog that shows the message above an indeterminate horizontal progress bar, not
 * the library's animated row of spots.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for the spots-dialog library's SpotsDialog (the served 0.7 has no Builder, which the
 * app uses): a progress dialog, an AlertDialog with the message and a running indeterminate
 * progress bar.
 */
public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setIndeterminate(true);
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        setView(progress, padding, 0, padding, padding / 2);
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            if (context == null) {
                throw new IllegalStateException("SpotsDialog.Builder: setContext was not called");
            }
            return new SpotsDialog(context, message, cancelable);
        }
    }
}
