/*
 * Stand-in for the host platform's property interface: a field of an entity or entry type.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    IDataEntityType getParent();

    Class<?> getPropertyType();
}
