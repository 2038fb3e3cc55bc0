/*
 * Stand-in for the jDefSim JNI library of the DefSim hardware device (the device is not here).
 * It offers one device, "Defsim0", and answers with the behaviour in device_model.h from the row,
 * column, BiCM state and input that were set. Status codes are those DriverException describes.
 */
#include <jni.h>
#include <string.h>
#include "device_model.h"

#define DEVICE_NAME "Defsim0"
#define HANDLE 1

static int opened;
static int row, column, bicm, length;
static unsigned char input[MAX_PACKET];

static int check_handle(jint handle)
{
    return (handle == HANDLE && opened) ? STATUS_OK : STATUS_INVALID_HANDLE;
}

static int first_byte(JNIEnv *env, jbyteArray array, int *value)
{
    jbyte b;
    if ((*env)->GetArrayLength(env, array) < 1)
        return 0;
    (*env)->GetByteArrayRegion(env, array, 0, 1, &b);
    *value = (unsigned char)b;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefCheck(JNIEnv *env, jclass cls)
{
    return STATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefOpen(JNIEnv *env, jclass cls,
    jobject handle, jstring name)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int found = s != NULL && strcmp(s, DEVICE_NAME) == 0 && !opened;
    jclass hc;
    if (s != NULL)
        (*env)->ReleaseStringUTFChars(env, name, s);
    if (!found)
        return STATUS_INVALID_HANDLE;
    hc = (*env)->GetObjectClass(env, handle);
    (*env)->SetIntField(env, handle, (*env)->GetFieldID(env, hc, "handle", "I"), HANDLE);
    opened = 1;
    return STATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefClose(JNIEnv *env, jclass cls,
    jint handle)
{
    int status = check_handle(handle);
    if (status == STATUS_OK)
        opened = 0;
    return status;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefSetRow(JNIEnv *env, jclass cls,
    jint handle, jbyte port, jbyteArray value)
{
    int v;
    if (check_handle(handle))
        return STATUS_INVALID_HANDLE;
    if (!first_byte(env, value, &v) || v > MAX_ROW)
        return STATUS_INVALID_ROW;
    row = v;
    return STATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefSetColumn(JNIEnv *env, jclass cls,
    jint handle, jbyte port, jbyteArray value)
{
    int v;
    if (check_handle(handle))
        return STATUS_INVALID_HANDLE;
    if (!first_byte(env, value, &v) || v > MAX_COLUMN)
        return STATUS_INVALID_COLUMN;
    column = v;
    return STATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefSetBiCMState(JNIEnv *env,
    jclass cls, jint handle, jbyte port, jbyte state)
{
    if (check_handle(handle))
        return STATUS_INVALID_HANDLE;
    bicm = state != 0;
    return STATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefSetInput(JNIEnv *env, jclass cls,
    jint handle, jbyte port, jbyteArray data)
{
    jsize n;
    if (check_handle(handle))
        return STATUS_INVALID_HANDLE;
    n = (*env)->GetArrayLength(env, data);
    if (n > MAX_PACKET)
        return STATUS_INVALID_INPUT;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)input);
    length = n;
    return STATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_pelvivan_defsim_device_Driver_jDefGetOutput(JNIEnv *env, jclass cls,
    jint handle, jbyte port, jobject buffer)
{
    jclass bc;
    jbyteArray array;
    jbyte out[MAX_PACKET];
    int i, n;
    if (check_handle(handle))
        return STATUS_INVALID_HANDLE;
    bc = (*env)->GetObjectClass(env, buffer);
    array = (jbyteArray)(*env)->GetObjectField(env, buffer,
        (*env)->GetFieldID(env, bc, "buffer", "[B"));
    n = (*env)->GetArrayLength(env, array);
    if (n > length)
        return STATUS_INVALID_INPUT;
    for (i = 0; i < n; i++)
        out[i] = (jbyte)device_response(row, column, bicm, input[i]);
    (*env)->SetByteArrayRegion(env, array, 0, n, out);
    return STATUS_OK;
}
