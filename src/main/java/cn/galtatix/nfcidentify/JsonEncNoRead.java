/*
 * Plain holder of nine package-private string fields, the same set as the download holder except
 * that cCode takes the place of baseData.
 */
package cn.galtatix.nfcidentify;

public class JsonEncNoRead {
    String appID;
    String randomNumber;
    String phoneBrand;
    String phoneModel;
    String packageName;
    String system;
    String deviceID;
    String cCode;
    String organizeID;
}
