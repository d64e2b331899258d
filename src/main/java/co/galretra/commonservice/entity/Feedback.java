/*
 * Empty request entity subclass of BaseServiceEntity, with no fields.
 */
package co.galretra.commonservice.entity;

public class Feedback extends BaseServiceEntity {

}
