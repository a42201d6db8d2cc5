// Stand-in for the remote service's enum of system types, which nobody serves: only the
// members that DubboClient and the stub provider use.
package com.ztjy.authority.constants;

public enum SystemTypeEnum {
    APP_TEACHER(1, "teacher app"),
    APP_PARENT(2, "parent app"),
    WEB_SCHOOL(3, "school web");

    private final int code;
    private final String message;

    SystemTypeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
