/*
 * Plain holder of nine package-private string fields, with no methods, constructors or checks of
 * its own.
 */
package cn.galtatix.nfcidentify;

public class JsonEncDownLoad {
    String appID;
    String randomNumber;
    String phoneBrand;
    String phoneModel;
    String packageName;
    String system;
    String deviceID;
    String baseData;
    String organizeID;
}
