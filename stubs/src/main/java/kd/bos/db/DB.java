// Stand-in of the platform's database access: one embedded H2 database whose JDBC URL is the system property kd.db.url.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;

public class DB {
    private static Connection shared;
    /** Connections of the transactions opened by TX.requiresNew on this thread, innermost first. */
    public static final ThreadLocal<Deque<Connection>> TX_STACK = ThreadLocal.withInitial(ArrayDeque::new);

    public static String url() {
        return System.getProperty("kd.db.url", "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
    }

    public static synchronized Connection newConnection() {
        try {
            return DriverManager.getConnection(url(), "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection of the innermost open transaction, else the shared auto-commit one. */
    public static synchronized Connection connection() {
        Connection tx = TX_STACK.get().peek();
        if (tx != null) {
            return tx;
        }
        if (shared == null) {
            shared = newConnection();
        }
        return shared;
    }

    /** Drops everything, creates the tables and loads the data script. */
    public static void recreate(String dataScript) {
        runScript("DROP ALL OBJECTS");
        createSchema();
        runScript(dataScript);
    }

    /** Runs each META-INF/kd-schema.sql on the class path: the tables of the platform and of every module. */
    public static void createSchema() {
        try {
            Enumeration<URL> scripts = DB.class.getClassLoader().getResources("META-INF/kd-schema.sql");
            while (scripts.hasMoreElements()) {
                try (InputStream in = scripts.nextElement().openStream()) {
                    runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs SQL statements separated by ';' at the end of a line; lines starting with -- are comments. */
    public static void runScript(String script) {
        try (Statement st = connection().createStatement()) {
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*(\\r?\\n|$)")) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int execute(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Date) ? new Timestamp(((Date) p).getTime()) : p);
        }
    }

    public static long genGlobalLongId() {
        try (Statement st = connection().createStatement();
             ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR SEQ_GLOBAL_ID")) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long genLongId(String tableName) {
        return genGlobalLongId();
    }
}
