// Stand-in for Tencent's video-call page: a plain page that shows its role, room and user.
package com.tencent.trtc.live;

public class VideoCallingActivity extends LiveAnchorActivity {
}
