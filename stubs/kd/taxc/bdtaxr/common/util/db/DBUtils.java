// Stand-in for the tax base module's database helper: rows come back as maps keyed by upper-case column names.
package kd.taxc.bdtaxr.common.util.db;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class DBUtils {
    public static List<Map<String, Object>> query(String sql) {
        return query("taxc", sql);
    }

    public static List<Map<String, Object>> query(String route, String sql) {
        return DB.query(DBRoute.of(route), new SqlBuilder().append(sql), rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    /**
     * Joins an open transaction, if there is one.
     */
    public static int[] executeBatch(String route, String sql, List<Object[]> params) {
        return DB.execute(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                for (Object[] row : params) {
                    DB.setParams(ps, row);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }
}
