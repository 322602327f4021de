// Stand-in for com.simple.proxy (ARProxy, not served): receives the result of an activity started by
// ARProxy. Java, so that callers may take the data Intent as nullable or not.
package com.simple.proxy;

import android.content.Intent;

public interface OnResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
