/*
 * Builds, when the class loads, a static list of feature entries: general, face, money and OCR
 * recognition plus remote help. Each entry is a FeatureItem carrying an id, the class to run or
 * open, Chinese and English names and a picture type. getFeatureItem looks entries up by id in
 * that list. The id constants are plain ints that callers pass around.
 */
package com.baidu.liteduapp.feature;

import com.baidu.liteduapp.feature.base.FeatureItem;
import com.baidu.liteduapp.feature.face.FaceFeature;
import com.baidu.liteduapp.feature.general.GeneralFeature;
import com.baidu.liteduapp.feature.money.MoneyFeatuer;
import com.baidu.liteduapp.feature.ocr.OCRFeature;
import com.baidu.liteduapp.video.RemoteAssistanceActivity;

import java.util.ArrayList;

public class FeatureRegister {
    /**
     * Registration order below is list order. Only ids 1, 2, 3, 5 and 7 get an item, so ids 4 and
     * 6 have none here.
     */
    public static ArrayList<FeatureItem> sFeatures = new ArrayList<FeatureItem>();

    /**
     * getFeatureItem matches these ids against FeatureItem.id, not against list positions: OCR (7)
     * is the fourth entry and help (5) the fifth.
     */
    public static final int FEAUTRE_COMMON_RECOGNITION = 1;
    public static final int FEAUTRE_FACE_RECOGNITION = 2;
    public static final int FEAUTRE_RMB_RECOGNITION = 3;
    public static final int FEAUTRE_PAINT_RECOGNITION = 4;
    public static final int FEAUTRE_HELP = 5;
    public static final int FEAUTRE_SAVEPICTURE_RECOGNITION = 6;
    public static final int FEAUTRE_OCR_RECOGNITION = 7;

    //通用识别
    public static FeatureItem generalRecog = new FeatureItem();
    static {
        // generalRecog is a static field, unlike the other entries, which are locals, because
        // getFeatureItem returns it as its fallback.
        generalRecog.id = FEAUTRE_COMMON_RECOGNITION;
        generalRecog.clazz = GeneralFeature.class;
        generalRecog.setChName("通用识别");
        generalRecog.setEnName("General");
        generalRecog.setDisplayChName("通用\n识别");
        generalRecog.setDisplayEnName("General");
        generalRecog.pictype = FeatureItem.PICTYPE_JEPG;
        // sFeatures and generalRecog are declared above this block, and static initializers run in
        // text order; moving the block above them would make this add hit a null list.
        sFeatures.add(generalRecog);


        //人脸功能
        FeatureItem faceRecog = new FeatureItem();
        faceRecog.id = FEAUTRE_FACE_RECOGNITION;
        faceRecog.clazz = FaceFeature.class;
        faceRecog.setChName("人脸识别");
        faceRecog.setEnName("Face");
        faceRecog.setDisplayChName("人脸\n识别");
        faceRecog.setDisplayEnName("Face");
        faceRecog.pictype = FeatureItem.PICTYPE_JEPG;
        sFeatures.add(faceRecog);

        //钱币识别
        FeatureItem moneyRecog = new FeatureItem();
        moneyRecog.id = FEAUTRE_RMB_RECOGNITION;
        moneyRecog.clazz = MoneyFeatuer.class;
        moneyRecog.setChName("钱币识别");
        moneyRecog.setEnName("Money");
        moneyRecog.setDisplayChName("钱币\n识别");
        moneyRecog.setDisplayEnName("Money");
        moneyRecog.pictype = FeatureItem.PICTYPE_JEPG;
        sFeatures.add(moneyRecog);

        //OCR识别
        FeatureItem ocrRecog = new FeatureItem();
        ocrRecog.id = FEAUTRE_OCR_RECOGNITION;
        ocrRecog.clazz = OCRFeature.class;
        ocrRecog.setChName("文字识别");
        ocrRecog.setEnName("OCR");
        ocrRecog.setDisplayChName("文字\n识别");
        ocrRecog.setDisplayEnName("OCR");
        ocrRecog.pictype = FeatureItem.PICTYPE_JEPG;
        sFeatures.add(ocrRecog);

        //远程协助: item.clazz is the screen that the grid and FeatureManager.process open
        FeatureItem help = new FeatureItem();
        help.id = FEAUTRE_HELP;
        help.clazz = RemoteAssistanceActivity.class;
        help.setChName("远程协助");
        help.setEnName("Help");
        help.setDisplayChName("远程\n协助");
        help.setDisplayEnName("Help");
        // No pictype is set for help, so it keeps the int default 0, which equals PICTYPE_JEPG.
        sFeatures.add(help);
    }

    /**
     * Scans the list in order and returns the first item whose id matches, so getFeatureItem(7)
     * checks three items before returning the OCR one.
     */
    public static FeatureItem getFeatureItem(int id) {
        for (FeatureItem item : sFeatures) {
            if (id == item.id) {
                return item;
            }
        }
        // Unknown or unregistered ids, such as FEAUTRE_PAINT_RECOGNITION, fall back to general
        // recognition and never give null.
        return generalRecog;
    }


}
