// Stand-in for the host platform's database access: JDBC against the database that the setting kd.db.url names.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

public class DB {
    public interface Handler<S, T> {
        T handle(S source) throws Exception;
    }

    public static Connection open() throws SQLException {
        return DriverManager.getConnection(System.getProperty("kd.db.url", "jdbc:postgresql:test?user=postgres&stringtype=unspecified"));
    }

    public static <T> T query(DBRoute route, SqlBuilder builder, Handler<ResultSet, T> handler) {
        return execute(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(builder.sql.toString())) {
                setParams(ps, builder.params.toArray());
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        });
    }

    /**
     * Runs the work on the connection of the open transaction, or else on a connection of its own.
     */
    public static <T> T execute(Handler<Connection, T> work) {
        TXHandle tx = TX.current();
        try {
            if (tx != null) {
                return work.handle(tx.connection);
            }
            try (Connection connection = open()) {
                return work.handle(connection);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setParams(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
