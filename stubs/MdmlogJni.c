/*
 * Stand-in for the device's modem library libMdmlogJni.so, which belongs to the phone and can't
 * be had off it. Built by the Maven build with gcc and loaded by JniUtil's own
 * System.loadLibrary("MdmlogJni"). It holds only the natives that the service calls and answers
 * as the modem does, through JniUtil.callProcessCnfMethod and callProcessIndMethod, from what it
 * is sent. CheckModemlogAuth, the app's authorisation for this device, always refuses here.
 */
#include <jni.h>

#define MODEMLOG_SWITCH 0x12d
#define MODEMLOG_STATUS 106
#define AUTH_REFUSED 9

static jclass jniUtil;
static jmethodID cnfMethod;
static jmethodID indMethod;
static int captureOn;

static void confirm(JNIEnv *env, jint msgId, jbyteArray data, jint len)
{
    (*env)->CallStaticVoidMethod(env, jniUtil, cnfMethod, (jshort)msgId, data, len);
}

JNIEXPORT jint JNICALL Java_com_huawei_HiAgent_utils_JniUtil_NativeClassInit(JNIEnv *env, jclass clazz)
{
    jniUtil = (*env)->NewGlobalRef(env, clazz);
    cnfMethod = (*env)->GetStaticMethodID(env, clazz, "callProcessCnfMethod", "(S[BI)V");
    indMethod = (*env)->GetStaticMethodID(env, clazz, "callProcessIndMethod", "([BI)V");
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_HiAgent_utils_JniUtil_InitModemlogService(JNIEnv *env, jclass clazz,
        jstring cfgPath, jstring authPath)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_HiAgent_utils_JniUtil_UninitModemService(JNIEnv *env, jclass clazz)
{
    captureOn = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_HiAgent_utils_JniUtil_SendOmMsg(JNIEnv *env, jclass clazz,
        jint module, jbyteArray byteMsg, jint nLen)
{
    if (module == MODEMLOG_SWITCH) {
        /* little-endian int: the capture switch; its status comes back as the same value */
        jbyte value[4] = {0};
        (*env)->GetByteArrayRegion(env, byteMsg, 0, nLen < 4 ? nLen : 4, value);
        captureOn = value[0] | value[1] | value[2] | value[3];
        confirm(env, MODEMLOG_STATUS, byteMsg, nLen);
        return 0;
    }
    confirm(env, module, byteMsg, nLen);
    if (captureOn) {
        (*env)->CallStaticVoidMethod(env, jniUtil, indMethod, byteMsg, nLen);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_HiAgent_utils_JniUtil_CheckModemlogAuth(JNIEnv *env, jclass clazz,
        jstring caCert, jstring ccCert, jstring apCert, jstring cpCert, jstring mdmlogCert, jstring hiagentCert)
{
    return AUTH_REFUSED;
}
