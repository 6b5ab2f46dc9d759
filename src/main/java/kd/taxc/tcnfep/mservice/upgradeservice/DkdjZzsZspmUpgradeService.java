/*
 * Fills in missing VAT levy item ids on withholding-remit drafts, their contracts and two kinds of
 * declaration detail rows. beforeExecuteSqlWithResult calls update and turns any throwable into
 * log and error text. update first builds one lookup from SYS tax class code ids to TPO levy item
 * ids by matching their zh_CN names, then lays the fixed pairs in upgradeMaps over it. It then
 * collects id pairs only for rows whose target field is 0 and runs all four batch updates in one
 * transaction.
 */
package kd.taxc.tcnfep.mservice.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

/**
 *
 * <p>
 * <strong>Description : </strong>
 * </p>
 * 修复代开单据的增值税征收品目字段值
 */
public class DkdjZzsZspmUpgradeService extends AbstractUpgradeFormPlugin {

    private static final Log LOGGER = LogFactory.getLog(DkdjZzsZspmUpgradeService.class);

    /**
     * Picks remit rows with fneedpayzzs '1' whose contract has fswzzcdzzs '0'. update reads the
     * aliases draftid and contractid back under the upper-case keys DRAFTID and CONTRACTID.
     */
    private static final String SQL_SELECT_DKDJDRAFT =
            "select a.fid draftid,b.fid contractid,a.fssywfl,a.fneedpayzzs,b.fswzzcdzzs,a.fdkdjsbbid,a.fzzszspm " +
            "from t_tcnfep_withhold_remit a " +
            "inner join t_tcnfep_contract_info b " +
            "on a.fcontractid = b.fid " +
            "where a.fneedpayzzs = '1' and b.fswzzcdzzs = '0'";

    /**
     * Runs against the sys route and keeps only zh_CN names, so they can be matched with the zh_CN
     * names from SQL_SELECT_TPOZSPM.
     */
    private static final String SQL_SELECT_TAXCLASSCODE =
            "select a.fid,b.fname from t_er_taxclasscode a " +
            "inner join t_er_taxclasscode_l b on a.fid = b.fid " +
            "where b.flocaleid ='zh_CN'";

    private static final String SQL_SELECT_TPOZSPM =
            "select a.fid,b.fname from t_tpo_zspm a " +
            "inner join t_tpo_zspm_l b on a.fid = b.fid " +
            "where b.flocaleid ='zh_CN'";

    /**
     * Limits declare entries to those whose main record has template type 'dkdj'.
     */
    private static final String SQL_SELECT_DECLAREENTRY =
            "select fid,fentryid,fzspm,fzspmnew from t_tcnfep_declare_entry where fid in (select fid from t_tpo_declare_main_tsc where ftemplatetype = 'dkdj')";

    /**
     * The "= 0" guard here and in the three updates below means a rerun or a duplicate parameter
     * row never overwrites a value that is already set.
     */
    private static final String SQL_UPDATE_DKDJDRAFT = "update t_tcnfep_withhold_remit set fzzszspm = ? where fid = ? and fzzszspm = 0";

    private static final String SQL_UPDATE_CONTRACT = "update t_tcnfep_contract_info set fzzszspm = ? where fid = ? and fzzszspm = 0";

    private static final String SQL_UPDATE_DECLAREENTRY = "update t_tcnfep_declare_entry set fzspmnew = ? where fentryid = ? and fzspmnew = 0";

    private static final String SQL_UPDATE_DECLAREDKDJDE = "update t_tcnfep_declare_dkdjde set fzspmnew = ? where fid = ? and fzspmnew = 0";

    /**
     * Put into the lookup after name matching, so these pairs win over any name-derived pair with
     * the same key. The keys are Long, so they match only lookups made with Long values.
     */
    private final Map<Object, Object> upgradeMaps = new HashMap<Object, Object>(){
        {
            put( 304080299L,  1531186958716633157L);
            put( 304020101L,  1531186958716633133L);
            put( 3040802L,  1531186958716633159L);
            put( 304050202L,  1531186958716509241L);
            put( 868609046914026496L,  1531186958716633147L);
            put( 2L,  1531186958716509228L);
            put( 868609046930802688L,  1531186958716633147L);
        }
    };

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Catches every throwable from update so the upgrade always returns a result; the error
        // goes into both the log and the error info.
        UpgradeResult result = new UpgradeResult();

        String log = SUCCESS_INFO;
        String info = SUCCESS_INFO;
        addLog(INFO, "DATA UPGRADE START");
        long startTime = System.currentTimeMillis();
        try {
            update();
        } catch (Throwable t) {
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(t);
            LOGGER.info(ERROR_INFO, t);
        }

        addLog(INFO, String.format("DATA UPGRADE END,USE TIME(MS)：%S", System.currentTimeMillis() - startTime));
        logs.append(log);
        logs.append('\n');

        result.setLog(logs.toString());
        // Success is reported as true even when update threw; a failure shows only in the log and
        // error info texts.
        result.setSuccess(true);
        result.setEl("");
        result.setErrorInfo(info);

        return result;
    }

    private void update() {
        // draftData DRAFTID,CONTRACTID,FSSYWFL,FNEEDPAYZZS,FSWZZCDZZS,FDKDJSBBID,FZZSZSPM
        List<Map<String, Object>> needUpdateDatas = DBUtils.query(SQL_SELECT_DKDJDRAFT);

        // SYS: FID,FNAME --> ZH_CN
        List<Map<String, Object>> taxclasscodeDatas = DBUtils.query("sys", SQL_SELECT_TAXCLASSCODE);

        // TPO: FID,FNAME --> ZH_CN
        List<Map<String, Object>> tpozspmDatas = DBUtils.query(SQL_SELECT_TPOZSPM);
        // Keys by name string; a null name becomes "null". When two TPO rows share a name, the
        // merge function keeps the first id.
        Map<String, Object> tpozspmMap = tpozspmDatas.stream()
                .collect(Collectors.toMap(a -> a.get("FNAME") + "", b->b.get("FID"), (m, n)->m));

        // update data list
        List<Object[]> draftParamList = new ArrayList<>(10);
        List<Object[]> contractParamList = new ArrayList<>(10);
        List<Object[]> declareEntryParamList = new ArrayList<>(10);
        List<Object[]> declareDkdjdeParamList = new ArrayList<>(10);

        // taxclasscodeAndZspmMap = SYS_FID --> ZH_CN --> TPO_FID
        Map<Object, Object> taxclasscodeAndZspmMap = new HashMap<>(16);

        // Builds the name join: if a SYS row and a TPO row carry the same zh_CN name, the SYS id
        // maps to that TPO id. SYS rows with no matching name are left out.
        for (Map<String, Object> m : taxclasscodeDatas) {
            Object ftaxclasscodeId = m.get("FID");
            Object ftaxclasscodeName = m.get("FNAME");

            if (tpozspmMap.get(String.valueOf(ftaxclasscodeName)) != null) {
                taxclasscodeAndZspmMap.put(ftaxclasscodeId, tpozspmMap.get(String.valueOf(ftaxclasscodeName)));
            }
        }

        taxclasscodeAndZspmMap.putAll(upgradeMaps);

        if (EmptyCheckUtils.isNotEmpty(needUpdateDatas)) {
            for (Map<String, Object> m : needUpdateDatas) {
                // Rows that already hold a nonzero levy item are skipped here, in line with the
                // SQL guard.
                Long fzzszspm = (Long) m.get("FZZSZSPM");
                if (fzzszspm != 0L) {
                    // zzszspm已有值，不更新
                    continue;
                }

                Object fssywfl = m.get("FSSYWFL");
                Object fdraftId = m.get("DRAFTID");
                Object fcontractId = m.get("CONTRACTID");

                // The draft's fssywfl is looked up in the combined map. The same TPO id is queued
                // for the draft and for its contract. When several drafts share a contract, the
                // first batch row sets it and the later rows match nothing because of the "= 0"
                // guard.
                if (taxclasscodeAndZspmMap.get(fssywfl) != null) {
                    Object fzspmId = taxclasscodeAndZspmMap.get(fssywfl);

                    draftParamList.add(new Object[]{fzspmId, fdraftId});
                    contractParamList.add(new Object[]{fzspmId, fcontractId});
                }
            }
        }

        // fid,fentryid,fzspm,fzspmnew
        List<Map<String, Object>> updateDeclareEntryDatas = DBUtils.query(SQL_SELECT_DECLAREENTRY);

        if (EmptyCheckUtils.isNotEmpty(updateDeclareEntryDatas)) {
            for (Map<String, Object> m : updateDeclareEntryDatas) {
                // Same skip rule as for drafts: only entries whose fzspmnew is still 0 are queued.
                Long fzspmnew = (Long) m.get("FZSPMNEW");
                if (fzspmnew != 0L) {
                    continue;
                }

                Object fentryid = m.get("FENTRYID");
                Object fzspm = m.get("FZSPM");

                // Declare entries are keyed by their old fzspm value, not by a business category.
                if (taxclasscodeAndZspmMap.get(fzspm) != null) {
                    Object fzspmId = taxclasscodeAndZspmMap.get(fzspm);
                    declareEntryParamList.add(new Object[]{fzspmId, fentryid});
                }
            }
        }

        // 获取所有代开代缴主档的单据id
        List<Map<String, Object>> selectDeclareDatas =
                DBUtils.query("select fid from t_tpo_declare_main_tsc where ftemplatetype = 'dkdj'");
        // Ids are stored as strings before they go into the IN clause below.
        List<Object> sbbIds = new ArrayList<>(16);
        if (EmptyCheckUtils.isNotEmpty(selectDeclareDatas)) {
            for (Map<String, Object> m : selectDeclareDatas) {
                Object fid = m.get("FID");
                sbbIds.add(String.valueOf(fid));
            }
        }

        // The detail query runs only when at least one 'dkdj' main record exists, so the IN list
        // is never empty.
        if (EmptyCheckUtils.isNotEmpty(sbbIds)) {
            // 按主档id查询代开代缴明细数据
            SqlBuilder sqlBuilder = new SqlBuilder();
            sqlBuilder.append("select fid,fzspm,fzspmnew from t_tcnfep_declare_dkdjde where ");
            sqlBuilder.appendIn("fsbbid", sbbIds);

            DB.query(DBRoute.of("taxc"), sqlBuilder, resultSet -> {
                while (resultSet.next()) {
                    Object fid = resultSet.getObject("fid");
                    Object fzspm = resultSet.getObject("fzspm");
                    // JDBC getLong returns 0 for SQL NULL, so a NULL fzspmnew counts as unset and
                    // is queued like a 0.
                    Long fzspmnew = resultSet.getLong("fzspmnew");
                    if (fzspmnew == 0L && taxclasscodeAndZspmMap.get(fzspm) != null) {
                        Object fzspmId = taxclasscodeAndZspmMap.get(fzspm);
                        declareDkdjdeParamList.add(new Object[]{fzspmId, fid});
                    }

                }
                // The callback's return value is not used; the matches reach
                // declareDkdjdeParamList through the closure.
                return null;
            });
        }

        // All four batches share one transaction. Any exception rolls back every batch and is passed
        // on, so the caller reports it in the log and error info.
        try (TXHandle txHandle = TX.required()) {
            try {
                // Each batch runs only when it has rows, so an empty list issues no statement.
                if (EmptyCheckUtils.isNotEmpty(draftParamList)) {
                    DBUtils.executeBatch("taxc", SQL_UPDATE_DKDJDRAFT, draftParamList);
                }
                if (EmptyCheckUtils.isNotEmpty(contractParamList)) {
                    DBUtils.executeBatch("taxc", SQL_UPDATE_CONTRACT, contractParamList);
                }
                if (EmptyCheckUtils.isNotEmpty(declareEntryParamList)) {
                    DBUtils.executeBatch("taxc", SQL_UPDATE_DECLAREENTRY, declareEntryParamList);
                }
                if (EmptyCheckUtils.isNotEmpty(declareDkdjdeParamList)) {
                    DBUtils.executeBatch("taxc", SQL_UPDATE_DECLAREDKDJDE, declareDkdjdeParamList);
                }
            } catch (Exception e) {
                LOGGER.error("update error", e);
                // Rollback is marked before the exception is rethrown. Without the mark, closing
                // the handle could still commit the batches that had already run.
                txHandle.markRollback();
                throw e;
            }
        }
    }
}
