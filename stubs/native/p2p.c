/*
 * Stand-in for the P2P engine's native library libmoretvp2p.so (a vendor library that can't be
 * had): the five natives of com.dranorix.peertopeer.service.P2PJni. It keeps the started
 * channels and answers each one's play URL on this machine, a live playlist that the stand-in
 * server serves (host p2p.local.example, see stubs/hosts). It does no peer-to-peer transfer.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAX_CHANNELS 16
#define MAX_CODE 128

static char workdir[1024];
static char channels[MAX_CHANNELS][MAX_CODE];

static int find(const char *code) {
	for (int i = 0; i < MAX_CHANNELS; i++) {
		if (channels[i][0] != '\0' && strcmp(channels[i], code) == 0) {
			return i;
		}
	}
	return -1;
}

/* Copies a Java string into buf; 0 when it is null, empty, too long or not a plain channel code. */
static int code_of(JNIEnv *env, jstring str, char *buf, size_t size) {
	if (str == NULL) {
		return 0;
	}
	const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
	size_t len = strlen(chars);
	int ok = len > 0 && len < size;
	for (size_t i = 0; ok && i < len; i++) {
		char c = chars[i];
		ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_';
	}
	if (ok) {
		memcpy(buf, chars, len + 1);
	}
	(*env)->ReleaseStringUTFChars(env, str, chars);
	return ok;
}

JNIEXPORT void JNICALL Java_com_dranorix_peertopeer_service_P2PJni_nativeInit(JNIEnv *env, jobject self, jstring dir) {
	const char *chars = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(workdir, sizeof(workdir), "%s", chars);
	(*env)->ReleaseStringUTFChars(env, dir, chars);
	memset(channels, 0, sizeof(channels));
}

JNIEXPORT void JNICALL Java_com_dranorix_peertopeer_service_P2PJni_nativeUninit(JNIEnv *env, jobject self) {
	memset(channels, 0, sizeof(channels));
	workdir[0] = '\0';
}

JNIEXPORT jboolean JNICALL Java_com_dranorix_peertopeer_service_P2PJni_nativeStart(JNIEnv *env, jobject self, jstring str) {
	char code[MAX_CODE];
	if (workdir[0] == '\0' || !code_of(env, str, code, sizeof(code))) {
		return JNI_FALSE;
	}
	if (find(code) >= 0) {
		return JNI_TRUE;
	}
	for (int i = 0; i < MAX_CHANNELS; i++) {
		if (channels[i][0] == '\0') {
			strcpy(channels[i], code);
			return JNI_TRUE;
		}
	}
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_dranorix_peertopeer_service_P2PJni_nativeStop(JNIEnv *env, jobject self, jstring str) {
	char code[MAX_CODE];
	int i;
	if (!code_of(env, str, code, sizeof(code)) || (i = find(code)) < 0) {
		return JNI_FALSE;
	}
	channels[i][0] = '\0';
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_dranorix_peertopeer_service_P2PJni_nativeGetPlayUrl(JNIEnv *env, jobject self, jstring str) {
	char code[MAX_CODE];
	char url[256] = "";
	if (code_of(env, str, code, sizeof(code)) && find(code) >= 0) {
		snprintf(url, sizeof(url), "http://p2p.local.example/live/%s.m3u8", code);
	}
	return (*env)->NewStringUTF(env, url);
}
