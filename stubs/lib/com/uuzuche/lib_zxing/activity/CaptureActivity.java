// Stand-in for the QR scanner's CaptureActivity (a camera device, not rebuilt): the code's text is typed in and
// returned as a decoded scan, extras "result_type" = 1 and "result_string"; back cancels.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("二维码内容");
        Button button = new Button(this);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports success even for an empty field, with no decoding at all, unlike the
                // library, which returns only after decoding a code from the camera.
                setResult(RESULT_OK, new Intent()
                        .putExtra("result_type", 1)
                        .putExtra("result_string", input.getText().toString()));
                finish();
            }
        });
        layout.addView(input);
        layout.addView(button);
        setContentView(layout);
    }
}
