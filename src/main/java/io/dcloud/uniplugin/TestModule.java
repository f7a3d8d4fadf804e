/*
 * Exposes native features to uni-app JavaScript: a face-check page and other pages started for a
 * result, live-video pages, video SDK licence setup, card scanning through an OCR SDK, and a
 * document flow that downloads a .docx, fills its bookmarks and previews the generated HTML. Each
 * JS method reads a JSONObject of options and usually answers through a UniJSCallback. Callbacks
 * that must answer later are kept in fields and are reached from onActivityResult or from OCR
 * listeners. Request codes tell onActivityResult which stored callback a returning page belongs
 * to, so the start method must store its callback before that page returns. Scanning relies on
 * zwmInitSdk, whose call to initSdk configures the OCR SDK, and failures reach JS only after
 * addErrorCallback.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.ISdkOcrEntityResultListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.entity.DriverLicenseCardResult;
import com.tencent.ocr.sdk.entity.IdCardOcrResult;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;
import com.tencent.trtc.live.LiveAnchorActivity;
import com.tencent.trtc.live.LiveAudienceActivity;
import com.tencent.trtc.live.VideoCallingActivity;
import com.zwmdoc.mylibrary.MyBookMarks;
import com.zwmdoc.mylibrary.PreviewActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.camera.NV21ToBitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Each instance keeps the stored callbacks, the bookmark map and the document options between
 * calls. Only faceCheckNvueCallback and uniAppPath are static, so those two are shared by all
 * instances.
 */
public class TestModule extends UniModule {
    private static final String TAG = "TestModule";

    private Boolean isGetListStart = false;
    /**
     * Bound to the main looper. down posts the finished download through it, so loadFile, which
     * starts an activity, runs on the UI thread and not on whatever thread DownloadUtil reports
     * from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * These request codes are passed to startActivityForResult and compared in onActivityResult to
     * pick a callback. They are public static and not final, so a reassignment anywhere changes
     * routing for every instance.
     */
    public  static int REQUEST_CODE = 1000;
    public  static int REQUEST_CODE_DOC = 1001;
    public  static int REQUEST_CODE_NVUE = 1002;
    public  static String httpUrl = "";
    /**
     * Holds the path from the latest faceCheck or faceCheckNvue call, because both methods write
     * this static field.
     */
    public  static String uniAppPath = "";

    UniJSCallback connectionback;

    @UniJSMethod(uiThread = true)
    public void faceCheck(JSONObject options, UniJSCallback faceCheckCallback) {
        // This is read before the context check, so the path is stored even when no page can be
        // started.
        uniAppPath = options.getString("path");
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                String targetId = options.getString("targetId");

                Intent intent = new Intent(mUniSDKInstance.getContext(), MyFaceCheckActivity.class);
                intent.putExtra("uniPath", uniAppPath);
                // compress is forwarded only when the key exists. If the key is present but its
                // value is null, fastjson's getIntValue yields 0.
                if (options.containsKey("compress")) {
                    intent.putExtra("compress",  options.getIntValue("compress"));
                }
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,  REQUEST_CODE);
            }

        // The callback is stored after the page is started, which works because the result arrives
        // later through onActivityResult with REQUEST_CODE. A null argument leaves any earlier
        // stored callback in place.
        if (faceCheckCallback != null) {
           this.faceCheckCallback = faceCheckCallback;
        }
    }

    /**
     * Pending face-check callback. onActivityResult answers it once and then sets it to null.
     */
    UniJSCallback faceCheckCallback;

    /**
     * This field is static, so it is shared by every module instance. onActivityResult answers it
     * on each REQUEST_CODE_NVUE return and does not clear it, so it stays set until a later
     * faceCheckNvue call replaces it.
     */
    static UniJSCallback faceCheckNvueCallback;

    @UniJSMethod(uiThread = true)
    public void faceCheckNvue(JSONObject options, UniJSCallback faceCheckNvueCallback) {
        uniAppPath = options.getString("path");
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            String targetId = options.getString("targetId");

            // This opens the same page as faceCheck. Only the request code and where the callback
            // is stored differ, and that is what lets onActivityResult tell the two results apart.
            Intent intent = new Intent(mUniSDKInstance.getContext(), MyFaceCheckActivity.class);
            intent.putExtra("uniPath", uniAppPath);
            if (options.containsKey("compress")) {
                intent.putExtra("compress",  options.getIntValue("compress"));
            }
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,  REQUEST_CODE_NVUE);
        }

        if (faceCheckNvueCallback != null) {
            // The parameter shadows the static field, so the assignment goes through the class
            // name.
            TestModule.faceCheckNvueCallback = faceCheckNvueCallback;
        }
    }
    @UniJSMethod(uiThread = true)
    public void videoTelephone(JSONObject options, UniJSCallback callback) {
        String roomId = options.getString("roomId");
        String myId = options.getString("myId");
        String targetId = options.getString("targetId");
        String isAudience = options.getString("isAudience");

        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();

            // isAudience is compared as a string. "1" opens the audience page, "2" opens the
            // video-call page, and anything else, including null, opens the anchor page. All three
            // pages receive the same room_id and user_id extras.
            if (TextUtils.equals(isAudience,"1")) {
                Intent intent = new Intent(activity, LiveAudienceActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("user_id", myId);
                activity.startActivity(intent);
            }else if (TextUtils.equals(isAudience,"2")) {
                Intent intent = new Intent(activity, VideoCallingActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("user_id", myId);
                activity.startActivity(intent);
            }else {
                Intent intent = new Intent(activity, LiveAnchorActivity.class);
                intent.putExtra("room_id", roomId);
                intent.putExtra("user_id", myId);
                activity.startActivity(intent);
            }

        }
    }

    @UniJSMethod(uiThread = true)
    public void initVideoSDK(JSONObject options, UniJSCallback callback) {
        String licenceUrl = options.getString("licenceUrl");
        String licenceKey = options.getString("licenceKey");

        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            TXLiveBase.setLogLevel(4);
            // 配置 license 路径
            TXLiveBase.getInstance().setLicence(mUniSDKInstance.getContext(), licenceUrl, licenceKey);
            // The listener only logs the licence result, so JS is never told whether the licence
            // loaded.
            TXLiveBase.setListener(new TXLiveBaseListener() {
                @Override
                public void onLicenceLoaded(int result, String reason) {
                    Log.i(TAG, "onLicenceLoaded: result:" + result + ", reason:" + reason);
                }
            });
        }
        // The callback is answered at once with an empty result, whatever the licence outcome
        // turns out to be.
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("result","");
            callback.invoke(ret);
        }
    }

 /**
  * The signature name that loadFile passes to replaceBookmarksToHtml. Each changeDocToHtml call
  * overwrites it, while loadLocalFile passes the literal "name" instead.
  */
 String signName = "name";
    /**
     * Glide loads the string as its model and decodes it to a Bitmap, and only then does down
     * start the download with that image. If loading fails, onResourceReady never runs, so no
     * download happens and docCallback is not answered.
     */
    void downImage(String docBase64Image, Context context, String url, int width, int height,String title) {
        Glide.with(context)
                .asBitmap()
                .load(docBase64Image)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        down(url, width, height,title,resource);
                    }
                });
    }

    /**
     * The image from the last changeDocToHtml call. An empty or missing value skips Glide and
     * downloads with a null bitmap.
     */
    String docBase64Image = "";
    /**
     * Maps bookmark names to replacement text for the document. It persists across calls and is
     * read by both loadFile and loadLocalFile.
     */
    HashMap<String, String> bookMarks = new HashMap<>();

    /**
     * Answered by onActivityResult each time a preview started with REQUEST_CODE_DOC returns. It
     * is not cleared, so it stays set for later returns.
     */
    UniJSCallback docCallback;
    @UniJSMethod(uiThread = true)
    public void changeDocToHtml(JSONObject options, UniJSCallback callback) {
        // This method requires mUniSDKInstance to be set, because its context is read here with no
        // check and loadFile later casts that context to Activity.
        Context context = mUniSDKInstance.getContext();
        docBase64Image = options.getString("image");
        signName = options.getString("signature");
        JSONArray bookMarkKeys = options.getJSONArray("bookMarkKeys");
        JSONArray bookMarkValues = options.getJSONArray("bookMarkValues");
        // A missing width or height is read as 0. Only the pair -1 and -1 makes loadFile also
        // rewrite the bookmarks inside the docx file.
        int width = options.getIntValue("width");
        int height = options.getIntValue("height");
        String title = options.getString("title");
        // Bookmarks are replaced only when both arrays are given and have the same length;
        // otherwise the map from the previous call is kept. Key i pairs with value i, and a
        // repeated key keeps its last value.
        if (bookMarkKeys != null && bookMarkValues != null && bookMarkKeys.size() == bookMarkValues.size()) {
            bookMarks = new HashMap<>();
            for (int i = 0; i < bookMarkKeys.size(); i++) {
                bookMarks.put(bookMarkKeys.getString(i), bookMarkValues.getString(i));
            }
        }
        String url = options.getString("url");
        if (callback != null) {
            docCallback = callback;
        }

        // TextUtils.isEmpty is also true for null, so a missing image goes straight to the
        // download with a null bitmap.
        if (TextUtils.isEmpty(docBase64Image)) {
            down(url, width, height,title,null);
        }else {
            downImage(docBase64Image, context, url, width,height,title);
        }


    }

    /**
     * Updates the bookmarks, signName and docCallback exactly as changeDocToHtml does. It ignores
     * url, width, height, title and image, and renders the bundled raw document with a bundled
     * drawable through loadLocalFile.
     */
    @UniJSMethod(uiThread = true)
    public void changeDocToHtmlTest(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        docBase64Image = options.getString("image");
        signName = options.getString("signature");
        JSONArray bookMarkKeys = options.getJSONArray("bookMarkKeys");
        JSONArray bookMarkValues = options.getJSONArray("bookMarkValues");
        int width = options.getIntValue("width");
        int height = options.getIntValue("height");
        String title = options.getString("title");
        if (bookMarkKeys != null && bookMarkValues != null && bookMarkKeys.size() == bookMarkValues.size()) {
            bookMarks = new HashMap<>();
            for (int i = 0; i < bookMarkKeys.size(); i++) {
                bookMarks.put(bookMarkKeys.getString(i), bookMarkValues.getString(i));
            }
        }
        String url = options.getString("url");
        if (callback != null) {
            docCallback = callback;
        }


        // The size is fixed at 80 by 30 and the title is empty. file is null, which matters only
        // when width and height are both -1.
        loadLocalFile(null, 80, 30,"",
                BitmapFactory.decodeResource(context.getResources(), R.drawable.face_check_btn_back_play));
    }



    /**
     * Turns the bitmap into a PNG byte stream (PNG ignores the quality value of 100). It then
     * converts the bundled raw document with the bookmarks into an HTML file and opens
     * PreviewActivity on it. Because the request code is REQUEST_CODE, docCallback is not answered
     * when the preview closes.
     */
    void loadLocalFile(File file, int width, int height,String title,Bitmap bitmap){
        InputStream inputStream;
        ByteArrayInputStream byteArrayInputStream = null;
        if (bitmap!=null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byteArrayInputStream= new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }

        Context context = mUniSDKInstance.getContext();
        inputStream = context.getResources().openRawResource(R.raw.lorem_ipsum);
        // The pair -1 and -1 first rewrites the bookmarks in the docx file itself. An IOException
        // there is only printed, and the HTML step still runs.
        if (width == -1 && height == -1) {
            try {
                MyBookMarks.changeDocxBookmarks(bitmap,file, context, bookMarks);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The literal "name" is passed as the signature, not signName.
            String path = MyBookMarks.replaceBookmarksToHtmlin(inputStream, context, bookMarks, byteArrayInputStream,width, height,"name");
            Intent intent = new Intent(mUniSDKInstance.getContext(), PreviewActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("title", title);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like loadLocalFile but converts the downloaded file, uses signName and starts the
     * preview with REQUEST_CODE_DOC, so closing the preview answers docCallback with return 1. If
     * conversion throws, the exception is only printed, no preview opens and JS gets no answer.
     */
    void loadFile(File file,  int width, int height,String title,Bitmap bitmap) {
        Context context = mUniSDKInstance.getContext();
        ByteArrayInputStream byteArrayInputStream = null;
        if (bitmap!=null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byteArrayInputStream= new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }

        if (width == -1 && height == -1) {
            try {
                MyBookMarks.changeDocxBookmarks(bitmap,file, context, bookMarks);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            String path = MyBookMarks.replaceBookmarksToHtml(file, context, bookMarks,byteArrayInputStream,width, height,signName);
            Intent intent = new Intent(mUniSDKInstance.getContext(), PreviewActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("title", title);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_DOC);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Every call downloads to the same path, downloadDocx.docx in the app's external files
     * directory, so calls made close together target one file.
     */
    void down(String url,int width, int height,String title,Bitmap bitmap){
        Context context = mUniSDKInstance.getContext();
        String path = context.getExternalFilesDir("").getAbsolutePath()+"/downloadDocx.docx";

        DownloadUtil.get(context).download(url, path, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess( final File file) {
                // The width, height, title and bitmap captured from this call are handed to
                // loadFile on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFile(file,  width, height,title,bitmap);
                    }
                });

                Log.i("注意", "下载成功");
            }

            @Override
            public void onDownloading(int progress) {
                Log.i("注意", progress +"%");
            }

            // Nothing happens on failure, so docCallback is answered only when a preview actually
            // opened and returned.
            @Override
            public void onDownloadFailed() {

            }
        });
    }




    /**
     * Results are routed by request code. REQUEST_CODE is shared by faceCheck, showPdfView,
     * gotoNativePage and loadLocalFile, so a return from any of those pages reaches the face-check
     * branch. faceCheckCallback is answered once and then cleared, so only the first return after
     * the faceCheck call that stored it reaches JS.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The face-check page leaves its result in the static MyFaceCheckActivity.bitmap. It is
        // sent as base64 under image, or as an empty string when no bitmap is set.
        if (requestCode == REQUEST_CODE && faceCheckCallback != null) {
            if (MyFaceCheckActivity.bitmap != null) {
                JSONObject jsonObject = new JSONObject();
                String base64 = NV21ToBitmap.bitmapToBase64(MyFaceCheckActivity.bitmap);
                jsonObject.put("image", base64);
                faceCheckCallback.invoke(jsonObject);
            }else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("image", "");
                faceCheckCallback.invoke(jsonObject);
            }
            faceCheckCallback = null;

        }if (requestCode == REQUEST_CODE_NVUE && faceCheckNvueCallback != null) {
            if (MyFaceCheckActivity.bitmap != null) {
                JSONObject jsonObject = new JSONObject();
                String base64 = NV21ToBitmap.bitmapToBase64(MyFaceCheckActivity.bitmap);
                jsonObject.put("image", base64);
                faceCheckNvueCallback.invoke(jsonObject);
            }else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("image", "");
                faceCheckNvueCallback.invoke(jsonObject);
            }

        }
        // Answers the document caller with return 1 for any result code, including a cancelled
        // preview.
        if (requestCode == REQUEST_CODE_DOC && docCallback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("return", "1");
            docCallback.invoke(jsonObject);
        }
        // The super call is skipped only when a REQUEST_CODE result carries a respond extra, and
        // that extra is only logged.
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            String result = data.getStringExtra("respond");
            Log.e(TAG,"原生页面返回----"+result);
        } else {
            // 调用父类方法，处理其他情况下的返回数据
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Success is answered as soon as the page is started, not when it closes.
     */
    @UniJSMethod(uiThread = true)
    public void showPdfView(JSONObject options, UniJSCallback callback) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {

            Intent intent = new Intent(mUniSDKInstance.getContext(), MyPdfViewActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,  REQUEST_CODE);
        }

        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "success");
            callback.invoke(jsonObject);
        }

    }


    /**
     * Success is answered as soon as the permission request call returns, without any grant
     * result.
     */
    @UniJSMethod(uiThread = true)
    public void initFaceCheckSDK(JSONObject options, UniJSCallback callback) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            MyPermissionUtil.getInstance().videoPermission(mUniSDKInstance.getContext());
        }
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "success");
            callback.invoke(jsonObject);
        }

    }

    /**
     * This must run before showOcrSDK, since it is what passes the credentials to initSdk. The SDK
     * is set up only when the context is an Activity, yet success is answered in both cases.
     */
    @UniJSMethod(uiThread = true)
    public void zwmInitSdk(JSONObject options, UniJSCallback callback) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            String secretId = options.getString("secretId");
            String secretKey = options.getString("secretKey");
            String token = options.getString("token");
            Application application = activity.getApplication();
            initSdk(application, secretId, secretKey, token);
        }
        Log.e(TAG,"testAsyncFunc--"+options);
        // Only a true value changes the setting; false or no value leaves isRemoveAlbum as it was.
        if (options.getBooleanValue("isShowAlbum")) {
            CustomConfigUtil.getInstance().isRemoveAlbum = false;
        }
        int i = mUniSDKInstance.getContext().getResources().getColor(R.color.colorPrimary);

        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "success");
            callback.invoke(jsonObject);
        }

    }



    /**
     * type is mapped to the OcrType of the same name and the scan is started through
     * startZwmOcrCheck. An unknown or missing type starts nothing. The callback first gets code
     * success and is kept alive, then stored in recvjsCallback so the scan result can arrive later
     * through it.
     */
    @UniJSMethod(uiThread = true)
    public void showOcrSDK(JSONObject options, UniJSCallback callback) {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            String targetId = options.getString("targetId");
            String title = options.getString("title");
            String type = options.getString("type");

            if (TextUtils.equals(type,"IDCardOCR_BACK")) {
                startZwmOcrCheck(activity, OcrType.IDCardOCR_BACK);
            }else if (TextUtils.equals(type,"IDCardOCR_FRONT")) {
                startZwmOcrCheck(activity, OcrType.IDCardOCR_FRONT);
            }else if (TextUtils.equals(type,"BusinessCardOCR")) {
                startZwmOcrCheck(activity, OcrType.BusinessCardOCR);
            }else if (TextUtils.equals(type,"DriverLicenseOCR_FRONT")) {
                startZwmOcrCheck(activity, OcrType.DriverLicenseOCR_FRONT);
            }else if (TextUtils.equals(type,"DriverLicenseOCR_BACK")) {
                startZwmOcrCheck(activity, OcrType.DriverLicenseOCR_BACK);
            }else if (TextUtils.equals(type,"BankCardOCR")) {
                startZwmOcrCheck(activity, OcrType.BankCardOCR);
            }
        }
        Log.e(TAG,"testAsyncFunc--"+options);
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "success");
            recvjsCallback = callback;
            callback.invokeAndKeepAlive(jsonObject);
        }
    }

    /**
     * Holds the callback from the latest showOcrSDK call. Each new call replaces it, so only the
     * newest caller receives scan results.
     */
    UniJSCallback recvjsCallback;
    /**
     * Registers a kept-alive callback for OCR failures, and popTip sends each failure to it until
     * it is replaced.
     */
    @UniJSMethod(uiThread = true)
    public void addErrorCallback(JSONObject options, UniJSCallback callback) {
        Log.e(TAG,"testAsyncFunc--"+options);
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "success");
            errorCallback = callback;
            callback.invokeAndKeepAlive(jsonObject);
        }
    }

    UniJSCallback errorCallback;

    /**
     * Only errorCode reaches JS, under the key error, and errorMsg is not sent. When no error
     * callback is registered, the failure is dropped.
     */
    private void popTip(String errorCode, String errorMsg) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("error", errorCode);
        if (errorCallback!=null) {
            errorCallback.invokeAndKeepAlive(jsonObject);
        }
    }


    /**
     * Builds the SDK config from the given credentials with BankCardOCR as the configured type and
     * auto-or-manual detection. The auto timeout is 20*1000 ms, which is 20 seconds, and the
     * reflection, reshoot, copy and border warnings are switched on.
     */
    private void initSdk(Application application,String secretId,String secretKey,String token) {
        OcrModeType ocrDetectModeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;

        OcrModeType ocrModeType = OcrModeType.OCR_DETECT_AUTO_MANUAL;

        OcrType ocrType = OcrType.BankCardOCR;

        OcrSDKConfig config = OcrSDKConfig.newBuilder(secretId, secretKey, token)
                .ocrType(ocrType)
                .setModeType(ocrModeType)
                .setReflectWarn(true)
                .setAutoTimeout(20*1000)
                .setReshootWarn(true)
                .setCopyWarn(true)
                .setBorderCheckWarn(true)
                .build();

        OcrSDKKit.getInstance().initWithConfig(application, config);
    }


    /**
     * Copies each top-level entry into a new raw HashMap. Nested values are the same objects as in
     * the source, not copies.
     */
    private Map getMapFromJson(JSONObject jsonObject) {
        Map map = new HashMap();
        Iterator iterator = jsonObject.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            map.put(entry.getKey(), entry.getValue());
        }

        return map;
    }


    /**
     * 开始身份证人像识别
     *
     * @param activity 上下文context
     */
    private void startIdCardFront(Activity activity) {
        // On success the decoded image goes to NativePageActivity through its static bitmap field,
        // and that page opens with REQUEST_CODE.
        OcrSDKKit.getInstance().startProcessOcrResultEntity(activity, OcrType.IDCardOCR_FRONT, CustomConfigUtil.getInstance().getSwitchConfig(), IdCardOcrResult.class, new ISdkOcrEntityResultListener<IdCardOcrResult>() {
            @Override
            public void onProcessSucceed(IdCardOcrResult result, String image) {
                NativePageActivity.bitmap = ImageConvertUtil.base64ToBitmap(image);
                Intent intent = new Intent(mUniSDKInstance.getContext(), NativePageActivity.class);
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,  REQUEST_CODE);
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String eventCode) {
                popTip(errorCode, errorMsg);
                Log.e("requestId", eventCode);
            }
        });
    }


    /**
     * 开始 BusinessCardOCR 识别
     *
     * @param activity 上下文context
     */
    private void startBusinessCardPress(Activity activity) {
        OcrSDKKit.getInstance().startProcessOcr(activity, OcrType.BusinessCardOCR, CustomConfigUtil.getInstance().getSwitchConfig(), new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String response, String image, String eventCode) {
                Bitmap bitmap = ImageConvertUtil.base64ToBitmap(image);
                JSONObject jsonObject = JSONObject.parseObject(response);
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String eventCode) {
                popTip(errorCode, errorMsg);
                Log.e("requestId", eventCode);
            }
        });
    }


    /**
     * 开始驾驶证正面识别
     *
     * @param activity 上下文context
     */
    private void startDriverCardFront(Activity activity) {
        OcrSDKKit.getInstance().startProcessOcrResultEntity(activity, OcrType.DriverLicenseOCR_FRONT, CustomConfigUtil.getInstance().getSwitchConfig(), DriverLicenseCardResult.class, new ISdkOcrEntityResultListener<DriverLicenseCardResult>() {
            @Override
            public void onProcessSucceed(DriverLicenseCardResult result, String image) {
                Bitmap bitmap = ImageConvertUtil.base64ToBitmap(image);
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String eventCode) {
                popTip(errorCode, errorMsg);
                Log.e("requestId", eventCode);
            }
        });
    }





    /**
     * 开始驾驶证背面识别
     *
     * @param activity 上下文context
     */
    private void startDriverCardBack(Activity activity) {
        OcrSDKKit.getInstance().startProcessOcrResultEntity(activity, OcrType.DriverLicenseOCR_BACK, CustomConfigUtil.getInstance().getSwitchConfig(), DriverLicenseCardResult.class, new ISdkOcrEntityResultListener<DriverLicenseCardResult>() {
            @Override
            public void onProcessSucceed(DriverLicenseCardResult result, String image) {
                Bitmap bitmap = ImageConvertUtil.base64ToBitmap(image);
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String eventCode) {
                popTip(errorCode, errorMsg);
                Log.e("requestId", eventCode);
            }
        });
    }


    /**
     * 开始身份证国徽识别
     *
     * @param activity 上下文context
     */
    private void startIdCardBack(Activity activity) {
        // Unlike startZwmOcrCheck, this sends the parsed response without the image and keeps the
        // callback alive. It needs recvjsCallback to have been stored by showOcrSDK, because the
        // callback is dereferenced directly.
        OcrSDKKit.getInstance().startProcessOcr(activity, OcrType.IDCardOCR_BACK, CustomConfigUtil.getInstance().getSwitchConfig(), new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String response, String image, String eventCode) {
                Bitmap bitmap = ImageConvertUtil.base64ToBitmap(image);
                JSONObject jsonObject = JSONObject.parseObject(response);
                recvjsCallback.invokeAndKeepAlive(jsonObject);
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String eventCode) {
                popTip(errorCode, errorMsg);
                Log.e("requestId", eventCode);
            }
        });
    }



    private void startZwmOcrCheck(Activity activity, OcrType type) {
        //跳转到拍照界面,拍照界面点击拍摄后会拍摄并检测有效性
        OcrSDKKit.getInstance().startProcessOcr(activity, type, CustomConfigUtil
                .getInstance().getSwitchConfig(), new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String response, String image, String eventCode) {
                Bitmap bitmap = ImageConvertUtil.base64ToBitmap(image);
                JSONObject jsonObject = JSONObject.parseObject(response);
                // The base64 image is added to the parsed response, so JS receives the recognised
                // fields and the picture in one object.
                jsonObject.put("image", image);
                // For bank cards, BankInfoZwm holds BankInfo with its bracketed part removed.
                // Utils.getBracketContent supplies the text inside the brackets and replaceAll
                // deletes it together with the parentheses. For example, "X(123)" with content
                // "123" gives the pattern \(123\) and the result "X".
                if (type == OcrType.BankCardOCR) {
                    String bankInfo = jsonObject.getString("BankInfo");
                    if (!TextUtils.isEmpty(bankInfo)) {
                        bankInfo = bankInfo.replaceAll("\\(" + Utils.getBracketContent(bankInfo) + "\\)", "");
                        jsonObject.put("BankInfoZwm", bankInfo);
                    }
                }
                // invoke, unlike invokeAndKeepAlive, is the callback's final answer, so each
                // further scan result needs a fresh showOcrSDK call to supply a live callback.
                if (recvjsCallback != null) {
                    recvjsCallback.invoke(jsonObject);
                }
            }
            @Override
            public void onProcessFailed(String errorCode, String errorMsg, String eventCode) {
                popTip(errorCode, errorMsg);
                Log.e("requestId", eventCode);
            }
        });
    }


    /**
     * Releases OCR SDK resources when the hosting activity is destroyed, before the base class
     * handles the event.
     */
    @Override
    public void onActivityDestroy() {
        //回收OCR相关内存
        OcrSDKKit.getInstance().release();
        super.onActivityDestroy();
    }


    /**
     * Only logs the options and answers success.
     */
    @UniJSMethod(uiThread = true)
    public void showVodPlayer(JSONObject options, UniJSCallback callback) {

        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
        }
        Log.e(TAG,"showConversationList--"+options);
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "success");
            callback.invoke(jsonObject);
        }
    }

    @UniJSMethod()
    public void disconnect(Boolean clearPush) {
    }

    @UniJSMethod()
    public void init(String appKey) {

    }

    @UniJSMethod()
    public void removeConversation(JSONObject options, UniJSCallback callback) {
        String targetId = options.getString("targetId");
        String type = options.getString("type");
        if (TextUtils.equals(type, "private")) {
        } else if (TextUtils.equals(type, "group")) {
        } else if (TextUtils.equals(type, "chatroom")) {
        }
    }


    /**
     * Answers result sus for any input. userId must be present, because calling startsWith on a
     * null userId throws before the answer is sent.
     */
    @UniJSMethod()
    public void saveUserInfo(JSONObject options, UniJSCallback callback) {
        String userId = options.getString("userId");
        String userName = options.getString("userName");
        String userPortrait = options.getString("portrait");
        if (userId.startsWith("rc")) {
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("result", "sus");
        if (callback != null) {
            callback.invoke(jsonObject);
        }
    }


    /**
     * Opens NativePageActivity with REQUEST_CODE, and onActivityResult logs any respond extra it
     * returns. This method takes no callback, so JS hears nothing back.
     */
    @UniJSMethod(uiThread = true)
    public void gotoNativePage() {
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), NativePageActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,  REQUEST_CODE);
        }
    }

    /**
     * True when a context exists, without checking that it is an Activity.
     */
    private boolean isValidContext() {
        return (mUniSDKInstance != null && mUniSDKInstance.getContext() != null);
    }
}
