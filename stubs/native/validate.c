/*
 * Stand-in for the device's native licence library libvalidate.so (cn.renleno.www.validate.JniObject).
 * getCode gives the machine code of an id: its 64-bit FNV-1a hash as 16 hex digits (valid base64,
 * as SoftValidate decodes it). It makes no signature: registration still needs one that verifies
 * against assets/PublicKey.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jstring JNICALL Java_cn_renleno_www_validate_JniObject_getCode(JNIEnv *env, jobject self, jstring id)
{
    uint64_t hash = 1469598103934665603ULL;
    char code[17];
    const char *text;
    const char *p;

    if (id == NULL)
        return (*env)->NewStringUTF(env, "");
    text = (*env)->GetStringUTFChars(env, id, NULL);
    for (p = text; *p; p++) {
        hash ^= (unsigned char) *p;
        hash *= 1099511628211ULL;
    }
    (*env)->ReleaseStringUTFChars(env, id, text);
    snprintf(code, sizeof code, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, code);
}

JNIEXPORT jstring JNICALL Java_cn_renleno_www_validate_JniObject_testGetString(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "validate");
}
