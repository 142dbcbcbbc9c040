/*
 * Shows a notice that downloading is disabled, with a button that dismisses it. The first text
 * view is built from three string resources joined by single spaces: the middle part is red and
 * the outer two use the normal notice color. The second text view holds a fourth resource as plain
 * text.
 */
package com.galrifen.universal.transparent;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennelia.videodownloader.R;
import com.galrifen.universal.helper.ClipBoardService;

public class TransparentDangerPrompt extends Activity {
    public ClipBoardService mclipBoardService;
    private TextView textview_downloading_disable1;
    private TextView textview_downloading_disable2;
    private Button textview_downloading_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloading_disable_prompt);
        textview_downloading_disable1 = findViewById(R.id.textview_downloading_disable1);
        textview_downloading_disable2 = findViewById(R.id.textview_downloading_disable2);
        textview_downloading_btn = findViewById(R.id.disable_download_btn);

        // The span covers the whole string and is exclusive at both ends, so text appended after
        // it does not take on this color.
        Spannable disable_msg1 = new SpannableString(getResources().getString(R.string.downloading_disable_msg1));
        disable_msg1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.download_disable_text_color)), 0, disable_msg1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview_downloading_disable1.setText(disable_msg1);
        // The float overload of setTextSize takes scaled pixels, so both views show 15sp text.
        textview_downloading_disable1.setTextSize(15);
        textview_downloading_disable2.setText(getResources().getString(R.string.downloading_disable_msg4));
        textview_downloading_disable2.setTextSize(15);

        // The spaces are appended without a span, so they keep the view's default color.
        SpannableString space_disable_msg = new SpannableString(" ");
        textview_downloading_disable1.append(space_disable_msg);
        Spannable disable_msg2 = new SpannableString(getResources().getString(R.string.downloading_disable_msg2));
        // Only this middle part uses the red color; the parts on either side use the plain notice
        // color.
        disable_msg2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.download_disable_text_color_red)), 0, disable_msg2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview_downloading_disable1.append(disable_msg2);
        SpannableString space_disable_msg2 = new SpannableString(" ");
        textview_downloading_disable1.append(space_disable_msg2);
        Spannable disable_msg3 = new SpannableString(getResources().getString(R.string.downloading_disable_msg3));
        disable_msg3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.download_disable_text_color)), 0, disable_msg3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview_downloading_disable1.append(disable_msg3);

        // The button only closes the prompt.
        textview_downloading_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
