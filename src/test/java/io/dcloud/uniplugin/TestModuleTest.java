/*
 * Drives TestModule through a HostExample, as the uni-app runtime would. Each test calls a module
 * method by name with JSON options, opens and closes the pages it starts, and checks the JSON
 * handed to the callbacks, the log lines, the started intents and the written files. Helpers build
 * the inputs: a local HTTP server that serves the bundled docx, a PNG signature in a data URL, a
 * temporary folder of OCR card answers named by the ocr.cards system property, and a grey camera
 * frame. The server is stopped after each test.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.util.IOUtils;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Each job through TestModule, wired as HostExample wires it.
 */
@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh host, module and
     * answer list.
     */
    private final HostExample app = new HostExample();
    /**
     * Set only by serve; it stays null in tests that start no server, which stopServer checks for.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // Delay 0 stops the server at once and frees its port.
            server.stop(0);
        }
    }

    @Test
    public void videoTelephoneOpensTheRoomPageOfTheRole() throws Exception {
        // Each row pairs an isAudience value with the page class expected to open; in the last row
        // null is put as the value.
        String[][] roles = {{"1", "LiveAudienceActivity"}, {"2", "VideoCallingActivity"}, {null, "LiveAnchorActivity"}};
        for (String[] role : roles) {
            JSONObject options = JSON.parseObject("{roomId:'r7',myId:'u3'}");
            options.put("isAudience", role[0]);
            app.call("videoTelephone", options);
            Activity page = app.open();
            assertEquals(role[1], page.getClass().getSimpleName());
            assertEquals("r7", page.getIntent().getStringExtra("room_id"));
            assertEquals("u3", page.getIntent().getStringExtra("user_id"));
        }
    }

    @Test
    public void initVideoSdkAnswersAtOnceAndLogsTheRefusedLicence() throws Exception {
        // Port 1 on the local host is expected to refuse the connection, so the licence load
        // fails. The test checks that the callback still got an empty result and that the failure
        // was logged with result -1.
        app.call("initVideoSDK", JSON.parseObject("{licenceUrl:'http://127.0.0.1:1/l',licenceKey:'k'}"));
        assertEquals("[{\"result\":\"\"}]", app.answers.toString());
        assertTrue(ShadowLog.getLogsForTag("TestModule").get(0).msg.startsWith("onLicenceLoaded: result:-1"));
    }

    @Test
    public void initFaceCheckSdkAsksForCameraAndMicrophone() throws Exception {
        app.call("initFaceCheckSDK", new JSONObject());
        // Robolectric records the last permission request, and neither permission is granted here,
        // so both must be in it.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(app.host).getLastRequestedPermission().requestedPermissions));
        assertEquals("[{\"code\":\"success\"}]", app.answers.toString());
    }

    @Test
    public void nativePageRespondIsLoggedEvenBeforeAnyFaceCheck() throws Exception {
        // No face check has run, and the "ok" set by the page's button must still reach the log.
        app.call("gotoNativePage", null);
        view(app.open(), "确定").performClick();
        app.close();
        assertEquals("原生页面返回----ok", ShadowLog.getLogsForTag("TestModule").get(0).msg);
    }

    @Test
    public void showVodPlayerAndSaveUserInfoAnswer() throws Exception {
        app.call("showVodPlayer", new JSONObject());
        app.call("saveUserInfo", JSON.parseObject("{userId:'rc1',userName:'n'}"));
        assertEquals("[{\"code\":\"success\"}, {\"result\":\"sus\"}]", app.answers.toString());
    }

    @Test
    public void faceCheckSendsTheCapturedFrameAsJpeg() throws Exception {
        // The path option must reach the page as uniPath, and compress as an int extra.
        app.call("faceCheck", JSON.parseObject("{path:'pages/face',compress:60}"));
        Activity page = app.open();
        assertEquals("pages/face", page.getIntent().getStringExtra("uniPath"));
        assertEquals(60, page.getIntent().getIntExtra("compress", 0));
        capture(page);
        app.close();
        byte[] jpeg = Base64.decode(JSON.parseObject(app.answers.get(0)).getString("image"), Base64.DEFAULT);
        // Every JPEG starts with bytes FF D8; read little-endian, that makes 0xd8ff.
        assertEquals(0xd8ff, (jpeg[1] & 0xff) << 8 | jpeg[0] & 0xff);
        Bitmap face = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The frame is 640x480, and the picture must keep that size through NV21 conversion, JPEG
        // compression and Base64.
        assertEquals(640, face.getWidth());
        assertEquals(480, face.getHeight());
        int pixel = face.getPixel(320, 240);
        for (int channel : new int[]{Color.red(pixel), Color.green(pixel), Color.blue(pixel)}) {
            // Every byte is 128, so U and V are 0 and each channel equals luma 128; the delta of 4
            // allows for JPEG loss.
            assertEquals(128, channel, 4);
        }
    }

    @Test
    public void pagesClosingAfterAFaceCheckSendNoFurtherFace() throws Exception {
        // The face page is left with Back and answers with an empty image. The PDF page that
        // closes after it must not cause a second face answer, so exactly two answers are
        // expected.
        app.call("faceCheck", JSON.parseObject("{path:'p'}"));
        app.open();
        app.close();
        app.call("showPdfView", new JSONObject());
        app.open();
        app.close();
        assertEquals("[{\"image\":\"\"}, {\"code\":\"success\"}]", app.answers.toString());
    }

    @Test
    public void callsWithoutACallbackRunAndAnswerNobody() throws Exception {
        cards("BankCardOCR", "{}");
        // Statics outlive each test's instance, so a callback that faceCheckNvue kept from an
        // earlier test is cleared first.
        TestModule.faceCheckNvueCallback = null;
        // null stands for JS passing no callback; every call below must run without throwing and
        // leave answers empty.
        app.callback = null;
        app.call("faceCheckNvue", JSON.parseObject("{path:'p'}"));
        app.open();
        app.close();
        app.call("changeDocToHtml", doc(serve(200), 120, 40, "[]", "[]"));
        app.open();
        app.close();
        app.call("saveUserInfo", JSON.parseObject("{userId:'rc1'}"));
        app.call("zwmInitSdk", JSON.parseObject("{secretId:'id1',secretKey:'key1',token:''}"));
        app.call("showOcrSDK", JSON.parseObject("{type:'BankCardOCR'}"));
        assertTrue(app.answers.isEmpty());
    }

    @Test
    public void faceCheckNvueAnswersThroughItsOwnCallbackAndBackLeavesNoFace() throws Exception {
        app.call("faceCheckNvue", JSON.parseObject("{path:'p'}"));
        // The captured answer carries a JPEG in Base64, well over 100 characters; the later page,
        // left by its back button, answers with an empty image.
        capture(app.open());
        app.close();
        app.call("faceCheckNvue", JSON.parseObject("{path:'p'}"));
        view(app.open(), "返回").performClick();
        app.close();
        assertTrue(app.answers.get(0).length() > 100);
        assertEquals("{\"image\":\"\"}", app.answers.get(1));
    }

    @Test
    public void changeDocToHtmlFillsTheDownloadedDocxAndPreviewsIt() throws Exception {
        // One pixel is 9525 EMU and one point is 12700 EMU, so the 120x40 pixel signature must
        // show as 120 * 9525 / 12700 = 90pt by 30pt.
        app.call("changeDocToHtml", doc(serve(200), 120, 40, "['client','date']", "['ACME Ltd','2026-12-17']"));
        Activity page = app.open();
        assertEquals("T", page.getTitle());
        String html = read(page.getIntent().getStringExtra("path"));
        assertTrue(html, html.contains("ACME Ltd") && html.contains("2026-12-17") && html.contains("<img"));
        assertTrue(html, html.contains("width:90.0pt;height:30.0pt"));
        app.close();
        assertEquals("[{\"return\":\"1\"}]", app.answers.toString());
    }

    @Test
    public void changeDocToHtmlAtMinusOneWritesTheValuesIntoTheDocx() throws Exception {
        // With -1 for both sizes, the values are written into the downloaded docx itself, which is
        // then read back from the app's external files folder.
        app.call("changeDocToHtml", doc(serve(200), -1, -1, "['amount']", "['42 yuan']"));
        assertTrue(app.open() instanceof com.zwmdoc.mylibrary.PreviewActivity);
        File docx = new File(app.host.getExternalFilesDir(""), "downloadDocx.docx");
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(docx))) {
            assertTrue(new XWPFWordExtractor(document).getText().contains("Amount: 42 yuan"));
        }
    }

    @Test
    public void changeDocToHtmlKeepsTheBookmarksWhenKeysAndValuesDiffer() throws Exception {
        String url = serve(200);
        app.call("changeDocToHtml", doc(url, 120, 40, "['client']", "['ACME Ltd']"));
        app.open();
        // The second call has two keys but one value; its preview must still show the first call's
        // value and not the new one. The first page is never closed.
        app.call("changeDocToHtml", doc(url, 120, 40, "['client','date']", "['Other']"));
        String html = read(app.open().getIntent().getStringExtra("path"));
        assertTrue(html.contains("ACME Ltd") && !html.contains("Other"));
    }

    @Test
    public void changeDocToHtmlSendsNothingWhenTheDownloadFails() throws Exception {
        // A 404 makes the download fail, after which no page opens and no callback answers.
        app.call("changeDocToHtml", doc(serve(404), 120, 40, "[]", "[]"));
        assertNull(app.open());
        assertTrue(app.answers.isEmpty());
    }

    @Test
    public void changeDocToHtmlTestPreviewsTheBundledDocx() throws Exception {
        // Uses the docx bundled with the module instead of a download, and expects no callback
        // answer.
        app.call("changeDocToHtmlTest", JSON.parseObject("{bookMarkKeys:['client'],bookMarkValues:['ACME Ltd']}"));
        String html = read(app.open().getIntent().getStringExtra("path"));
        assertTrue(html, html.contains("Lorem ipsum dolor") && html.contains("ACME Ltd") && html.contains("<img"));
        app.close();
        assertTrue(app.answers.isEmpty());
    }

    @Test
    public void showPdfViewShowsEachPageOfTheBundledPdf() throws Exception {
        app.call("showPdfView", new JSONObject());
        assertEquals("[{\"code\":\"success\"}]", app.answers.toString());
        // With null, view returns the first child of the ScrollView, the layout that holds one
        // image for each page; the bundled PDF has two.
        ViewGroup pages = (ViewGroup) view(app.open(), null);
        assertEquals(2, pages.getChildCount());
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int shape = first.getPixel(80, 140);
        // A channel sum under 200 means the pixel is dark, which shows the page was drawn and not
        // left blank.
        assertTrue(Color.red(shape) + Color.green(shape) + Color.blue(shape) < 200);
        app.close();
    }

    @Test
    public void zwmInitSdkLetsTheOcrPageOfferTheAlbumAndAnswersWithoutTheOption() throws Exception {
        // Starts with the album hidden, so only the call can turn it on.
        CustomConfigUtil.getInstance().isRemoveAlbum = true;
        app.call("zwmInitSdk", JSON.parseObject("{secretId:'id1',secretKey:'key1',token:'',isShowAlbum:true}"));
        app.call("zwmInitSdk", JSON.parseObject("{secretId:'id1',secretKey:'key1',token:''}"));
        assertEquals("[{\"code\":\"success\"}, {\"code\":\"success\"}]", app.answers.toString());
        // The second call, which has no isShowAlbum, must leave the album shown.
        assertFalse(CustomConfigUtil.getInstance().getSwitchConfig().isRemoveAlbum);
    }

    @Test
    public void showOcrSdkSendsTheCardSeenWithItsPhoto() throws Exception {
        // Arguments alternate between a type and its cloud answer JSON; each type also gets a .jpg
        // that holds its own name.
        cards("BankCardOCR", "{\"BankInfo\":\"招商银行(03080000)\"}", "IDCardOCR_FRONT", "{\"Name\":\"张三\"}");
        app.call("zwmInitSdk", JSON.parseObject("{secretId:'id1',secretKey:'key1',token:'',isShowAlbum:false}"));
        for (String type : new String[]{"BankCardOCR", "IDCardOCR_FRONT", "PassportOCR"}) {
            app.call("showOcrSDK", JSON.parseObject("{type:'" + type + "'}"));
        }
        // Index 0 is zwmInitSdk's answer; the bank and ID card answers are read at 2 and 4, and
        // the passport, which has no card in the folder, answers success at 5.
        assertEquals(6, app.answers.size());
        JSONObject bank = JSON.parseObject(app.answers.get(2));
        // BankInfoZwm holds the bank text before the bracketed code and sits beside the unchanged
        // BankInfo; the ID card answer must not have it.
        assertEquals("招商银行", bank.getString("BankInfoZwm"));
        assertEquals("招商银行(03080000)", bank.getString("BankInfo"));
        // The photo is the .jpg's bytes, which are the type name, Base64-encoded without line
        // breaks.
        assertEquals(Base64.encodeToString("BankCardOCR".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), bank.getString("image"));
        JSONObject idCard = JSON.parseObject(app.answers.get(4));
        assertEquals("张三", idCard.getString("Name"));
        assertFalse(idCard.containsKey("BankInfoZwm"));
        assertEquals("{\"code\":\"success\"}", app.answers.get(5));
    }

    @Test
    public void ocrFailsToTheErrorCallbackOnceTheSdkIsReleased() throws Exception {
        app.call("zwmInitSdk", JSON.parseObject("{secretId:'id1',secretKey:'key1',token:'',isShowAlbum:false}"));
        // Releasing the SDK before the OCR call must send OcrSdk.NotInitialized to the registered
        // error callback.
        app.module.onActivityDestroy();
        app.call("addErrorCallback", new JSONObject());
        app.call("showOcrSDK", JSON.parseObject("{type:'BankCardOCR'}"));
        assertEquals("{\"error\":\"OcrSdk.NotInitialized\"}", app.answers.get(app.answers.size() - 1));
    }

    /** The first view showing that text or description, or with null the content's first view. */
    private static View view(Activity page, String text) {
        // android.R.id.content holds the view that the page passed to setContentView.
        ViewGroup content = page.findViewById(android.R.id.content);
        if (text == null) {
            // For the face page this is the back button; for the PDF page it is the layout inside
            // the ScrollView.
            return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        }
        ArrayList<View> found = new ArrayList<>();
        // Matches both visible text and content descriptions, so the image-only back button is
        // found too; found.get(0) throws when nothing matches.
        content.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Hands the camera a grey 640x480 NV21 frame, then presses capture. */
    private static void capture(Activity page) throws Exception {
        // NV21 holds width*height luma bytes plus half as many chroma bytes: 640 * 480 * 3 / 2 =
        // 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The camera field is private, so reflection reads it to feed a frame through
        // Robolectric's shadow camera.
        Field camera = MyFaceCheckActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(page)).invokePreviewCallback(frame);
        view(page, "拍照").performClick();
    }

    /** Puts each type's card, its cloud answer and its name as the photo, in a new ocr.cards folder. */
    private static void cards(String... typeAndAnswer) throws Exception {
        // A new temporary folder for each call, so cards from other tests are not seen; the
        // property stays set in this JVM until it is replaced.
        File cards = Files.createTempDirectory("cards").toFile();
        for (int i = 0; i < typeAndAnswer.length; i += 2) {
            String type = typeAndAnswer[i];
            Files.write(new File(cards, type + ".json").toPath(), typeAndAnswer[i + 1].getBytes(StandardCharsets.UTF_8));
            Files.write(new File(cards, type + ".jpg").toPath(), type.getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("ocr.cards", cards.getPath());
    }

    private String serve(int status) throws Exception {
        // The bundled docx is read once and sent for every request.
        byte[] docx = IOUtils.toByteArray(app.host.getResources().openRawResource(R.raw.lorem_ipsum));
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The docx body is sent whatever the status, so with 404 the download is refused by
            // its status alone.
            exchange.sendResponseHeaders(status, docx.length);
            exchange.getResponseBody().write(docx);
            exchange.close();
        });
        server.start();
        // The "/" context serves every path; contract.docx only names the file in the URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/contract.docx";
    }

    private static JSONObject doc(String url, int width, int height, String keys, String values) {
        // A 60x20 blue PNG, which is the picture's own size when width and height are -1.
        Bitmap signature = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The title T is the preview title that the tests check.
        JSONObject options = JSON.parseObject("{signature:'name',title:'T',bookMarkKeys:" + keys + ",bookMarkValues:" + values + "}");
        options.put("url", url);
        options.put("width", width);
        options.put("height", height);
        // The signature is sent as a data URL with a PNG prefix and unwrapped Base64.
        options.put("image", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        return options;
    }

    private static String read(String path) throws Exception {
        // Reads the preview's HTML file as UTF-8 so its text can be searched.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
