#include <jni.h>
#include <stdio.h>

/* getFromJNI(str, time, activity): lowercase hex MD5 of str + time + the activity's package name. */
JNIEXPORT jstring JNICALL Java_com_example_wzj_BrowserActivity_getFromJNI(JNIEnv *env, jobject self, jstring str, jstring time, jobject activity)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	jmethodID packageName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "getPackageName", "()Ljava/lang/String;");
	jobject text = (*env)->CallObjectMethod(env, str, concat, time);
	text = (*env)->CallObjectMethod(env, text, concat, (*env)->CallObjectMethod(env, activity, packageName));
	jobject bytes = (*env)->CallObjectMethod(env, text, (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
	jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
	jobject digest = (*env)->CallStaticObjectMethod(env, digestClass, (*env)->GetStaticMethodID(env, digestClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"), (*env)->NewStringUTF(env, "MD5"));
	jobject hash = (*env)->CallObjectMethod(env, digest, (*env)->GetMethodID(env, digestClass, "digest", "([B)[B"), bytes);
	jbyte md5[16];
	char hex[33];
	(*env)->GetByteArrayRegion(env, hash, 0, 16, md5);
	for (int i = 0; i < 16; i++) {
		sprintf(hex + 2 * i, "%02x", (unsigned char) md5[i]);
	}
	return (*env)->NewStringUTF(env, hex);
}
