/*
 * Lists result codes, each with a message that is sometimes a format template. Several constants
 * share a code (10004, 10009 and 10010 each belong to two constants), so a code alone does not
 * identify the constant or its message. getErrMsg fills a template with one string argument and
 * falls back to the raw template when it cannot.
 */
package app.bridge2

import java.util.IllegalFormatException

/**
 * 返回码和错误信息
 */

enum class ResultCode(var errCode: Int, var errMsg: String) {
    //无错误
    SUCCESS(1, "Success"),

    //非法的参数类型
    INVALID_PARAMETER_TYPE(10001, "invalid parameter type"),

    //参数不不许为空
    NON_EMPTY_PARAMETER(10002, "参数不不许为空"),

    //权限不足
    PERMISSION_DENIED(10003, "permission denied"),

    //接口不存在 同 FUNCTION_NOT_IMPL
    FUNCTION_NOT_EXISTS(10004, "function not exists"),

    //接口不存在 同 FUNCTION_NOT_EXISTS
    FUNCTION_NOT_IMPL(10004, "接口暂未实现"),

    //内部错误
    INNER_ERROR(10005, "inner error"),

    //上传单个数据超限
    SINGLE_DATA_LIMIT_EXCEEDED(10006, "single data limit exceeded"),

    //缓存总体数据超限
    TOTAL_DATA_LIMIT_EXCEEDED(10007, "total data limit exceeded"),

    //拉起第三方APP失败
    LAUNCH_THIRD_PARTY_APP_FAILED(10008, "launch third-party app failed"),

    //返回空数据
    EMPTY_DATA_RETURNED(10009, "empty data returned"),

    //10009 用户主动返回APP; 同 EMPTY_DATA_RETURNED
    USER_CANCEL(10009, "用户主动返回App"),

    //数据不存在
    DATA_DOES_NOT_EXIST(10010, "data does not exist"),

    //服务错误 同 DATA_DOES_NOT_EXIST
    SERVICE_ERROR(10010, "service error"),

    //格式化message
    //10011 第三方App 返回错误(%s)
    THIRD_PARTY_APP_ERROR(10011, "third-party app error returned(%s)"),

    //参数范围错误
    PARAMETER_RANGE_ERROR(10012, "parameter range error"),

    //最多选择%d张图片
    SELECT_UP_TO_IMAGES(10013, "select up to %d images"),

    //加载资源失败
    FAILED_TO_LOAD_RESOURCE(10014, "failed to load resource"),

    //重复的值
    DUPLICATE_VALUES(10015, "duplicate values"),

    //硬件被占用
    HARDWARE_IS_OCCUPIED(10016, "hardware is occupied"),

    //APP未安装
    APP_NO_INSTALL(20000, "APP未安装"),

    //跳转第三方App异常
    THREAD_APP_ERROR(20002, "跳转第三方App异常")
    ;

    /**
     * 带参数错误信息 格式化
     */
    fun getErrMsg(param: String?): String {
        // A null param returns the template unchanged, so a placeholder such as %s stays in the
        // text.
        if (param != null) {
            try {
                // THIRD_PARTY_APP_ERROR.getErrMsg("timeout") gives "third-party app error
                // returned(timeout)"; a message without a placeholder ignores the extra argument.
                return String.format(errMsg, param)
            } catch (ex: IllegalFormatException) {
                // SELECT_UP_TO_IMAGES uses %d, which a String cannot fill, so format throws and
                // the unformatted template is returned.
                return errMsg
            }
        }
        return errMsg
    }
}
