/*
 * Holds two empty nested classes, TelephonyInfo and LocationInfo, with no members.
 */
package co.galretra.commonservice.entity;

public class Device {
    public static class TelephonyInfo {

    }

    public static class LocationInfo {

    }

}
