// Stand-in for uuzuche lib_zxing's scanner (not served): a camera device. What is held in front of
// the camera is the text of the setting "lib_zxing.scan" (a system property); the screen returns it at
// once as the real one does after a decode (result_type 1 and result_string), or result_type 2 when
// there is nothing to read.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = System.getProperty("lib_zxing.scan", "");
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, text.isEmpty() ? CodeUtils.RESULT_FAILED : CodeUtils.RESULT_SUCCESS);
        bundle.putString(CodeUtils.RESULT_STRING, text);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
