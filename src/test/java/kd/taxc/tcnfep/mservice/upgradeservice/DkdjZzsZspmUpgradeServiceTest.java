/*
 * Integration tests that run DkdjZzsZspmUpgradeService against a live database and check which
 * zspm columns it fills. Before each test, loadSchema builds the tables and seed rows. Each test
 * then gets the service by its key through upgrade() and reads single columns back with column(),
 * ordered by id. The three cases are a full success, a missing lookup table, and a failing write
 * that must undo every other table's updates.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.db.DBUtils;
import kd.taxc.tcnfep.servicehelper.ServiceFactory;

public class DkdjZzsZspmUpgradeServiceTest {
    /**
     * Expected zspm id for tax class item 2, the fixed pair in SEED. It is compared exactly as
     * written.
     */
    private static final long FIXED = 1531186958716509228L;

    /**
     * Item 10 matches zspm 20 by its zh_CN name; item 2 is a fixed pair. Declaration 300 is dkdj, 301 is not.
     */
    private static final String SEED = "insert into t_er_taxclasscode values (10);"
            + "insert into t_er_taxclasscode_l values (10, 'zh_CN', '建筑服务');"
            + "insert into t_tpo_zspm values (20);"
            + "insert into t_tpo_zspm_l values (20, 'zh_CN', '建筑服务');"
            + "insert into t_tcnfep_contract_info values (101, '0', 0), (102, '0', 0), (103, '1', 0), (104, '0', 0);"
            + "insert into t_tcnfep_withhold_remit values (1, 101, 10, '1', 300, 0), (2, 102, 2, '1', 300, 0),"
            + " (3, 103, 10, '1', 300, 0), (4, 104, 10, '1', 300, 99);"
            + "insert into t_tpo_declare_main_tsc values (300, 'dkdj'), (301, 'zzs');"
            + "insert into t_tcnfep_declare_entry values (300, 400, 10, 0), (300, 401, 2, 7), (301, 402, 10, 0);"
            + "insert into t_tcnfep_declare_dkdjde values (500, 300, 10, 0), (501, 300, 2, 0), (502, 301, 10, 0);";

    /**
     * Runs before each test. The schema text and SEED are joined into one string, so schema.sql
     * must end with a complete statement or the first insert would merge into its last one.
     */
    @Before
    public void loadSchema() throws Exception {
        execute(new String(getClass().getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8) + SEED);
    }

    @Test
    public void fillsDraftsContractsEntriesAndDetailRows() {
        UpgradeResult result = upgrade();
        assertTrue(result.isSuccess());
        assertTrue(result.getLog().endsWith("upgrade success\n"));
        // Row 1 (item 10) gets 20 by name match and row 2 (item 2) gets FIXED. Row 3, whose
        // contract 103 is seeded '1' rather than '0', stays 0, and row 4 keeps its seeded 99.
        assertEquals(Arrays.asList(20L, FIXED, 0L, 99L), column("select fzzszspm from t_tcnfep_withhold_remit order by fid"));
        // Contracts 101 and 102 match their remit rows. Contract 104 stays 0 even though its remit
        // row holds 99.
        assertEquals(Arrays.asList(20L, FIXED, 0L, 0L), column("select fzzszspm from t_tcnfep_contract_info order by fid"));
        // Entry 400 (declaration 300, dkdj) gets 20. Entry 401 keeps its seeded 7, and entry 402
        // under declaration 301 (zzs) stays 0.
        assertEquals(Arrays.asList(20L, 7L, 0L), column("select fzspmnew from t_tcnfep_declare_entry order by fentryid"));
        assertEquals(Arrays.asList(20L, FIXED, 0L), column("select fzspmnew from t_tcnfep_declare_dkdjde order by fid"));
    }

    @Test
    public void reportsAMissingTableInLogAndErrorInfo() throws Exception {
        // Removes the name table that links item 10 to zspm 20.
        execute("drop table t_tpo_zspm_l");
        UpgradeResult result = upgrade();
        assertTrue(result.getLog().endsWith("upgrade error\n\n"));
        assertTrue(result.getErrorInfo().contains("t_tpo_zspm_l"));
        // The error info holds a stack trace, so a frame from the service's update method must
        // appear in it.
        assertTrue(result.getErrorInfo().contains("at kd.taxc.tcnfep.mservice.upgradeservice.DkdjZzsZspmUpgradeService.update"));
    }

    @Test
    public void rollsBackAllBatchesWhenOneFails() throws Exception {
        // The constraint rejects any non-zero fzspmnew, so the dkdjde update for rows 500 and 501
        // fails.
        execute("alter table t_tcnfep_declare_dkdjde add check (fzspmnew = 0)");
        UpgradeResult result = upgrade();
        assertTrue(result.getLog().endsWith("upgrade error\n\n"));
        assertTrue(result.getErrorInfo().contains("t_tcnfep_declare_dkdjde"));
        // The other tables still hold their seeded values, so none of their updates persisted.
        assertEquals(Arrays.asList(0L, 0L, 0L, 99L), column("select fzzszspm from t_tcnfep_withhold_remit order by fid"));
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L), column("select fzzszspm from t_tcnfep_contract_info order by fid"));
        assertEquals(Arrays.asList(0L, 7L, 0L), column("select fzspmnew from t_tcnfep_declare_entry order by fentryid"));
    }

    private static UpgradeResult upgrade() {
        // Arguments are version "1.0", no iteration, db key "taxc" and no SQL file name.
        return ((IUpgradeService) ServiceFactory.getService("DkdjZzsZspmUpgradeService")).beforeExecuteSqlWithResult("1.0", null, "taxc", null);
    }

    private static List<Object> column(String sql) {
        // Takes the first map value of each row, which is only well defined for single-column
        // selects. The assertions compare against Long, so the columns must read back as Long.
        return DBUtils.query(sql).stream().map(row -> row.values().iterator().next()).collect(Collectors.toList());
    }

    private static void execute(String sql) throws Exception {
        // Uses its own connection outside any transaction. The SQL text holds many ';'-separated
        // statements, so this relies on the driver accepting them in one execute call.
        try (Connection connection = DB.open(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }
}
