package co.galretra.commonservice;

import co.galretra.commonservice.utils.json.JsonColunm;

/** 通用响应对象 */
public class ServiceResponse {
    /** 服务器响应码 */
    @JsonColunm(name = "code")
    Integer code;
    /** 返回结果 */
    @JsonColunm(name = "data")
    String data;

}
