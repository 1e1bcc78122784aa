/*
 * Stand-in for the native tea library (libtea) that com.tencent.zebra.util.Tea loads.
 * The real library and its key can't be had (Tea.key is a placeholder), so this stand-in
 * encrypts and decrypts nothing: both calls hand back a copy of the first input_length bytes
 * unchanged. The watermark templates in src/main/assets are therefore plain text.
 */
#include <jni.h>

static jbyteArray copy_bytes(JNIEnv *env, jbyteArray input, jint input_length)
{
	jsize n = (*env)->GetArrayLength(env, input);
	if (input_length < n) {
		n = input_length < 0 ? 0 : input_length;
	}
	jbyteArray out = (*env)->NewByteArray(env, n);
	jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
	(*env)->SetByteArrayRegion(env, out, 0, n, bytes);
	(*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_tencent_zebra_util_Tea_encryptUsingTea(
		JNIEnv *env, jclass cls, jbyteArray input, jint input_length, jbyteArray key)
{
	return copy_bytes(env, input, input_length);
}

JNIEXPORT jbyteArray JNICALL Java_com_tencent_zebra_util_Tea_decryptUsingTea(
		JNIEnv *env, jclass cls, jbyteArray input, jint input_length, jbyteArray key)
{
	return copy_bytes(env, input, input_length);
}
