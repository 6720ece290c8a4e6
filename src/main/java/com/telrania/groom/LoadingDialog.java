/*
 * Dialog whose content is built in code: a row (LinearLayout's default horizontal orientation)
 * holding an indeterminate progress spinner and a fixed text label, centred vertically.
 */
package com.telrania.groom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text, shown while a pack downloads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, e.g. 48 at density 3. It is used as the outer padding and as the gap
        // before the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("downloading...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
