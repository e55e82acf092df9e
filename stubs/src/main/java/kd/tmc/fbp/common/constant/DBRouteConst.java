// Replacement of the treasury framework's database routes: there is one database.
package kd.tmc.fbp.common.constant;

public class DBRouteConst {
    public static final String TMC = "tmc";
}
