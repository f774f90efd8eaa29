package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * Holds device and app details; getSessionVO turns them into the common request fields.
 */
class SessionInfo {

	String	applicationId			= null;					// APP 설치/오픈에 필요한 UID 값
	String	verifyHashKey			= null;					// APP 설치/오픈 요청에 대한 앱 검증키
	String	packageName				= null;					// 패키지명
	String	appVersion				= null;					// 현재 설치된 앱 버전명
	String	osVersionCode			= null;					// 해당 디바이스의 안드로이드 OS 버전명
	String	deviceModel				= null;					// 디바이스 Model명
	String	deviceOsVersion			= null;					// 디바이스 OS 버전
	String	deviceCountryCode		= null;					// 디바이스 통신사 국가코드
	String	deviceLanguage			= null;					// 디바이스 언어
	String	deviceId				= null;					// 단말 Device ID (IMEI or 대체 값)
	String	udid					= null;					// 단말 Device ID (MD5)
	String	mdid					= null;
	String	androidId				= null;					// 단말 Android ID
	String	networkOperator			= null;					// 통신사
	String	mediaUserName			= null;					// 사용자명
	String	userSex					= null;					// 사용자성별(M,F)
	int				userAge					= -1;					// 사용자나이
	int				screenResolution		= 0;					// 디바이스 화면 해상도
	boolean			hasTStore				= false;				// 설치된 플레이에 대한 T Store 존재유무
	boolean			hasOlleh				= false;				// 설치된 플레이에 대한 Olleh 존재유무
	boolean			hasOzStore				= false;				// 설치된 플레이에 대한 Oz Store 존재유무
	boolean			showVideo				= true;					// 동영상 광고 노출 여부
	boolean			showLogAction			= false;				// 광고 클릭 액션에 대한 로그수집 여부
	boolean			isEmul					= false;				// 에뮬레이터 여부
	boolean			doTracking				= false;				// 트래킹 설치 여부
	String			rootYn					= "N";					// 루팅 여부 (Y/N)
	
	float			screenScale				= 1.0f;					// 디바이스 화면 scale
	float			fontScale				= 1.0f;					// 폰트 사이즈 scale
	
	ValueObject				sessionVO				= null;				// 공통 세션 정보

	/**
	 * Returns a single market code with priority T, then K, then O, or null when none is set.
	 */
	public String getExtraMarket() {
		String extMkt = null;
		if (hasTStore) {
			extMkt = "T";
		}else if (hasOlleh) {
			extMkt = "K";
		}else if (hasOzStore) {
			extMkt = "O";
		}
		return extMkt;
	}
	/**
	 * Returns every set market code joined by "|", so T and O give "T|O"; returns null when none
	 * is set.
	 */
	public String getAllExtraMarkets() {
		StringBuilder builder = new StringBuilder();
		if (hasTStore) {
			builder.append("|");
			builder.append("T");
		}
		if (hasOlleh) {
			builder.append("|");
			builder.append("K");
		}
		if (hasOzStore) {
			builder.append("|");
			builder.append("O");
		}
		String txt = builder.toString();
		// Every code is preceded by "|", so the first character is dropped.
		return (txt.length()>0) ? txt.substring(1) : null;
	}
	/**
	 * Built on the first call and then cached, so fields changed afterward do not appear in the
	 * returned object.
	 */
	public ValueObject getSessionVO() {
		if(sessionVO == null) {
			sessionVO = new ValueObject();
			sessionVO.set("ver_key",		verifyHashKey);
			sessionVO.set("ph_mdl",			deviceModel);
			sessionVO.set("ph_os",			deviceOsVersion);
			sessionVO.set("ph_ntn",			deviceCountryCode);
			sessionVO.set("ph_lang",		deviceLanguage);
			sessionVO.set("user_id",		deviceId);
			sessionVO.set("ph_telco",		networkOperator);
			sessionVO.set("res_cd",			screenResolution);
			sessionVO.set("app_ver",		appVersion);
			sessionVO.set("os_type",		"A");
			sessionVO.set("ext_mkt",		getExtraMarket());
			sessionVO.set("all_ext_mkt",	getAllExtraMarkets());
			sessionVO.set("vdo_yn",			showVideo ? "Y" : "N");
			sessionVO.set("log_yn",			showLogAction ? "Y" : "N");
			sessionVO.set("root_yn",		rootYn);
			sessionVO.set("os_ver",			osVersionCode);
			sessionVO.set("id1",			androidId);
			sessionVO.set("do_trace",		doTracking);
			// When the value is null, the user_sex key is left out entirely.
			if (userSex != null) {
				sessionVO.set("user_sex",	userSex);
			}
			// Only a positive age is sent, so the default of -1 leaves user_brth out.
			if (userAge > 0) {
				sessionVO.set("user_brth",	userAge);
			}
		}
		return sessionVO;
	}
}
