// Stand-in for Mekanism (mekanism): written from this mod's callers; not the real class.
package mekanism.common.inventory.container.item;

import mekanism.common.attachments.FrequencyAware;
import mekanism.common.content.qio.QIOFrequency;
import mekanism.common.inventory.container.qio.QIOItemViewerContainer;
import mekanism.common.registries.MekanismDataComponents;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** The menu of a Portable QIO Dashboard held in one hand; the frequency comes from the stack. */
public class PortableQIODashboardContainer extends QIOItemViewerContainer {
    private final InteractionHand hand;
    private final ItemStack stack;

    public PortableQIODashboardContainer(int containerId, InteractionHand hand, ItemStack stack) {
        super(containerId);
        this.hand = hand;
        this.stack = stack;
    }

    public InteractionHand getHand() { return hand; }

    public ItemStack getStack() { return stack; }

    @Override
    public @Nullable QIOFrequency getFrequency() {
        FrequencyAware<QIOFrequency> aware = stack.get(MekanismDataComponents.QIO_FREQUENCY.get());
        return aware == null ? null : aware.getFrequency(stack, MekanismDataComponents.QIO_FREQUENCY.get());
    }
}
