// Stand-in for a display mode entry of the Qualcomm display colour SDK (not available
// off-device; names kept as the app uses them): id, name and mode type.
package c.a.a.a.a;

public class e {

    private final int id;
    private final String name;
    private final int type;

    public e(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /** Mode id. */
    public int a() {
        return id;
    }

    /** Mode type. */
    public int b() {
        return type;
    }

    /** Mode name. */
    public String c() {
        return name;
    }
}
