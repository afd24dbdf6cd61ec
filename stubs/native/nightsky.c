/*
 * Stand-in for libnightsky, the native sky engine (renderer and star catalogue), which is not part
 * of this tree. It draws nothing. It keeps what Java sets and answers from it: core location is used
 * once a location was set, the compass once a heading was set, the sky view is on after start,
 * satellites and location changing stay off. While picking is on, the selected object is one of a
 * few named objects, chosen by the compass sector of the last heading.
 */
#include <jni.h>
#include <math.h>

static int started;
static float nightFactor;
static float fadeTime;
static int pickObjects;
static float acceleration[3];
static int headingSet;
static float heading[4];
static int locationSet;
static float latitude;
static float longitude;

/* North, east, south and west of the last heading */
static const char *objects[] = { "Polaris", "Big Dipper", "Sirius", "M31/Andromeda Galaxy" };

static const char *selectedObject(void)
{
	if (!pickObjects || !headingSet)
		return "";
	float degrees = atan2f(-heading[0], heading[1]) * 180.0f / (float) M_PI;
	if (degrees < 0)
		degrees += 360.0f;
	return objects[((int) ((degrees + 45.0f) / 90.0f)) % 4];
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniStartApplication(JNIEnv *env, jclass cls)
{
	started = 1;
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniReshape(JNIEnv *env, jclass cls, jint w, jint h)
{
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniDisplay(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jfloat JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniGetNightFactor(JNIEnv *env, jclass cls)
{
	return nightFactor;
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniSetNightFactor(JNIEnv *env, jclass cls, jfloat value)
{
	nightFactor = value;
}

JNIEXPORT jstring JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniGetSelectedObject(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, selectedObject());
}

JNIEXPORT jboolean JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniIsSatellitesEnabled(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniIsCoreLocationUsed(JNIEnv *env, jclass cls)
{
	return locationSet ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniIsStarsView(JNIEnv *env, jclass cls)
{
	return started ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniIsCompassUsed(JNIEnv *env, jclass cls)
{
	return headingSet ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvovo_thenightsky_GLRenderer_jniIsLocationChanging(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_SensorsHandler_jniAccelerate(JNIEnv *env, jobject obj, jfloat gx, jfloat gy, jfloat gz)
{
	acceleration[0] = gx;
	acceleration[1] = gy;
	acceleration[2] = gz;
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_SensorsHandler_jniSetHeading(JNIEnv *env, jobject obj, jfloat h1, jfloat h2, jfloat h3, jfloat h4)
{
	headingSet = 1;
	heading[0] = h1;
	heading[1] = h2;
	heading[2] = h3;
	heading[3] = h4;
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_SensorsHandler_jniSetLocation(JNIEnv *env, jobject obj, jfloat lat, jfloat lon)
{
	locationSet = 1;
	latitude = lat;
	longitude = lon;
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_SettingsManager_jniSetFadeTime(JNIEnv *env, jclass cls, jfloat value)
{
	fadeTime = value;
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_TheNightSkyActivity_jniSetPickObjects(JNIEnv *env, jclass cls, jboolean state)
{
	pickObjects = state;
}

JNIEXPORT jfloat JNICALL Java_com_fenvovo_nightsky_StargazingConditionsActivity_getLatitude(JNIEnv *env, jclass cls)
{
	return latitude;
}

JNIEXPORT jfloat JNICALL Java_com_fenvovo_nightsky_StargazingConditionsActivity_getLongitude(JNIEnv *env, jclass cls)
{
	return longitude;
}

/* For tests only (EngineProbe): what the engine was given, and the state of a freshly started process */
JNIEXPORT jfloat JNICALL Java_com_fenvovo_thenightsky_EngineProbe_acceleration(JNIEnv *env, jclass cls, jint axis)
{
	return acceleration[axis];
}

JNIEXPORT void JNICALL Java_com_fenvovo_thenightsky_EngineProbe_reset(JNIEnv *env, jclass cls)
{
	started = pickObjects = headingSet = locationSet = 0;
	nightFactor = latitude = longitude = 0.0f;
}
