/*
 * Stand-in for libsecurity.so, the native half of com.belravex.security.Security (module init,
 * user id and CDN URL signing). Only the natives the app calls: Init (from InitModule),
 * SetUserID and GetUrl. It signs nothing: Init answers 0 (ok), the user id is not kept, and
 * GetUrl hands the URL back unchanged, which the stand-in servers accept.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_belravex_security_Security_Init(JNIEnv *env, jobject self, jobject ctx, jint id)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_belravex_security_Security_SetUserID(JNIEnv *env, jobject self, jstring id)
{
}

JNIEXPORT jstring JNICALL Java_com_belravex_security_Security_GetUrl(JNIEnv *env, jobject self, jstring url, jint alg)
{
	return url;
}
