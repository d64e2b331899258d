package co.galretra.commonservice.utils;

public class NetworkUtil {
}
