/*
 * Stand-in for the host platform's base data entity type, which names its number property.
 */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private final String numberProperty;

    public BasedataEntityType(String name, String numberProperty) {
        super(name);
        this.numberProperty = numberProperty;
    }

    public String getNumberProperty() {
        return numberProperty;
    }
}
