// Stand-in of the platform's transaction handle: commits on close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    private final Connection con;
    private boolean rollback;

    TXHandle(Connection con) {
        this.con = con;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        DB.TX_STACK.get().remove(con);
        try (Connection c = con) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
