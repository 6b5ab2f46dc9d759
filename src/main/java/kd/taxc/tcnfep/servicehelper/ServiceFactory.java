/*
 * Resolves a service name to an implementation object. A fixed name-to-class-name table is filled
 * once when the class loads, and getService looks a name up in it. The matching class name is
 * passed to TypesContainer.getOrRegisterSingletonInstance, and getService returns whatever that
 * call gives back. Names not in the table raise a RuntimeException.
 */
package kd.taxc.tcnfep.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ServiceFactory {
    private static Log logger = LogFactory.getLog(ServiceFactory.class);

    /**
     * Written only in the static block; after class loading it is only read.
     */
    private static Map<String, String> serviceMap;

    static {
        serviceMap = new ConcurrentHashMap<>();

        serviceMap.put("WithholdRemitUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.WithholdRemitUpgradeService");
        serviceMap.put("WithholdRemitDraftSbsrwbUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.WithholdRemitDraftSbsrwbUpgradeService");
        serviceMap.put("TaxPaymentUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.TaxPaymentUpgradeService");
        serviceMap.put("PaymentAccountDatePayreasonUpagradeService", "kd.taxc.tcnfep.mservice.upgradeservice.PaymentAccountDatePayreasonUpagradeService");
        serviceMap.put("ThreeDeclareDataUpdService", "kd.taxc.tcnfep.mservice.upgradeservice.ThreeDeclareDataUpdService");
        serviceMap.put("PaymentAccountDataUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.PaymentAccountDataUpgradeService");
        serviceMap.put("WithholdRemitCountryUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.WithholdRemitCountryUpgradeService");
        serviceMap.put("PaymentAccountTaxRecordNumberUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.PaymentAccountTaxRecordNumberUpgradeService");
        serviceMap.put("TcnfepPermItemUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.TcnfepPermItemUpgradeService");
        // Registers the levy-item upgrade class from the upgrade service package under its simple
        // name.
        serviceMap.put("DkdjZzsZspmUpgradeService", "kd.taxc.tcnfep.mservice.upgradeservice.DkdjZzsZspmUpgradeService");
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // Unknown names are not resolved by reflection or any fallback. They fail with a localized
        // message that carries the requested name, the cluster name and the app name.
        if (className == null) {
            final String appName = Instance.getAppName();
            final String clusterName = Instance.getClusterName();
            throw new RuntimeException(String.format(ResManager.loadKDString("%1$s对应的服务实现在%2$s: %3$s未找到", "ServiceFactory_0", "taxc-tcnfep-mservice"), serviceName, clusterName, appName));
        } else {
            // The instance is obtained by class name only, so a table entry whose class is not on
            // the classpath fails here, not in the static block.
            return TypesContainer.getOrRegisterSingletonInstance(className);
        }
    }
}
