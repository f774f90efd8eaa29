/*
 * Collects the package's shared constants: method and service names for server calls, the keys of
 * fields in ValueObject rows, Intent actions and extras, and codes for status, badge, action, ad
 * type and animation. It also holds preference keys, base URLs and build switches. The outer class
 * is package-private, so only code in this package can name it. Every field is a static final
 * String or primitive set from a literal, which makes it a compile-time constant that javac copies
 * into each class using it. A changed value therefore reaches only the classes compiled again with
 * this file.
 */
package com.tnkfactory.ad;

class Constants {
  /**
   * Method-name strings for service calls. Callers compile in the string itself, so editing a
   * value changes the string every caller passes, while renaming a constant does not.
   */
  public static final String METHOD_SET_USER_INFO = "setUserInfo";
  public static final String METHOD_GET_USER_INFO = "getUserInfo";
  public static final String METHOD_GET_USER_POINT = "getUserPoint";
  public static final String METHOD_GET_PUBLISHER_STATE = "getPublisherState";
  public static final String METHOD_GET_ADVERTISER_STATE = "getAdvertiserState";
  public static final String METHOD_GET_LOGO_IMAGE = "getLogoImage";
  
  // Featured Ad
  public static final String METHOD_GET_FEATURED_AD = "getFeaturedAd";
  /**
   * METHOD_GET_FEATURED_AD above and METHOD_GET_CPC_FAD below hold the same string, so a value
   * check cannot tell those two apart.
   */
  public static final String METHOD_GET_FEATURED_AD_LIST = "getFeaturedAdList";
  public static final String METHOD_GET_INTERSTITIAL_AD = "getInterstitialAd";
  /**
   * Same string as METHOD_GET_INTERSTITIAL_AD and METHOD_GET_CPC_INTERSTITIAL_AD, so code
   * comparing the string cannot tell which of the three constants a caller used.
   */
  public static final String METHOD_GET_PPI_INTERSTITIAL_AD = "getInterstitialAd";
  
  public static final String METHOD_REQ_PAY_FOR_INSTALL = "requestPayForInstall";
  public static final String METHOD_REQ_PAY_FOR_START = "requestPayForStart";
  public static final String METHOD_REQ_PAY_FOR_VIDEO_VIEW = "requestPayForVideoView";
  public static final String METHOD_REQ_PAY_FOR_ACTION = "requestPayForAction";
  public static final String METHOD_REQ_ACTION = "requestAction";
  public static final String METHOD_GET_ACTION_INFO = "getActionInfo";
  public static final String METHOD_GET_PAY_TRANSACTION = "getPayTransaction";
  public static final String METHOD_DEL_TEST_LOG = "deleteTestLog";
  public static final String METHOD_GET_PAY_HISTORY = "getPointPaymentHistory";
  public static final String METHOD_WITHDRAW_POINTS = "withdrawPoints";
  public static final String METHOD_GET_JOB_LIST = "getJobList";
  public static final String METHOD_GET_LOCATION_LIST = "getLocationList";
  public static final String METHOD_GET_OFFER_LIST = "getOfferList";
  public static final String METHOD_PURCHASE_ITEM = "purchaseItem";
  public static final String METHOD_GET_PURCHASE_HISTORY = "getItemPurchaseHistory";
  
  public static final String METHOD_ADD_FIRST_EXPERIENCE = "addFirstExperience";
  public static final String METHOD_BEGIN_SESSION = "beginSession";
  public static final String METHOD_ADD_TRACE_REVISIT = "addTraceForRevisit";
  public static final String METHOD_ADD_TRACE_BUY = "addTraceForBuy";
  
  // CPC System
  public static final String METHOD_GET_CPC_ADLIST = "getAdList";
  public static final String METHOD_GET_CPC_URL = "getPromotionUrl";
  /**
   * Equal by value to METHOD_GET_FEATURED_AD.
   */
  public static final String METHOD_GET_CPC_FAD = "getFeaturedAd";
  
  // Interstitial Ad System
  public static final String METHOD_GET_CPC_INTERSTITIAL_AD = "getInterstitialAd";
  
  // System PUSH
  public static final String METHOD_GET_CPC_PUSH_AD = "getPushAd";
  
  /**
   * Keys for Intent extras; the receiving side must read the extra with this same constant, or the
   * lookup finds nothing.
   */
  public static final String EXTRA_ADWALL_TITLE = "extra_adwall_title";
  public static final String EXTRA_APP_DTO = "extra_app_dto";
  
  // PUSH
  public static final String ACTION_TNK_PUSH_START = "com.tnkfactory.action.PUSH_START";
  /**
   * Intent actions are matched by exact string, so a changed value must change in every sender and
   * intent filter that uses it; the package-style prefix keeps them apart from other apps'
   * actions.
   */
  public static final String ACTION_TNK_PUSH_STOP = "com.tnkfactory.action.PUSH_STOP";
  public static final String ACTION_TNK_PUSH_REQUEST = "com.tnkfactory.action.PUSH_REQUEST";
  public static final String ACTION_TNK_PUSH_SHOW = "com.tnkfactory.action.PUSH_SHOW";
  
  public static final String ACTION_TNK_PAY_FOR_START = "com.tnkfactory.action.PAY_FOR_START";
  
  // AD TYPE
  public static final int AD_TYPE_PPI = 1;
  /**
   * AD_TYPE_PPI above is 1 and this is 2; any other number matches neither ad type.
   */
  public static final int AD_TYPE_CPC = 2;
  
  // 폰정보 항목 시작
  public static class Columns {
    /**
     * Keys for fields in ValueObject rows. The adapter reads "app_nm", "corp_desc", "app_id",
     * "updt_dt" and "badge_tag" as literals equal to APP_NAME, CORP_DESC, APP_ID, UPDATE_DATE and
     * BADGE_ID, so changing one of those values here does not change what the adapter reads.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NM = "user_nm";
    public static final String USER_AGE = "user_brth";
    public static final String USER_SEX = "user_sex";
    public static final String OS_TYPE = "os_type";
    public static final String OS_VERSION = "os_ver";
    public static final String RESOLUTION_CODE = "res_cd";
    public static final String STATE_CODE = "stat_cd";
    
    public static final String SCREEN_YN = "scn_yn";
    public static final String RUN_YN = "run_yn";
    public static final String ACTION_YN = "actn_yn";
    public static final String VIDEO_YN = "vdo_yn";
    public static final String LOGACTION_YN = "log_yn";
    public static final String CLOSE_IMAGE_URL = "cimg_url"; 
    public static final String CLOSE_IMAGE = "close_img";
    public static final String FRAME_ID = "frame_id";
    public static final String FRAME_IMAGE_URL = "fimg_url"; 
    public static final String FRAME_IMAGE = "frame_img";

    public static final String FREE_YN = "free_yn";
    public static final String COMMISSION_RATE = "cms_rate";
    public static final String CURRENT_POINT = "cur_pnt";
    public static final String PAY_POINT = "pay_pnt";
    public static final String POINT_AMOUNT = "pnt_amt";
    public static final String INSTALL_AMOUNT = "inst_amt";
    public static final String RUN_AMOUNT = "run_amt";
    public static final String VIDEO_AMOUNT = "vdo_amt";
    public static final String ACTION_AMOUNT = "actn_amt";
    public static final String LOG_AMOUNT = "log_amt";
    
    public static final String INST_PAYED = "inst_payed";
    public static final String RUN_PAYED = "run_payed";
    public static final String VIDEO_PAYED = "vdo_payed";
    public static final String ACTION_PAYED = "actn_payed";
    
    public static final String IMAGE_URL = "img_url";
    public static final String VIDEO_URL = "vdo_url";
    public static final String CLICK_URL = "clck_url";
    public static final String FAD_INTERVAL = "fad_interval";
    public static final String FEATURED_URL = "fad_url";
    public static final String FEATURED_IMAGE = "fad_img";
    public static final String MARKET_ID = "mkt_id";
    public static final String MARKET_APP_ID = "mkt_app_id";
    public static final String EXTRA_MARKET = "ext_mkt";
    public static final String ALL_EXTRA_MARKET = "all_ext_mkt";
    public static final String ETC_MARKET_INFO = "etc_mkt_info";
    public static final String APP_KEY = "app_key";
    public static final String PUSH_TITLE = "push_title";
    public static final String PUSH_MSG = "push_msg";
    public static final String PUSH_YN = "push_yn";
    /**
     * PUSH_URL's key is "cpc_url", and PUSH_IMAGE shares "app_img" with APP_IMAGE below, so a row
     * holds one value under that key for both names.
     */
    public static final String PUSH_URL = "cpc_url";
    public static final String PUSH_IMAGE = "app_img";
    public static final String PUSH_INTERVAL = "interval";
    public static final String FAD_CROSS_ONLY = "cross_only";
    public static final String FAD_CROSS_APPID = "cross_app_id";
    public static final String API_KEY = "apk_key";
    public static final String APP_NAME = "app_nm";
    public static final String APP_IMAGE = "app_img";
    public static final String CORP_DESC = "corp_desc";
    public static final String APP_PACKAGE = "app_pkg";
    public static final String APP_DESC = "app_desc";
    public static final String SEQUENCE_ID = "seq_id";
    public static final String VERIFY_KEY = "ver_key";
    public static final String RETURN_CODE = "ret_cd";
    public static final String ID1 = "id1";
    public static final String ID2 = "id2";
    public static final String POINT_UNIT = "pnt_unit";
    public static final String APP_ID = "app_id";
    public static final String PUB_APP_ID = "pub_app_id";
    public static final String ADV_APP_ID = "adv_app_id";
    public static final String APP_VERSION = "app_ver";
    public static final String AD_TYPE = "ad_type";
    public static final String DAY_RUNS = "day_runs";
    public static final String RETENTION_DAYS = "ret_days";
    public static final String DISP_RANK = "rank";
    public static final String TOTAL_RUNS = "tot_runs";
    public static final String INSTALL_YN = "inst_yn";
    public static final String SHORTCUT_YN = "scut_yn";
    public static final String NO_INST = "no_inst";
    public static final String UPDATE_DATE = "updt_dt";
    public static final String PHONE_OS = "ph_os";
    public static final String PHONE_MODEL = "ph_mdl";
    public static final String PHONE_NATION = "ph_ntn";
    public static final String PHONE_LANG = "ph_lang";
    public static final String PHONE_TELCO = "ph_telco";
    /**
     * The value under this key is one of the BADGE_ codes; the adapter treats a missing key as
     * BADGE_NO.
     */
    public static final String BADGE_ID = "badge_tag";
    
    
    public static final String USE_YN = "use_yn";
    
    public static final String ACTION_ID = "actn_id";
    public static final String ACTION_DESC = "actn_desc";
    public static final String TRANSACTION_ID = "tr_id";
    public static final String DO_TRACE = "do_trace";
    
    public static final String USER_DESC = "user_desc";
    public static final String FRAME_UPDATE_DATE = "fimg_dt";
    public static final String IMAGE_UPDATE_DATE = "img_dt";
    public static final String RUN_DAYS = "run_days";
    public static final String RUN_RUN_DAYS = "rr_days";
    
    public static final String APP_HEX = "app_hex";
    
    public static final String APP_STATE = "app_stat";
    
    public static final String FAD_LOGIC_ID = "logic_id";
    public static final String FAD_LOGIC_NAME = "logic_nm";
    public static final String FAD_LOGIC_TYPE = "logic_type";
    public static final String FAD_SCALE_FACTOR = "scale_factor";
    public static final String FAD_IN_EFFECT = "fad_in_eff";
    public static final String FAD_OUT_EFFECT = "fad_out_eff";
    
    public static final String HAVE_REFERRER = "have_ref";
    public static final String TNK_REFERRER = "tnk_ref";
    public static final String ROOT_YN = "root_yn";
    
    // FeaturedAd property
    public static final String ANIMATION_TYPE = "ani_type";
  }
	// 폰정보 항목 끝

  /////////////////////////////////////////////////////////
  // Error Codes
  /////////////////////////////////////////////////////////
  public static class ErrorCodes {
    /**
     * Defined result codes are 0 to 5 and 9; a value from 6 to 8 equals none of these constants.
     */
    public static final int NO_ERROR = 0;
    public static final int NO_PUB = 1;     // 미등록 퍼블리셔
    public static final int NO_ADV = 2;     // 미등록 광고 아이디
    public static final int INVALID_STATE = 3;  // 정삭적인 상태가 아님 (예:잘못된 KEY)
    public static final int ALREADY_PAYED = 4;   // 이미 지급되었음
    public static final int NO_HISTORY = 5;   // 조회 가능한 히스토리 없음
    public static final int NO_APP = 9;      // 미등록 광고주 App
  }
  
  /////////////////////////////////////////////////////////
  // Return Codes
  /////////////////////////////////////////////////////////
  public static final int STAT_CD_UNKNOWN = 99;
  /**
   * STAT_CD_UNKNOWN (99) lies outside the 0 to 9 range of the other status codes, so it never
   * equals any of them.
   */
  public static final int STAT_CD_NO = 0;
  public static final int STAT_CD_YES = 1;
  public static final int STAT_CD_TEST = 2;
  public static final int STAT_CD_CHK = 3;
  public static final int STAT_CD_AUTH = 4;
  public static final int STAT_CD_SUS = 8;
  public static final int STAT_CD_ERR = 9;
  
  /**
   * getView in the adapter shows a drawable for BADGE_NEW and BADGE_BEST only; every other value,
   * BADGE_NO included, clears the badge image.
   */
  public static final int BADGE_NO = 0;
  public static final int BADGE_NEW = 1;
  public static final int BADGE_BEST = 2;
  
  /**
   * Action codes run from 0 to 4 without gaps, so a code can index a five-slot array directly.
   */
  public static final int ACTION_INSTALL = 0;
  public static final int ACTION_RUN = 1;
  public static final int ACTION_ACTION = 2;
  public static final int ACTION_VIDEO_VIEW = 3;
  public static final int ACTION_LOG = 4;
  

  /////////////////////////////////////////////////////////
  // Parameter Keys
  /////////////////////////////////////////////////////////
  public static class Params {
    public static final String OVERRIDE_APP_ID = "override_app_id";
  }

  //////////////////////////////////////////////////////
  // Preference Keys
  //////////////////////////////////////////////////////
  public static final String PREFERENCE_NAME = "tnkad_preference";
  /**
   * These keys name entries inside the preference file PREFERENCE_NAME; changing a value means
   * entries already stored under the old key are no longer read.
   */
  public static final String SETTING_DEVICE_ID = "tnkad_100001";
  public static final String SETTING_PHONE_DEVICE_ID = "tnkad_100000";

  //////////////////////////////////////////////////////
  // version
  //////////////////////////////////////////////////////
  public static final String VERSION_NUMBER = "4.2";
  
  public static final String MARKET_ANDROID = "G";
  public static final String MARKET_OLLEH = "K";
  public static final String MARKET_TSTORE = "T";
  public static final String MARKET_OZSTORE = "O";
  public static final String MARKET_WEB = "W";
  
  /**
   * MARKET_WEB and WEB_APPLICATION are both "W", so a lone "W" does not say which of the two sets
   * it came from.
   */
  public static final String ANDROID_APPLICATION = "A";
  public static final String IPHONE_APPLICATION = "I";
  public static final String WEB_APPLICATION = "W";
  
  //////////////////////////////////////////////////////
  // Service Name
  //////////////////////////////////////////////////////
  public static final String SERVICE_SESSION = "ad.z";
  public static final String SERVICE_PUBLISHER = "ad.p";
  public static final String SERVICE_ADVERTISER = "ad.a";
  public static final String SERVICE_TRANSACTION = "ad.t";
  public static final String SERVICE_PROMOTION = "ad.m";
  public static final String SERVICE_USER = "ad.u";
  public static final String SERVICE_TRACER = "ad.at";
  
  public static final String SERVICE_INTERSTITIAL = "ad.f";
  public static final String SERVICE_PUSH = "ad.h";
  
  //////////////////////////////////////////////////////
  // BuildType
  //////////////////////////////////////////////////////
  public static final boolean DEBUG = false;
  
  /**
   * DEBUG and these switches are constant booleans, so javac drops the body of any if that tests
   * one which is false. Flipping a switch takes effect only after recompiling the classes that
   * test it.
   */
  public static final boolean EMUL = false;
  public static final boolean SHOW_LOGACTION = false;
  public static final boolean VIDEO_DOWNLOAD = false;
  public static final boolean SHOW_VIDEO = true;
   
   //////////////////////////////////////////////////////
   // Server Info
   //////////////////////////////////////////////////////
  public static final String SESSION_DOMAIN = "https://api.tnkfactory.com/tnk";
  
  /**
   * SESSION_DOMAIN and PUSH_DOMAIN hold the same base, while REQUEST_DOMAIN names a separate host.
   * Each is an HTTPS base with no trailing slash.
   */
  public static final String REQUEST_DOMAIN = "https://ap.tnkfactory.com/tnk";
  
  public static final String PUSH_DOMAIN = "https://api.tnkfactory.com/tnk";
   
   
  /**
   * A literal word used as a URL placeholder rather than null or the empty string, so checks for
   * it must use equals with this constant.
   */
  public static final String EMPTY_URL   = "empty";
  
  public static final String HELP_URL = "https://www.tnkfactory.com/tnk/customers.mqna.main";
  
  //////////////////////////////////////////////////////
  // Animation Name
  //////////////////////////////////////////////////////
  
  
  public static final int ANIMATION_RANDOM = 0;
  /**
   * ANIMATION_RANDOM above is 0, and the concrete effects run from 1 to 8.
   */
  public static final int ANIMATION_NONE = 1;
  public static final int ANIMATION_ALPHA = 2;
  public static final int ANIMATION_BOTTOMUP = 3;
  public static final int ANIMATION_TOPDOWN = 4;
  public static final int ANIMATION_LEFTIN = 5;
  public static final int ANIMATION_RIGHTIN = 6;
  public static final int ANIMATION_SPIN = 7;
  public static final int ANIMATION_FLIP = 8;
  /**
   * Equals ANIMATION_FLIP, the highest id, so the range 1..MAX_ANIMATIONS covers each concrete
   * effect and leaves 0 outside it.
   */
  public static final int MAX_ANIMATIONS = 8;
  
}
