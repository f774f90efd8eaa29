/*
 * Stand-in for the native game (libgame.so), which is not in the tree. It implements every native method of
 * JNIHspMgr and KakaoJniMgr. Each call is written as one line, "NAME(arg, arg, ...)", to stderr and, when the
 * environment variable GAME_LOG names a file, appended there too. String getters return the environment variable
 * named after them (JNI_getCrossImg reads GAME_CROSS_IMG), else "".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdarg.h>

static void out(const char *line) {
    fprintf(stderr, "%s\n", line);
    const char *path = getenv("GAME_LOG");
    if (path && *path) {
        FILE *f = fopen(path, "a");
        if (f) { fprintf(f, "%s\n", line); fclose(f); }
    }
}

static void add(char *buf, size_t size, const char *text) {
    size_t used = strlen(buf);
    if (used + 1 < size) snprintf(buf + used, size - used, "%s", text);
}

static void add_string(JNIEnv *env, char *buf, size_t size, jstring s) {
    if (!s) { add(buf, size, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    add(buf, size, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Logs NAME with strings (S), ints (I), longs (J) and booleans (Z) given in the format. */
static void log_call(JNIEnv *env, const char *name, const char *format, ...) {
    char buf[8192] = "";
    char num[32];
    va_list ap;
    add(buf, sizeof buf, name);
    add(buf, sizeof buf, "(");
    va_start(ap, format);
    for (const char *f = format; *f; f++) {
        if (f != format) add(buf, sizeof buf, ", ");
        switch (*f) {
        case 'S': add_string(env, buf, sizeof buf, va_arg(ap, jstring)); break;
        case 'I': snprintf(num, sizeof num, "%d", va_arg(ap, jint)); add(buf, sizeof buf, num); break;
        case 'J': snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong)); add(buf, sizeof buf, num); break;
        case 'Z': add(buf, sizeof buf, va_arg(ap, int) ? "true" : "false"); break;
        }
    }
    va_end(ap);
    add(buf, sizeof buf, ")");
    out(buf);
}

static jstring env_string(JNIEnv *env, const char *name, const char *variable) {
    log_call(env, name, "");
    const char *value = getenv(variable);
    return (*env)->NewStringUTF(env, value ? value : "");
}

#define HSP(name) JNICALL Java_com_dorrotro_HHBREADJP_JNIHspMgr_##name
#define KAKAO(name) JNICALL Java_com_dorrotro_HHBREADJP_KakaoJniMgr_##name

JNIEXPORT jstring HSP(JNI_1retSocialId)(JNIEnv *env, jobject self) { return env_string(env, "JNI_retSocialId", "GAME_RET_SOCIAL_ID"); }
JNIEXPORT jstring HSP(JNI_1getCrossUrl)(JNIEnv *env, jobject self) { return env_string(env, "JNI_getCrossUrl", "GAME_CROSS_URL"); }
JNIEXPORT jstring HSP(JNI_1getCrossImg)(JNIEnv *env, jobject self) { return env_string(env, "JNI_getCrossImg", "GAME_CROSS_IMG"); }
JNIEXPORT jint HSP(JNI_1getTextFieldLength)(JNIEnv *env, jobject self) { log_call(env, "JNI_getTextFieldLength", ""); return 0; }
JNIEXPORT jboolean HSP(JNI_1retTnkReward)(JNIEnv *env, jobject self, jlong num, jstring productId) {
    log_call(env, "JNI_retTnkReward", "JS", num, productId);
    return JNI_FALSE;
}
JNIEXPORT void HSP(JNI_1purchaseResult)(JNIEnv *env, jobject self, jint code, jstring sku, jstring payload,
                                        jstring orderId, jstring signature, jstring originalJson) {
    log_call(env, "JNI_purchaseResult", "ISSSSS", code, sku, payload, orderId, signature, originalJson);
}
#define HSP0(name) JNIEXPORT void HSP(JNI_1##name)(JNIEnv *env, jobject self) { log_call(env, "JNI_" #name, ""); }
#define HSPS(name) JNIEXPORT void HSP(JNI_1##name)(JNIEnv *env, jobject self, jstring a) { log_call(env, "JNI_" #name, "S", a); }
HSP0(movieEnd)
HSP0(refreshUI)
HSP0(init)
HSP0(permissionCheckComplete)
HSPS(getSocialidByImei)
HSPS(retNickName)
HSPS(searchNickName)
HSPS(setNicknameWithCheck)
HSPS(retSavePhoto)
HSPS(retMyDiaryMent)
HSPS(retGuestBookMessage)
HSPS(retCouponNum)
HSPS(retSendRecommender)

#define KAKAO0(name) JNIEXPORT void KAKAO(JNI_1##name)(JNIEnv *env, jclass c) { log_call(env, "JNI_" #name, ""); }
#define KAKAO2(name) JNIEXPORT void KAKAO(JNI_1##name)(JNIEnv *env, jclass c, jstring a, jstring b) { log_call(env, "JNI_" #name, "SS", a, b); }
#define KAKAO3(name) JNIEXPORT void KAKAO(JNI_1##name)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) { log_call(env, "JNI_" #name, "SSS", a, b, d); }
#define KAKAO4(name) JNIEXPORT void KAKAO(JNI_1##name)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e) { log_call(env, "JNI_" #name, "SSSS", a, b, d, e); }
JNIEXPORT void KAKAO(JNI_1KakaosendMessageComplete)(JNIEnv *env, jclass c, jstring userId, jint type, jstring message) {
    log_call(env, "JNI_KakaosendMessageComplete", "SIS", userId, type, message);
}
KAKAO2(KakaoAccessTokenComplete)
KAKAO4(KakaoAddGeneralFriendList)
KAKAO4(KakaoAddGameFriendList)
KAKAO0(KakaoGetFrienListComplete)
KAKAO0(KakaoLogInSuccess)
KAKAO3(KakaoGetLocalUserComplete)
KAKAO0(KakaoLogoutComplete)
KAKAO0(KakaoUnregisterComplete)
