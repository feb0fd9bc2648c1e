/* Stand-in for the game's native library libhousepest (the game's engine is not rebuilt here).
 * It implements only the natives that the Java code calls; each call prints one line with its
 * arguments through Java's System.out, so runs and tests can read it. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_onCreate(JNIEnv *env, jclass cls, jobject activity,
		jobject savedInstanceState) {
	say(env, "housepest: onCreate");
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_onStart(JNIEnv *env, jclass cls, jobject activity) {
	say(env, "housepest: onStart");
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_onResume(JNIEnv *env, jclass cls) {
	say(env, "housepest: onResume");
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_onPause(JNIEnv *env, jclass cls) {
	say(env, "housepest: onPause");
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_onStop(JNIEnv *env, jclass cls) {
	say(env, "housepest: onStop");
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_onDestroy(JNIEnv *env, jclass cls) {
	say(env, "housepest: onDestroy");
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_onActivityResult(JNIEnv *env, jclass cls,
		jobject activity, jint requestCode, jint resultCode, jobject data) {
	char line[64];
	snprintf(line, sizeof line, "housepest: onActivityResult %d %d", (int) requestCode, (int) resultCode);
	say(env, line);
}

static const char *chars(JNIEnv *env, jstring s) {
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

JNIEXPORT void JNICALL Java_com_dorralio_housepest_CDAndroidNativeCalls_deliverHTTPResults(JNIEnv *env, jclass cls,
		jlong userPtr, jbyteArray result, jint responseCode, jstring responseMessage, jstring contentType) {
	char length[16] = "null";
	char line[512];
	const char *message = chars(env, responseMessage);
	const char *type = chars(env, contentType);
	if (result) {
		snprintf(length, sizeof length, "%d", (int) (*env)->GetArrayLength(env, result));
	}
	snprintf(line, sizeof line, "housepest: deliverHTTPResults %lld %d %s %s %s", (long long) userPtr,
			(int) responseCode, message, type, length);
	if (responseMessage) {
		(*env)->ReleaseStringUTFChars(env, responseMessage, message);
	}
	if (contentType) {
		(*env)->ReleaseStringUTFChars(env, contentType, type);
	}
	say(env, line);
}
