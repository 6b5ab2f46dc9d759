package kd.taxc.tcnfep.example;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.tcnfep.servicehelper.ServiceFactory;

/**
 * Does the platform's part of an upgrade run: looks the service up by the key given as argument and runs it.
 */
public class UpgradeExample {
    public static void main(String[] args) {
        IUpgradeService service = (IUpgradeService) ServiceFactory.getService(args[0]);
        UpgradeResult result = service.beforeExecuteSqlWithResult(null, null, null, null);
        System.out.println("success: " + result.isSuccess());
        System.out.println(result.getLog());
        System.out.println("error info: " + result.getErrorInfo());
    }
}
