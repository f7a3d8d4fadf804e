package io.dcloud.uniplugin;

import com.tencent.ocr.sdk.common.CustomConfigUi;

/**
 * The OCR camera page's settings. The album stays hidden until zwmInitSdk is asked to show it.
 */
public class CustomConfigUtil {
    private static final CustomConfigUtil INSTANCE = new CustomConfigUtil();

    public boolean isRemoveAlbum = true;

    public static CustomConfigUtil getInstance() {
        return INSTANCE;
    }

    public CustomConfigUi getSwitchConfig() {
        CustomConfigUi configUi = new CustomConfigUi();
        configUi.isRemoveAlbum = isRemoveAlbum;
        return configUi;
    }
}
