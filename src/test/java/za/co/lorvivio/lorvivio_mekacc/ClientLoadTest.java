// Job 2: the client loads: turtle upgrade modellers, additional models, the dashboard GUI hooks.
package za.co.lorvivio.lorvivio_mekacc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Console;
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

        // The GUI hooks add the terminal tab left of the wall dashboard's panel; no computer beside it yet.
        Console console = new Console(host);
        console.exec("player Dev");
        console.exec("dashboard 3 70 3");
        console.exec("screen wall 3 70 3 Dev");
        String r = console.exec("render 130 150");
        assertTrue(r.contains("hooks drew item computercraft:computer_advanced at 131,149"), r);
        assertTrue(r.contains("hooks drew tooltip \"No advanced computer next to this dashboard.\""), r);
    }
}
