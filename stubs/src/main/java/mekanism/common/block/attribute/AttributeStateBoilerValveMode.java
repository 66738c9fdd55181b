// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.block.attribute;

import java.util.Locale;

import net.minecraft.world.level.block.state.properties.EnumProperty;

public class AttributeStateBoilerValveMode {
    public static final EnumProperty<BoilerValveMode> modeProperty = EnumProperty.create("mode", BoilerValveMode.class);

    public enum BoilerValveMode {
        INPUT, OUTPUT_STEAM, OUTPUT_COOLANT;

        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
}
