/*
 * Shows a dialog with no title and a notice built from colored text segments, and closes it when
 * its button is pressed. onCreate loads the layout and fills the first text view by appending
 * three string resources separated by single spaces. The middle segment uses the red color
 * resource and the outer two use the normal one. The second view gets a plain string.
 */
package com.galrifen.universal.completeprompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.helper.ClipBoardService;

public class DownlaodingDisablePrompt extends Dialog {

    public DownlaodingDisablePrompt(@NonNull Context context) {
        super(context);
    }

    public ClipBoardService mclipBoardService;

    private TextView textview_downloading_disable1;
    private TextView textview_downloading_disable2;
    private Button textview_downloading_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView. Requesting a window feature after content is added
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.downloading_disable_prompt);

        // Lookups only work after setContentView. If an id is missing from the layout, the view is
        // null and the setText calls below fail.
        textview_downloading_disable1 = findViewById(R.id.textview_downloading_disable1);
        textview_downloading_disable2 = findViewById(R.id.textview_downloading_disable2);

        textview_downloading_btn = findViewById(R.id.disable_download_btn);


        Spannable wordtoSpan = new SpannableString(getContext().getResources().getString(R.string.downloading_disable_msg1));

        // The span covers [0, length), so a message of 10 chars is colored over 0..9. The
        // exclusive end keeps text appended later from inheriting this color.
        wordtoSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.download_disable_text_color)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview_downloading_disable1.setText(wordtoSpan);
        // setTextSize(float) uses scaled pixels, so 15 means 15sp.
        textview_downloading_disable1.setTextSize(15);


        textview_downloading_disable2.setText(getContext().getResources().getString(R.string.downloading_disable_msg4));
        textview_downloading_disable2.setTextSize(15);


        // The unspanned space takes the view's default text color and only separates the colored
        // segments.
        SpannableString toAppendSpannable = new SpannableString(" ");
        textview_downloading_disable1.append(toAppendSpannable);

        Spannable wordtoSpan3 = new SpannableString(getContext().getResources().getString(R.string.downloading_disable_msg2));

        wordtoSpan3.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.download_disable_text_color_red)), 0, wordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // append switches the view to an editable buffer, and each appended segment keeps its own
        // color span.
        textview_downloading_disable1.append(wordtoSpan3);

        SpannableString toAppendSpannable1 = new SpannableString(" ");

        textview_downloading_disable1.append(toAppendSpannable1);

        Spannable wordtoSpan1 = new SpannableString(getContext().getResources().getString(R.string.downloading_disable_msg3));

        wordtoSpan1.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.download_disable_text_color)), 0, wordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textview_downloading_disable1.append(wordtoSpan1);


        textview_downloading_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });
    }

}
