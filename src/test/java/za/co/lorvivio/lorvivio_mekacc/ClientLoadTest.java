// Job 2: the client loads: turtle upgrade modellers and additional models.
package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import za.co.lorvivio.lorvivio_mekacc.registry.ModUpgradeTypes;

class ClientLoadTest {
    @Test
    void clientLoads() {
        Host host = Host.get();
        host.fresh();
        assertEquals(Set.of(ModUpgradeTypes.QIO_DASHBOARD.get(), ModUpgradeTypes.DIAMOND_PAXEL.get()), host.modellers.keySet());
        assertEquals(Set.of(ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("mekanism", "item/portable_qio_dashboard")),
                ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("minecraft", "item/diamond_pickaxe"))), host.additionalModels);
    }
}
