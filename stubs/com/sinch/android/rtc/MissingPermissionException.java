// Stand-in for the Sinch calling SDK (not served by any registry here): thrown when a call is placed
// while the app lacks a permission the call needs (microphone, camera for video).
package com.sinch.android.rtc;

public class MissingPermissionException extends RuntimeException {

    private final String required_permission;

    public MissingPermissionException(String required_permission) {
        super("Missing permission: " + required_permission);
        this.required_permission = required_permission;
    }

    public String getRequiredPermission() {
        return required_permission;
    }
}
