/*
 * Stand-in for the HR platform's data types of a complex object's query field.
 */
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    STRING, LONG
}
