package co.galretra.commonservice.utils;

/** 自定义的部分设备信息 */
public class CustomDeviceInfoUtil {

}
