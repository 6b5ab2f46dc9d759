// Stand-in for the host platform's transactions: statements run inside one share its connection.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        try {
            Connection connection = DB.open();
            connection.setAutoCommit(false);
            CURRENT.set(new TXHandle(connection));
            return CURRENT.get();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static TXHandle current() {
        return CURRENT.get();
    }
}
