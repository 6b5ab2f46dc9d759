// Stand-in for the tax base module's upgrade base class: keeps the log text that the result carries.
package kd.taxc.bdtaxr.common.upgrade;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;

public abstract class AbstractUpgradeFormPlugin implements IUpgradeService {
    protected static final String SUCCESS_INFO = "upgrade success";
    protected static final String ERROR_INFO = "upgrade error";
    protected static final String INFO = "INFO";

    protected String currentData = "";
    protected final StringBuilder logs = new StringBuilder();

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();

    protected void addLog(String level, String text) {
        getLogger().info(text);
        logs.append(level).append(": ").append(text).append('\n');
    }

    protected String getStackTraceMessage(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
