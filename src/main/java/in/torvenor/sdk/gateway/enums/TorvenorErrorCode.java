package in.torvenor.sdk.gateway.enums;

/**
 * Error codes reported to the caller. Java, so that Kotlin reads the message both as {@code .message}
 * and as {@code getMessage()}.
 */
public enum TorvenorErrorCode {
    TORVENOR_PERMISSIONS_REQUIRED(1005, "Required permissions were not granted"),
    ESP_APP_NOT_INSTALLED(1006, "The eSign service provider app is not installed"),
    MAADHAAR_APP_NOT_INSTALLED(1007, "The mAadhaar app is not installed"),
    INIT_NOT_CALLED(1008, "initSession must be called before startSession");

    private final int errorCode;
    private final String message;

    TorvenorErrorCode(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
