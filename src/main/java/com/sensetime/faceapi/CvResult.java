/*
 * Integer status codes shared by the face API, plus a lookup from code to message string. CV_OK is
 * zero and every error is negative. The library-style errors run from -1 to -24, the wrapper's own
 * image-format error is -1100, and the local and online-licensing errors sit around -1000 and at
 * -2000. Callers compare a returned code against these constants and can pass any code to
 * getErrorInfo to get display text.
 */
package com.sensetime.faceapi;

/**
 * Only static members are meant to be used, so all members are public static finals plus one
 * static lookup method.
 */
public class CvResult {
    /** Success */
    public static final int CV_OK                                   = (0);

    /** invalid argument */
    public static final int CV_E_INVALIDARG                         = (-1);

    /** invalid handle */
    public static final int CV_E_HANDLE                             = (-2);

    /** not enough memory */
    public static final int CV_E_OUTOFMEMORY                        = (-3);

    /** inner error */
    public static final int CV_E_FAIL                               = (-4);

    /** the definition is not found */
    public static final int CV_E_DELNOTFOUND                        = (-5);

    /** the pixel format is invalid */
    public static final int CV_E_INVALID_PIXEL_FORMAT               = (-6);

    /** File not fount */
    public static final int CV_E_FILE_NOT_FOUND                     = (-7);

    /** Invalid file format */
    public static final int CV_E_INVALID_FILE_FORMAT                = (-8);

    /** file expire */
    public static final int CV_E_FILE_EXPIRE                        = (-9);

    /** invalid authority */
    public static final int CV_E_INVALID_AUTH                       = (-13);

    /** invalid appid(package name) */
    public static final int CV_E_INVALID_APPID                      = (-14);

    /** authority expire */
    public static final int CV_E_AUTH_EXPIRE                        = (-15);

    /** license unmathc the machine*/
    public static final int CV_E_UUID_MISMATCH                      = (-16);

    /** can not connect to server*/
    public static final int CV_E_ONLINE_AUTH_CONNECT_FAIL           = (-17);

    /** timeout when vefify online*/
    public static final int CV_E_ONLINE_AUTH_TIMEOUT                = (-18);

    /** The license is invalid */
    public static final int CV_E_ONLINE_AUTH_INVALID                = (-19);

    /** The license is not activable*/
    public static final int CV_E_LICENSE_IS_NOT_ACTIVABLE           = (-20);

    /** license activation failed*/
    public static final int CV_E_ACTIVE_FAIL                        = (-21);

    /** The activation code is invalid*/
    public static final int CV_E_ACTIVE_CODE_INVALID                = (-22);

    /** The version of the module and the core library is inconsistent */
    public static final int CV_E_PRODUCT_VERSION_MISMATCH           = (-23);

    /** The platform is not supported*/
    public static final int CV_E_PLATFORM_NOTSUPPORTED              = (-24);

    /** The operation is not supported with this picture format*/
    public static final int CV_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT   = (-1100);

    /** 本地文件无法访问 */
    public static final int CV_E_CANNOT_BE_ACCESSED                 = (-999);

    /** 本地socket初始化失败 */
    public static final int CV_E_SOCKET_ERROR                       = (-998);

    /** 无法写入本地文件系统 */
    public static final int CV_E_FILE_ACCESS_ERROR                  = (-997);

    /** 设备无法获取硬件指纹 */
    public static final int CV_E_GET_UUID_FAILED                    = (-1001);
    
    /**
     * These four codes have no doc comment of their own, but each has its own case in
     * getErrorInfo.
     */
    public static final int CV_E_ONLINEISSE_INVALID_LICENSE         = (-1002);
    public static final int CV_E_ONLINEISSE_INVALID_LICENSE_NOT_REDISTRIBUTABLE = (-1003);
    public static final int CV_E_ONLINEISSE_INVALID_REDISTRUBUTE_LIMIT_EXCEED = (-1004);
    public static final int CV_E_ONLINEISSE_INVALID_UNKNOWN_ERROR   = (-2000);
    
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private CvResult() {}
    
    /**
     * Returns a fixed message string for each error code declared above. CV_OK and any value not
     * listed return null, so a caller must check for null before showing or concatenating the
     * result.
     */
    public static String getErrorInfo(int result) {
        // Cases match on exact int values, so each code maps to exactly one message. The case
        // labels are all distinct, which Java requires for a switch to compile.
        switch (result) {
            // The codes at -997 and below are matched through their named constants.
            case CV_E_ONLINEISSE_INVALID_UNKNOWN_ERROR:
                return "\u672a\u77e5\u9519\u8bef";
            case CV_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT:
                return "\u4e0d\u652f\u6301\u7684\u56fe\u7247\u683c\u5f0f";
            case CV_E_ONLINEISSE_INVALID_REDISTRUBUTE_LIMIT_EXCEED:
                return "\u8d85\u8fc7\u9650\u5236\u7b7e\u53d1\u6570\u91cf";
            case CV_E_ONLINEISSE_INVALID_LICENSE_NOT_REDISTRIBUTABLE:
                return "\u8bc1\u4e66\u7c7b\u578b\u9519\u8bef";
            case CV_E_ONLINEISSE_INVALID_LICENSE:
                return "\u8bc1\u4e66\u5185\u5bb9\u975e\u6cd5";
            case CV_E_GET_UUID_FAILED:
                // This one message also names a vendor to contact, unlike the others.
                return "\u8bbe\u5907\u65e0\u6cd5\u83b7\u53d6\u786c\u4ef6\u6307\u7eb9\uff0c\u8bf7\u8054\u7cfbsensetime\u83b7\u53d6\u5e2e\u52a9";
            case CV_E_CANNOT_BE_ACCESSED:
                return "\u6587\u4ef6\u65e0\u6cd5\u8bbf\u95ee";
            case CV_E_SOCKET_ERROR:
                return "\u672c\u5730socket\u521d\u59cb\u5316\u5931\u8d25\uff08socket\u7248\u672c\u9700\u89812.2\u4ee5\u4e0a\uff09";
            case CV_E_FILE_ACCESS_ERROR:
                return "\u65e0\u6cd5\u5199\u5165\u672c\u5730\u6587\u4ef6\u7cfb\u7edf";
            // From -24 up to -1 the cases use bare literals that equal the constants above; for
            // example -24 is CV_E_PLATFORM_NOTSUPPORTED. Changing a constant's value would not
            // move its case here, so the two would then disagree.
            case -24:
                return "\u5e73\u53f0\u4e0d\u652f\u6301";
            case -23:
                return "\u4ea7\u54c1\u4ee3\u7801\u7248\u672c\u4e0d\u4e00\u81f4";
            case -22:
                return "\u6fc0\u6d3b\u7801\u65e0\u6548";
            case -21:
                return "license\u6fc0\u6d3b\u5931\u8d25";
            case -20:
                return "license\u4e0d\u53ef\u6fc0\u6d3b";
            case -19:
                return "\u5728\u7ebf\u6821\u9a8c\u5931\u8d25";
            case -18:
                return "\u5728\u7ebf\u9a8c\u8bc1\u8d85\u65f6";
            case -17:
                return "\u5728\u7ebf\u9a8c\u8bc1\u8fde\u63a5\u5931\u8d25";
            case -16:
                return "UUID\u4e0d\u5339\u914d";
            case -15:
                return "SDK\u8fc7\u671f";
            case -14:
                return "\u5305\u540d\u9519\u8bef";
            case -13:
                return "license\u4e0d\u5408\u6cd5";
            case -9:
                return "\u6a21\u578b\u6587\u4ef6\u8fc7\u671f";
            case -8:
                return "\u6a21\u578b\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u5bfc\u81f4\u52a0\u8f7d\u5931\u8d25";
            case -7:
                return "\u6a21\u578b\u6587\u4ef6\u4e0d\u5b58\u5728";
            case -6:
                return "\u4e0d\u652f\u6301\u7684\u56fe\u50cf\u683c\u5f0f";
            case -5:
                return "\u5b9a\u4e49\u7f3a\u5931";
            case -4:
                return "\u5185\u90e8\u9519\u8bef";
            case -3:
                return "\u5185\u5b58\u4e0d\u8db3";
            case -2:
                return "\u53e5\u67c4\u9519\u8bef";
            case -1:
                return "\u65e0\u6548\u53c2\u6570";
            // Unlisted values fall through to the null return, for example 0 (CV_OK) and the
            // unused gaps -10, -11 and -12.
            default:
                break;
        }

        // Null means "no message for this code" and is not an error in itself.
        return null;
    }
}
