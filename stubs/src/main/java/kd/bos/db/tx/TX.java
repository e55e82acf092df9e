// Stand-in of the platform's transactions: requiresNew opens a real transaction on a connection of its own.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    public static TXHandle requiresNew() {
        Connection con = DB.newConnection();
        try {
            con.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        DB.TX_STACK.get().push(con);
        return new TXHandle(con);
    }
}
