// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.api.chemical;

import net.minecraft.resources.ResourceLocation;

public record ChemicalStack(ResourceLocation type, long amount) {
    public ResourceLocation getTypeRegistryName() { return type; }
}
