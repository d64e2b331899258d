/*
 * Declares an empty public class Protocol with no members.
 */
package co.galretra.commonservice;

public class Protocol {
}
