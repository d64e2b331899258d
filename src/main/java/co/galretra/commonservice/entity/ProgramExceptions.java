/*
 * Empty request entity with an empty nested Exception class, which shadows java.lang.Exception
 * inside this class.
 */
package co.galretra.commonservice.entity;

/** 模块异常日志上报 */
public class ProgramExceptions extends BaseServiceEntity {
    public static class Exception {
    }

}
