// Stand-in for Tencent's live-room audience page: a plain page that shows its role, room and user.
package com.tencent.trtc.live;

public class LiveAudienceActivity extends LiveAnchorActivity {
}
