package com.zenlalio.android.antitheft.deamon.rcc.message;

import com.zenlalio.android.antitheft.deamon.rcc.bean.PhotoListHistoryResponseBean;

import java.util.List;

public class RccParser {

    private static String TAG = "RccParser";

    /**
     * Returns a new instance on every call; instances hold no fields of their own.
     */
    public static RccParser createParser() {
        return new RccParser();
    }

    public void parserPhotoListResponse(List<PhotoListHistoryResponseBean> mPhotoList, String response) {
    }

}
