/*
 * Empty base type that ServiceRequest and the service API accept as the request entity.
 */
package co.galretra.commonservice.entity;

public class BaseServiceEntity {

}
