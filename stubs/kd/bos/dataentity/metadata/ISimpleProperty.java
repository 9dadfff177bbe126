/*
 * Stand-in for the host platform's marker of a simple (single-value) property.
 */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
