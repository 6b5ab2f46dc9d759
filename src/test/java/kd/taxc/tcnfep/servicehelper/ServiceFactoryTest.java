/*
 * Checks that ServiceFactory resolves a known key to a DkdjZzsZspmUpgradeService that repeated
 * calls share. An unknown key must fail with a RuntimeException whose message names that key.
 */
package kd.taxc.tcnfep.servicehelper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.taxc.tcnfep.mservice.upgradeservice.DkdjZzsZspmUpgradeService;

public class ServiceFactoryTest {
    @Test
    public void resolvesOneInstanceByKeyAndNamesAnUnknownKey() {
        Object service = ServiceFactory.getService("DkdjZzsZspmUpgradeService");
        assertTrue(service instanceof DkdjZzsZspmUpgradeService);
        // assertSame compares identity, so the factory must return the same instance rather than
        // building a new one per call.
        assertSame(service, ServiceFactory.getService("DkdjZzsZspmUpgradeService"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertTrue(e.getMessage().contains("NoSuchService"));
    }
}
