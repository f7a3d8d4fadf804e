// Stand-in for Tencent's live-room anchor page (servers, camera and renderer are not rebuilt): a plain
// page that shows its role and the room and user it was opened for.
package com.tencent.trtc.live;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LiveAnchorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getClass().getSimpleName() + "\nroom: " + getIntent().getStringExtra("room_id")
                + "\nuser: " + getIntent().getStringExtra("user_id"));
        setContentView(text);
    }
}
