/*
 * Stand-in for the host platform's database route. Every route leads to the stand-in's one
 * database, so a route only carries its name.
 */
package kd.bos.db;

public final class DBRoute {
    public static final DBRoute basedata = of("basedata");

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
