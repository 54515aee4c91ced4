/*
 * Stand-in for libFatApp, the native game engine that Gateway loads with
 * System.loadLibrary("FatApp"). The real engine is not part of this project.
 *
 * It holds every native method of Gateway, BillingManager, DownloadManager and
 * FacebookManager. Each call prints one line to stderr with its name and
 * arguments, and keeps the same line in a log that the tests read through
 * EngineLog.drain(). It plays the engine's part at start: nativeActivityCreate
 * gives the activity the game's name and a placeholder analytics key and tells
 * it that audio is ready. onRenderDrawFrame answers false (still loading) on the
 * first two frames after each onRenderSurfaceCreated, then true (the game is
 * loaded); OnPurchaseSuccess answers true unless a test's own call to
 * EngineLog.setPurchaseAnswer says otherwise.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;
static char *log_text = NULL;
static size_t log_length = 0;
static jboolean purchase_answer = JNI_TRUE;
/* Frames the game still needs to load after its surface was created. */
static int loading_frames = 0;

static void engine_log(const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line - 1, format, args);
	va_end(args);
	strcat(line, "\n");
	fprintf(stderr, "engine: %s", line);
	pthread_mutex_lock(&log_lock);
	size_t add = strlen(line);
	log_text = realloc(log_text, log_length + add + 1);
	memcpy(log_text + log_length, line, add + 1);
	log_length += add;
	pthread_mutex_unlock(&log_lock);
}

/* Copies a Java string into buf, "null" for a null reference. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL)
		return "null";
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

#define GATEWAY(name) Java_com_welletec_android_library_Gateway_##name
#define BILLING(name) Java_com_welletec_android_library_BillingManager_##name
#define DOWNLOAD(name) Java_com_welletec_android_library_DownloadManager_##name
#define FACEBOOK(name) Java_com_welletec_android_library_FacebookManager_##name

/* Gateway */

JNIEXPORT jstring JNICALL GATEWAY(getBuyAppURL)(JNIEnv *env, jclass c)
{
	engine_log("getBuyAppURL");
	return (*env)->NewStringUTF(env, "market://details?id=com.welletec.android.library");
}

JNIEXPORT void JNICALL GATEWAY(inputAccelerometerUpdate)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	engine_log("inputAccelerometerUpdate %.3f %.3f %.3f", x, y, z);
}

JNIEXPORT void JNICALL GATEWAY(inputActivityPauseResume)(JNIEnv *env, jclass c, jboolean pause)
{
	engine_log("inputActivityPauseResume %s", pause ? "true" : "false");
}

JNIEXPORT void JNICALL GATEWAY(inputBackButtonPress)(JNIEnv *env, jclass c, jfloat timestamp)
{
	engine_log("inputBackButtonPress %.0f", timestamp);
}

JNIEXPORT void JNICALL GATEWAY(inputOptionsButtonPress)(JNIEnv *env, jclass c, jfloat timestamp)
{
	engine_log("inputOptionsButtonPress %.0f", timestamp);
}

JNIEXPORT void JNICALL GATEWAY(inputResponseToAskForReview)(JNIEnv *env, jclass c, jint response)
{
	engine_log("inputResponseToAskForReview %d", response);
}

JNIEXPORT void JNICALL GATEWAY(inputTouchEvent)(JNIEnv *env, jclass c, jfloat timestamp, jint action, jfloat x, jfloat y)
{
	engine_log("inputTouchEvent %.0f %d %.1f %.1f", timestamp, action, x, y);
}

JNIEXPORT void JNICALL GATEWAY(mainThreadUpdate)(JNIEnv *env, jclass c)
{
	engine_log("mainThreadUpdate");
}

JNIEXPORT void JNICALL GATEWAY(nativeActivityCreate)(JNIEnv *env, jclass c, jclass nativeGateway, jobject activity)
{
	static const char *setters[][2] = {
		{ "setAppName", "FatApp" },
		{ "setFlurryApiKey", "FATAPP-PLACEHOLDER-KEY" },
	};
	jclass type = (*env)->GetObjectClass(env, activity);
	engine_log("nativeActivityCreate");
	for (int i = 0; i < 2; i++) {
		jmethodID set = (*env)->GetMethodID(env, type, setters[i][0], "(Ljava/lang/String;)V");
		(*env)->CallVoidMethod(env, activity, set, (*env)->NewStringUTF(env, setters[i][1]));
		engine_log("%s %s", setters[i][0], setters[i][1]);
	}
	jmethodID setAudioReady = (*env)->GetMethodID(env, type, "setAudioReady", "(Z)V");
	(*env)->CallVoidMethod(env, activity, setAudioReady, JNI_TRUE);
}

JNIEXPORT void JNICALL GATEWAY(nativeActivityDestroy)(JNIEnv *env, jclass c)
{
	engine_log("nativeActivityDestroy");
}

JNIEXPORT jboolean JNICALL GATEWAY(onRenderDrawFrame)(JNIEnv *env, jclass c)
{
	jboolean ready = loading_frames == 0;
	if (!ready)
		loading_frames--;
	engine_log("onRenderDrawFrame %s", ready ? "true" : "false");
	return ready;
}

JNIEXPORT void JNICALL GATEWAY(onRenderSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height, jint rotation)
{
	engine_log("onRenderSurfaceChanged %d %d %d", width, height, rotation);
}

JNIEXPORT void JNICALL GATEWAY(onRenderSurfaceCreated)(JNIEnv *env, jclass c)
{
	engine_log("onRenderSurfaceCreated");
	loading_frames = 2;
}

/* BillingManager */

JNIEXPORT void JNICALL BILLING(nativeBind)(JNIEnv *env, jclass c, jobject manager)
{
	engine_log("billing nativeBind");
}

JNIEXPORT void JNICALL BILLING(nativeRelease)(JNIEnv *env, jclass c)
{
	engine_log("billing nativeRelease");
}

JNIEXPORT jboolean JNICALL BILLING(OnPurchaseSuccess)(JNIEnv *env, jclass c, jstring product)
{
	char buf[256];
	engine_log("OnPurchaseSuccess %s", text(env, product, buf, sizeof buf));
	return purchase_answer;
}

JNIEXPORT void JNICALL BILLING(OnPurchaseFailed)(JNIEnv *env, jclass c, jstring product)
{
	char buf[256];
	engine_log("OnPurchaseFailed %s", text(env, product, buf, sizeof buf));
}

JNIEXPORT void JNICALL BILLING(OnPurchaseRefunded)(JNIEnv *env, jclass c, jstring product)
{
	char buf[256];
	engine_log("OnPurchaseRefunded %s", text(env, product, buf, sizeof buf));
}

/* DownloadManager */

JNIEXPORT void JNICALL DOWNLOAD(downloadCompleted)(JNIEnv *env, jclass c, jint handle, jintArray lengths, jobjectArray data)
{
	jsize count = (*env)->GetArrayLength(env, lengths);
	jint *sizes = (*env)->GetIntArrayElements(env, lengths, NULL);
	long total = 0;
	for (jsize i = 0; i < count; i++)
		total += sizes[i];
	(*env)->ReleaseIntArrayElements(env, lengths, sizes, JNI_ABORT);
	engine_log("downloadCompleted %d %ld bytes in %d slices", handle, total, (int) (*env)->GetArrayLength(env, data));
}

JNIEXPORT void JNICALL DOWNLOAD(downloadFailed)(JNIEnv *env, jclass c, jint handle)
{
	engine_log("downloadFailed %d", handle);
}

/* FacebookManager */

JNIEXPORT void JNICALL FACEBOOK(didReceiveResponse)(JNIEnv *env, jclass c, jstring response)
{
	char buf[400];
	engine_log("didReceiveResponse %s", text(env, response, buf, sizeof buf));
}

JNIEXPORT void JNICALL FACEBOOK(setBusy)(JNIEnv *env, jclass c, jboolean busy)
{
	engine_log("setBusy %s", busy ? "true" : "false");
}

JNIEXPORT void JNICALL FACEBOOK(setLoggedIn)(JNIEnv *env, jclass c)
{
	engine_log("setLoggedIn");
}

JNIEXPORT void JNICALL FACEBOOK(setLoggedOut)(JNIEnv *env, jclass c)
{
	engine_log("setLoggedOut");
}

/* What the tests read and set: EngineLog in the test sources. */

JNIEXPORT jstring JNICALL Java_com_welletec_android_library_EngineLog_drain(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&log_lock);
	jstring all = (*env)->NewStringUTF(env, log_text ? log_text : "");
	log_length = 0;
	if (log_text)
		log_text[0] = '\0';
	pthread_mutex_unlock(&log_lock);
	return all;
}

JNIEXPORT void JNICALL Java_com_welletec_android_library_EngineLog_setPurchaseAnswer(JNIEnv *env, jclass c, jboolean answer)
{
	purchase_answer = answer;
}
