/*
 * Reads a device's UUID, description, type and interface idiom out of a plist NSDictionary into
 * plain string fields with getters and setters. Each key is looked up separately. A missing key is
 * logged as an error and leaves its field null instead of failing the whole read, so callers must
 * expect any of the four values to be null. A key that is present must map to an NSString.
 */
package com.solsanor.onesafe.crypto;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.solsanor.onesafe.utils.OSLog;

public class DeviceKeyInformation {
    private static final String LOG_TAG = "DeviceKeyInformation";
    private String deviceID;
    private String deviceDescription;
    private String deviceType;
    private String userInterfaceIdiom;

    public DeviceKeyInformation(NSDictionary dictionary) {
        // Each value is cast to NSString; a present key holding another plist type throws
        // ClassCastException.
        if (dictionary.containsKey("device_UUID")) {
            this.deviceID = ((NSString) dictionary.objectForKey("device_UUID")).getContent();
        } else {
            OSLog.e(LOG_TAG, "Unable to locate key: [{0}]", "device_UUID");
        }
        if (dictionary.containsKey("device_description")) {
            this.deviceDescription = ((NSString) dictionary.objectForKey("device_description")).getContent();
        } else {
            OSLog.e(LOG_TAG, "Unable to locate key: [{0}]", "device_description");
        }
        if (dictionary.containsKey("device_type")) {
            this.deviceType = ((NSString) dictionary.objectForKey("device_type")).getContent();
        } else {
            OSLog.e(LOG_TAG, "Unable to locate key: [{0}]", "device_type");
        }
        if (dictionary.containsKey("device_userInterfaceIdiom")) {
            this.userInterfaceIdiom = ((NSString) dictionary.objectForKey("device_userInterfaceIdiom")).getContent();
        } else {
            OSLog.e(LOG_TAG, "Unable to locate key: [{0}]", "device_userInterfaceIdiom");
        }
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserInterfaceIdiom() {
        return userInterfaceIdiom;
    }

    public void setUserInterfaceIdiom(String userInterfaceIdiom) {
        this.userInterfaceIdiom = userInterfaceIdiom;
    }
}
