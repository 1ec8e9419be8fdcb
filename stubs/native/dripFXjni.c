/*
 * Stand-in for the native particle engine library "dripFXjni" (the maker's engine is not
 * rebuilt). It keeps ids for loaded effects, running emitters and attractors, and reports the
 * running emitters, but it simulates no particles: nothing is handed out to be drawn.
 * BasicMesh's two float copies are done for real.
 * Built by the Maven build: gcc -shared -fPIC -o target/native/libdripFXjni.so
 */
#include <jni.h>
#include <string.h>

#define LIBRARY_VERSION 201405031
#define MAX_EFFECTS     256
/* emitters never end here: once MAX_EMITTERS ran, the ids start again at 0 */
#define MAX_EMITTERS    1000

static int loaded_effects = 0;
static int running_emitters = 0;
static int started_emitters = 0;
static int attractors = 0;

/* --- com.pelmera.tools.BasicMesh ------------------------------------------------------------ */

JNIEXPORT void JNICALL Java_com_pelmera_tools_BasicMesh_copyFloatsIntoBufferFastViaJNI
  (JNIEnv *env, jclass cls, jfloatArray source, jobject target, jint count, jint source_offset)
{
  jfloat *target_floats = (jfloat *)(*env)->GetDirectBufferAddress(env, target);
  if (target_floats != NULL)
    (*env)->GetFloatArrayRegion(env, source, source_offset, count, target_floats);
}

JNIEXPORT void JNICALL Java_com_pelmera_tools_BasicMesh_copyFloatsIntoBufferPositionFastViaJNI
  (JNIEnv *env, jclass cls, jfloatArray source, jobject target, jint count, jint source_offset, jint target_offset)
{
  jfloat *target_floats = (jfloat *)(*env)->GetDirectBufferAddress(env, target);
  if (target_floats != NULL)
    (*env)->GetFloatArrayRegion(env, source, source_offset, count, target_floats + target_offset);
}

/* --- com.pelmera.tools.ParticleManager ------------------------------------------------------ */

JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_GetLibraryVersion
  (JNIEnv *env, jclass cls)
{
  return LIBRARY_VERSION;
}

/* gives each loaded effect text a new id, empty text is refused (-1) */
JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_LoadEffectFile
  (JNIEnv *env, jobject obj, jstring effect_text, jstring filename)
{
  if ((effect_text == NULL) || ((*env)->GetStringLength(env, effect_text) == 0) || (loaded_effects >= MAX_EFFECTS))
    return -1;
  return loaded_effects++;
}

/* gives each started emitter a new id, an unknown effect id is refused (-1) */
JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_StartLoadedEffectById
  (JNIEnv *env, jobject obj, jint effect_id, jfloat posx, jfloat posy, jfloat posz,
   jfloat emit_width, jfloat emit_height, jfloat emit_depth, jfloat speedx, jfloat speedy, jfloat speedz,
   jfloat gravity, jfloat scale_width, jfloat scale_height)
{
  if ((effect_id < 0) || (effect_id >= loaded_effects))
    return -1;
  if (running_emitters < MAX_EMITTERS)
    running_emitters++;
  return started_emitters++ % MAX_EMITTERS;
}

JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_SetEffectEmitZone
  (JNIEnv *env, jobject obj, jint emitter_id, jfloat posx, jfloat posy, jfloat posz,
   jfloat emit_width, jfloat emit_height, jfloat emit_depth)
{
  return ((emitter_id >= 0) && (emitter_id < running_emitters)) ? emitter_id : -1;
}

JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_SetEffectPosition
  (JNIEnv *env, jobject obj, jint emitter_id, jfloat posx, jfloat posy, jfloat posz)
{
  return ((emitter_id >= 0) && (emitter_id < running_emitters)) ? emitter_id : -1;
}

JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_CreateParticleAttractor
  (JNIEnv *env, jobject obj)
{
  return attractors++;
}

JNIEXPORT void JNICALL Java_com_pelmera_tools_ParticleManager_ModifyParticleAttractor
  (JNIEnv *env, jobject obj, jint attractor_id, jfloat pulse_factor, jfloat pulse_speed, jfloat strength,
   jfloat min_speed, jfloat next_attractor_radius, jfloat speed_loss)
{
}

JNIEXPORT void JNICALL Java_com_pelmera_tools_ParticleManager_SetParticleAttractorForEmitter
  (JNIEnv *env, jobject obj, jint attractor_id, jint emitter_id)
{
}

/* packed counts: emitters*1000000 + emitting*10000 + particles (no particles here; the
   emitting count is kept below 100, as the packing needs) */
JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_UpdateEffects
  (JNIEnv *env, jobject obj, jfloat time_now)
{
  return running_emitters * 1000000 + (running_emitters < 99 ? running_emitters : 99) * 10000;
}

/* [3]/[4] emitters managed/max, [5]/[6] loaded effects/max, [7]/[8] attractors/attractors */
JNIEXPORT void JNICALL Java_com_pelmera_tools_ParticleManager_GetStatusInfoCounts
  (JNIEnv *env, jobject obj, jobject status_counts)
{
  jint *counts = (jint *)(*env)->GetDirectBufferAddress(env, status_counts);
  if ((counts == NULL) || ((*env)->GetDirectBufferCapacity(env, status_counts) < 9))
    return;
  memset(counts, 0, 9 * sizeof(jint));
  counts[3] = running_emitters;  counts[4] = MAX_EMITTERS;
  counts[5] = loaded_effects;    counts[6] = MAX_EFFECTS;
  counts[7] = attractors;        counts[8] = attractors;
}

/* no particles are simulated, so there is no batch to draw */
JNIEXPORT jint JNICALL Java_com_pelmera_tools_ParticleManager_GetVisibleParticlesTriangledTotemsSorted
  (JNIEnv *env, jobject obj, jobject interleaved_buffer, jobject index_buffer, jobject blendmode_buffer, jint magic_key)
{
  return 0;
}
