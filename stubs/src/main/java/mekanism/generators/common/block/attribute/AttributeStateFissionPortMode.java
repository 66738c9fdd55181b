// Stand-in for Mekanism Generators (mekanism.generators): written from this mod's callers; not the real class.
package mekanism.generators.common.block.attribute;

import java.util.Locale;

import net.minecraft.world.level.block.state.properties.EnumProperty;

public class AttributeStateFissionPortMode {
    public static final EnumProperty<FissionPortMode> modeProperty = EnumProperty.create("mode", FissionPortMode.class);

    public enum FissionPortMode {
        INPUT, OUTPUT_WASTE, OUTPUT_COOLANT;

        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
}
