/*
 * Builds the outer JSON envelope sent for every service call, with JsonColunm names giving the
 * wire keys.
 */
package co.galretra.commonservice;

import android.content.Context;

import co.galretra.commonservice.entity.BaseServiceEntity;
import co.galretra.commonservice.utils.json.JsonColunm;
import co.galretra.commonservice.utils.json.JsonUtil;

/** 通用请求对象 */
class ServiceRequest {
    /** 请求动作代码 */
    @JsonColunm(name = "act")
    Integer act;
    /** 频道ID */
    @JsonColunm(name = "channel_id")
    String channelId;
    /** 操作系统，1为Android */
    @JsonColunm(name = "os")
    Integer os;
    /** 协议版本号 */
    @JsonColunm(name = "version")
    Integer version;
    /** 应用包名 */
    @JsonColunm(name = "package_name")
    String packageName;
    /** 请求参数 */
    @JsonColunm(name = "data")
    String data;

    /**
     * No-argument constructor that leaves every field null.
     */
    public ServiceRequest() {
    }

    /**
     * context must be non-null because the package name is read from it. The entity is serialized
     * to its own JSON string and nested as the data field.
     */
    public ServiceRequest(Context context, int action, String channelId, BaseServiceEntity entity, int protocolVersion) {
        this.act = action;
        this.channelId = channelId;
        this.os = 1; // 1为Android
        this.version = protocolVersion;
        this.packageName = context.getPackageName();
        // With a null entity, or if serialization throws, data stays null.
        if (entity != null) {
            try {
                data = JsonUtil.toJson(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
