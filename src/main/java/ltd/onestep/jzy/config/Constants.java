/*
 * Holds the app's global settings: debug switches, service keys, the storage bucket name,
 * folder-level codes, label colours, the mapping between built-in cover drawables and asset names,
 * and the server endpoint URLs. Every URL is HOST plus a fixed path, built once when the class
 * initialises. Java runs static initialisers in source order, so the isDebug block runs before the
 * URL fields and they capture its HOST value. Setting isDebug later at runtime changes no URL.
 */
package ltd.onestep.jzy.config;

import ltd.onestep.jzy.R;

public class Constants {
    /**
     * 是否是开发环境
     */
    public static boolean isDebug = false;
    /**
     * 网络接口地址
     */
    private static String HOST = System.getProperty("jzy.host", "https://api.example/");
    /**
     * AaliSDK的AppKey
     */
    public static String AaliAppAppKey = "";
    /**
     * AaliSDK的AppSecret
     */
    public static String AaliAppAppSecret = "";
    /**
     * 阿里云OSS储存库名称
     */
    public static String BucketName = System.getProperty("jzy.bucket", "");
    /**
     * 讯飞开发平台AppKey
     */
    public static String XFYun_APIKey = "";
    /**
     * 讯飞开发平台AppSecret
     */
    public static String XFYun_APISecret = "";
    /**
     * 讯飞开发平台AppID
     */
    public static String XFYun_APPID = "";

    /**
     * Plain mutable switches, all false by default, so they can be flipped at runtime without
     * rebuilding.
     */
    public static boolean debugInvitationCode = false;
    public static boolean debugShowContact = false;
    public static boolean debugPayFaild = false;
    public static boolean debugCreateFileFail = false;
    public static boolean debugShareLink = false;
    public static boolean debugNetworkNotDownload = false;
    public static boolean debugOldRecord = false;

    public static boolean debugShowAgree = false;
    public static boolean debugUnPlay = false;
    public static String debugCheckSubClassify = "f79442f91c8d49c3839255e2f159c288";

    public static String fileProviderInfo = ".fileProvider";
    /**
     * Three nesting levels for folders, from the top-level class down to a subclass.
     */
    public static final int FILE_BOX_TYPE_ROOTCLASS = 1;
    public static final int FILE_BOX_TYPE_CLASS = 2;
    public static final int FILE_BOX_TYPE_SUBCLASS = 3;
    /**
     * Label colours as #RRGGBB hex strings.
     */
    public final static String COLOR_RED = "#FF665C";
    public final static String COLOR_ORANGE = "#FFA94A";
    public final static String COLOR_GREEN = "#87E265";
    public final static String COLOR_BLUE = "#57BDF7";
    public final static String COLOR_PURPLE = "#D78FE6";
    public final static String COLOR_GRAY = "#A4A3A8";

    static {
        // Besides giving HOST a different value, this resets the bucket name and Aali keys to
        // empty.
        if (isDebug) {
            HOST = "https://dev.example/app_dev/";
            BucketName = "";
            AaliAppAppKey = "";
            AaliAppAppSecret = "";
        }
    }

    /**
     * Maps a cover drawable id to its asset path. The asset numbers do not follow the drawable
     * numbers: cover_image_1 gives Cover4.jpg and cover_image_3 gives Cover1.jpg. cover_image_2
     * and any unknown id fall to Cover0.jpg. A null coverId throws NullPointerException when
     * unboxed for the first comparison.
     */
    public static String getCoverName(Integer coverId) {
        String coverName = "DefaultImg/Cover0.jpg";
        if (coverId == R.drawable.cover_image_1) {
            coverName = "DefaultImg/Cover4.jpg";
        } else if (coverId == R.drawable.cover_image_6) {
            coverName = "DefaultImg/Cover5.jpg";
        } else if (coverId == R.drawable.cover_image_3) {
            coverName = "DefaultImg/Cover1.jpg";
        } else if (coverId == R.drawable.cover_image_4) {
            coverName = "DefaultImg/Cover2.jpg";
        } else if (coverId == R.drawable.cover_image_5) {
            coverName = "DefaultImg/Cover3.jpg";
        } else if (coverId == R.drawable.cover_illegal) {
            coverName = "DefaultImg/Cover_illegal.jpg";
        } else if (coverId == R.drawable.avatar_illegal) {
            coverName = "DefaultImg/Avatar_illegal.jpg";
        }
        return coverName;
    }

    /**
     * Inverse of getCoverName: each asset name it produces maps back to the same drawable.
     * Cover0.jpg and any unrecognised name fall through to cover_image_2, so cover_image_2
     * round-trips through both defaults. user.jpg, which getCoverName never returns, maps to the
     * launcher icon. A null name throws NullPointerException.
     */
    public static Integer getCoverID(String coverName) {
        if (coverName.equals("DefaultImg/Cover5.jpg")) {
            return R.drawable.cover_image_6;
        } else if (coverName.equals("DefaultImg/Cover1.jpg")) {
            return R.drawable.cover_image_3;
        } else if (coverName.equals("DefaultImg/Cover2.jpg")) {
            return R.drawable.cover_image_4;
        } else if (coverName.equals("DefaultImg/Cover3.jpg")) {
            return R.drawable.cover_image_5;
        } else if (coverName.equals("DefaultImg/Cover4.jpg")) {
            return R.drawable.cover_image_1;
        } else if (coverName.equals("DefaultImg/Avatar_illegal.jpg")) {
            return R.drawable.avatar_illegal;
        } else if (coverName.equals("DefaultImg/Cover_illegal.jpg")) {
            return R.drawable.cover_illegal;
        } else if (coverName.equals("DefaultImg/user.jpg")) {
            return R.mipmap.ic_launcher;
        } else {
            return R.drawable.cover_image_2;
        }
    }

    /**
     * 以下为API接口调用地址
     */
    public static final String OssGetTranslateText = HOST + "Oss/OssGetTranslateText";
    /**
     * Each endpoint is HOST followed by its path, so HOST plus "QQ/GetQQUserInfo" gives the QQ
     * login URL. Because HOST is not final, these are not compile-time constants; they are fixed
     * once at class initialisation.
     */
    public static final String WX_LOGIN_URL = HOST + "WeiXin/GetWeiXinUserInfo";
    public static final String QQ_LOGIN_URL = HOST + "QQ/GetQQUserInfo";
    public static final String PHONE_LOGIN_URL = HOST + "Phone/GetUserInfo";
    public static final String PHONE_GETCODE_URL = HOST + "Phone/GetValidateCode";
    public static final String PHONE_GET_PARAMSBYNAME = HOST + "phone/GetParamsByName";
    public static final String GET_USER_INFO_URL = HOST + "Account/GetAccountState";
    public static final String UPDATE_USERINFO_URL = HOST + "WeiXin/UpdateWXUserInfo";
    public static final String GET_OSS_TOKEN_URL = HOST + "Oss/GetOssToken";
    public static final String GET_VERSION_URL = HOST + "Account/GetAppVer";
    public static final String LOOK_MESSAGE_URL = HOST + "Account/UpdateMsgState";
    public static final String GET_MESSAGE_URL = HOST + "Account/GetNoReadMsgList";
    public static final String GET_REWARD = HOST + "Account/InvitationReward";
    public static final String GET_TASK = HOST + "Account/GetInvitationCode";
    public static final String OSS_GET_FILELIST = HOST + "Oss/DataSyncByAcct";
    public static final String OSS_CREATE_FILE = HOST + "Oss/OssCreateFile";
    public static final String OSS_RENAME_FILE = HOST + "Oss/OssReNameFile";
    public static final String OSS_MOVE_FILE = HOST + "Oss/OssMoveFile";
    public static final String OSS_REMOVE_FILE = HOST + "Oss/OssDelFile";
    public static final String OSS_RESTORE_FILE = HOST + "Oss/OssRecoverFile";
    public static final String OSS_DELETE_FILE = HOST + "Oss/OssRealDelFile";
    public static final String OSS_CHANGE_PATH = HOST + "Oss/OssDirAdmin";
    public static final String OSS_COVER_FILE = HOST + "Oss/OssUpdateFileCover";
    public static final String GET_SHARE_URL = HOST + "Oss/GetShareUri";
    public static final String GET_SHARE_LIST = HOST + "Oss/GetShareList";
    public static final String GET_PRODUCT = HOST + "Account/GetProductList";
    public static final String BEGIN_PAY = HOST + "Account/UpdateAccountState";
    public static final String CHECK_WEIXIN_PAY = HOST + "Account/QueryOrderStateByWX";
    public static final String CHECK_ALIPAY_PAY = HOST + "Account/QueryOrderStateByAli";
    public static final String OSS_FILE_CHECK = HOST + "Oss/OssExistFile";
}
