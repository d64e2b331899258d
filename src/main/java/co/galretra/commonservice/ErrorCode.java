/*
 * Maps numeric service and client error codes to enum constants with user-facing Chinese messages;
 * codes 1 to 8 all share one message.
 */
package co.galretra.commonservice;

public enum ErrorCode {
    SUCCESS(0, "成功"),
    INVALID_ACTION(1, "服务器内部错误"),
    PARAMETER_ERROR(2, "服务器内部错误"),
    PARAMETER_VALUE_FAILURE(3, "服务器内部错误"),
    DATA_CHECKCODE_FAILURE(4, "服务器内部错误"),
    INVALID_PROTOCOL_VERSION(5, "服务器内部错误"),
    NET_STREAM_ERROR(6, "服务器内部错误"),
    DB_OPERATION_ERROR(7, "服务器内部错误"),
    REQUEST_LENGTH_TOO_LONG(8, "服务器内部错误"),

    SERVER_ERROR(800, "获取不到数据，请稍后重试"),
    INTERFACE_DEACTIVATED(801, "数据解析异常"),
    SERVER_MAINTENANCE(802, "服务器维护升级中"),

    UNKNOWN_SERVER_ERROR(999, "未知服务器错误"),
    NET_ERROR(10000, "网络异常，请检查网络连接"),
    SERVER_CONNECTION_ERROR(10001, "连接服务器异常"),
    DATA_ERROR(10002, "网络数据异常"),
    NO_DATA(10003, "暂无数据"),
    UNKOWN(10099, "未知错误");

    public int code;
    public String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear search over all constants. Any code that is not listed, such as 42, returns UNKOWN
     * rather than null, so callers never receive null.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode ec : ErrorCode.values()) {
            if (ec.code == code) {
                return ec;
            }
        }
        return UNKOWN;
    }
}
