/*
 * Version-check payload in which the JsonColunm names map server keys such as download_url to
 * these public fields. checkVersion also sends this same type, empty, as request data.
 */
package co.galretra.commonservice.entity;

import co.galretra.commonservice.utils.json.JsonColunm;

public class Version extends BaseServiceEntity {

    /** 版本号 */
    @JsonColunm(name = "code")
    public Integer versionCode;
    /** 版本名称 */
    @JsonColunm(name = "name")
    public String versionName;
    /** 升级描述 */
    @JsonColunm(name = "description")
    public String description;
    /** 下载地址 */
    @JsonColunm(name = "download_url")
    public String downloadUrl;
    /** 是否强制升级 */
    @JsonColunm(name = "force_update")
    public Integer forceUpdate;

}
