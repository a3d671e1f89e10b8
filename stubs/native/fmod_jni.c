/*
 * Stand-in for the native FMOD engine of native-fmod-jni (libnative-fmod-jni.so), the library that
 * Controller/FMOD/FmodJNI loads. FMOD is a sound renderer that can't be had here, so this plays
 * nothing: it exports the 18 native methods FmodJNI declares and keeps what they are given, so the
 * app's code runs on the JVM (Robolectric) as it does on a device.
 *
 * What it keeps, in one state guarded by a pthread mutex (the methods arrive from the main thread,
 * the calculator HandlerThreads, Timer threads and the "Fmod Jni" thread):
 *   - the engine parameters: eq on/off, eq bass/mid/high, rpm, load flag and value, gear change,
 *     revv, drive forward, backfire, volume, paused, timeline running, the current car title.
 *     Values set before setStateCreate (FmodJNI sets EQ, gear, drive forward and load first, the
 *     audio focus sets the volume even earlier) are kept for the instance that follows, and values
 *     set after setStateDestroy (Timer resets of revv/backfire/gear) are kept with no instance.
 *   - the instance: setStateCreate(title) makes one (timeline running) and remembers which FmodJNI
 *     owns it; switchCar(title) changes the car; setStateDestroy() ends it.
 *   - the update loop: setStartMain() blocks its caller (FmodJNI's "Fmod Jni" thread) in a loop that
 *     wakes every 20 ms, until the instance is destroyed or another FmodJNI creates one, then
 *     returns. With no instance of its own (destroy came first) it returns at once. So
 *     create -> destroy -> create works, and the join that destroyFmodInstance posts does not hang.
 *
 * Trace: if the environment variable FMOD_STUB_TRACE names a file, every call appends one line
 * to it, flushed at once, e.g. "setRpmValue 2345.0", "setLoadValue 1 0.50", "setStateCreate Agera",
 * "setStartMain begin", "setStartMain end" (booleans as 1/0, rpm and volume with one decimal,
 * the other values with two). Otherwise nothing is printed.
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define TITLE_MAX 256
#define UPDATE_PERIOD_NS 20000000L

struct fmod_state {
    int eq_on;
    float eq_bass;
    float eq_mid;
    float eq_high;
    float rpm;
    int load_on;
    float load;
    float gear_changed;
    float revv;
    float drive_forward;
    float backfire;
    float volume;
    int paused;
    int timeline_running;
    char car_title[TITLE_MAX];
    int created;        /* an instance exists (setStateCreate .. setStateDestroy) */
    jobject owner;      /* global ref to the FmodJNI that created it */
};

static pthread_mutex_t state_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t state_changed;
static pthread_once_t init_once = PTHREAD_ONCE_INIT;
static const char *trace_path;

static struct fmod_state state = {
    .volume = 100.0f,
};

static void init_stub(void)
{
    pthread_condattr_t attr;
    const char *path = getenv("FMOD_STUB_TRACE");

    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&state_changed, &attr);
    pthread_condattr_destroy(&attr);
    trace_path = (path != NULL && path[0] != '\0') ? path : NULL;
}

static void lock_state(void)
{
    pthread_once(&init_once, init_stub);
    pthread_mutex_lock(&state_lock);
}

static void unlock_state(void)
{
    pthread_mutex_unlock(&state_lock);
}

/* Called with state_lock held, so lines never mix and follow the order of the state changes. */
static void trace(const char *format, ...)
{
    FILE *file;
    va_list args;

    if (trace_path == NULL) {
        return;
    }
    file = fopen(trace_path, "a");
    if (file == NULL) {
        return;
    }
    va_start(args, format);
    vfprintf(file, format, args);
    va_end(args);
    fputc('\n', file);
    fflush(file);
    fclose(file);
}

/* A float as text with a '.' whatever the process locale says. */
static const char *format_float(char *out, size_t size, float value, int decimals)
{
    char *p;

    snprintf(out, size, "%.*f", decimals, (double) value);
    for (p = out; *p != '\0'; p++) {
        if (*p == ',') {
            *p = '.';
        }
    }
    return out;
}

static void set_float(const char *name, float *field, jfloat value, int decimals)
{
    char text[64];

    lock_state();
    *field = value;
    trace("%s %s", name, format_float(text, sizeof text, value, decimals));
    unlock_state();
}

static void set_flag(const char *name, int *field, jboolean value)
{
    lock_state();
    *field = value ? 1 : 0;
    trace("%s %d", name, *field);
    unlock_state();
}

/* Called with state_lock held. */
static int is_owner(JNIEnv *env, jobject thiz)
{
    return state.owner != NULL && (*env)->IsSameObject(env, state.owner, thiz);
}

/* Copies the car title into out (a null title gives an empty one); called before state_lock is taken. */
static void set_title(JNIEnv *env, jstring title, char *out)
{
    const char *chars = NULL;

    if (title != NULL) {
        chars = (*env)->GetStringUTFChars(env, title, NULL);
    }
    snprintf(out, TITLE_MAX, "%s", chars != NULL ? chars : "");
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, title, chars);
    }
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setEqValue(JNIEnv *env, jobject thiz, jboolean value)
{
    (void) env;
    (void) thiz;
    set_flag("setEqValue", &state.eq_on, value);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setEqMasterBassValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setEqMasterBassValue", &state.eq_bass, gain, 2);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setEqMasterMidValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setEqMasterMidValue", &state.eq_mid, gain, 2);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setEqMasterHighValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setEqMasterHighValue", &state.eq_high, gain, 2);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setRpmValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setRpmValue", &state.rpm, gain, 1);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setLoadValue(JNIEnv *env, jobject thiz, jboolean load, jfloat value)
{
    char text[64];

    (void) env;
    (void) thiz;
    lock_state();
    state.load_on = load ? 1 : 0;
    state.load = value;
    trace("setLoadValue %d %s", state.load_on, format_float(text, sizeof text, value, 2));
    unlock_state();
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setGearChangedValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setGearChangedValue", &state.gear_changed, gain, 2);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setRevvValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setRevvValue", &state.revv, gain, 2);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setDriveForwardValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setDriveForwardValue", &state.drive_forward, gain, 2);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setBackfireValue(JNIEnv *env, jobject thiz, jfloat gain)
{
    (void) env;
    (void) thiz;
    set_float("setBackfireValue", &state.backfire, gain, 2);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setVolumeValue(JNIEnv *env, jobject thiz, jfloat value)
{
    (void) env;
    (void) thiz;
    set_float("setVolumeValue", &state.volume, value, 1);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setPauseResume(JNIEnv *env, jobject thiz, jboolean shouldPause)
{
    (void) env;
    (void) thiz;
    set_flag("setPauseResume", &state.paused, shouldPause);
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_startTimeline(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    lock_state();
    state.timeline_running = 1;
    trace("startTimeline");
    unlock_state();
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setPauseTimeline(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    lock_state();
    state.timeline_running = 0;
    trace("setPauseTimeline");
    unlock_state();
}

/* A new instance for this FmodJNI; the loop of an earlier owner, if any, ends. */
JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setStateCreate(JNIEnv *env, jobject thiz, jstring cartitle)
{
    char title[TITLE_MAX];

    set_title(env, cartitle, title);
    lock_state();
    if (state.owner != NULL) {
        (*env)->DeleteGlobalRef(env, state.owner);
    }
    state.owner = (*env)->NewGlobalRef(env, thiz);
    state.created = 1;
    state.timeline_running = 1;
    memcpy(state.car_title, title, sizeof state.car_title);
    trace("setStateCreate %s", state.car_title);
    pthread_cond_broadcast(&state_changed);
    unlock_state();
}

JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_switchCar(JNIEnv *env, jobject thiz, jstring cartitle)
{
    char title[TITLE_MAX];

    (void) thiz;
    set_title(env, cartitle, title);
    lock_state();
    memcpy(state.car_title, title, sizeof state.car_title);
    trace("switchCar %s", state.car_title);
    unlock_state();
}

/* Ends the instance of this FmodJNI; a destroy from an FmodJNI whose instance was replaced is ignored. */
JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setStateDestroy(JNIEnv *env, jobject thiz)
{
    lock_state();
    if (state.created && is_owner(env, thiz)) {
        state.created = 0;
        (*env)->DeleteGlobalRef(env, state.owner);
        state.owner = NULL;
    }
    trace("setStateDestroy");
    pthread_cond_broadcast(&state_changed);
    unlock_state();
}

/* The update loop, on the "Fmod Jni" thread: runs while this FmodJNI's instance exists. */
JNIEXPORT void JNICALL
Java_com_dalsalin_voomvoom_Controller_FMOD_FmodJNI_setStartMain(JNIEnv *env, jobject thiz)
{
    struct timespec next;

    lock_state();
    trace("setStartMain begin");
    while (state.created && is_owner(env, thiz)) {
        clock_gettime(CLOCK_MONOTONIC, &next);
        next.tv_nsec += UPDATE_PERIOD_NS;
        if (next.tv_nsec >= 1000000000L) {
            next.tv_nsec -= 1000000000L;
            next.tv_sec += 1;
        }
        pthread_cond_timedwait(&state_changed, &state_lock, &next);
    }
    trace("setStartMain end");
    unlock_state();
}
