package za.co.lorvivio.lorvivio_mekacc.util;

import dan200.computercraft.api.turtle.ITurtleAccess;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Reflection-based detection of "Advanced" ComputerCraft computers, so our peripherals can be
 * gated to advanced computers only.
 *
 * The primary signal is the block entity's {@code getFamily()} result (ADVANCED / COMMAND count as
 * advanced), obtained via reflection so no ComputerCraft implementation class is compiled against.
 * If no family can be read, the block entity's class name is checked instead.
 */
public final class AdvancedOnly {

    private AdvancedOnly() {}

    /** True if the turtle's block entity is an ADVANCED (or COMMAND) computer. */
    public static boolean isAdvancedTurtle(@Nullable final ITurtleAccess turtle) {

        if (turtle == null) {

            return false;
        }

        final Level level = turtle.getLevel();

        if (level == null) {

            return false;
        }

        // If no block entity is at the turtle's position, null is passed on and the result is
        // false.
        final BlockEntity be = level.getBlockEntity(turtle.getPosition());

        return isAdvancedComputerBlockEntity(be);
    }

    /** Given a block entity (a computer/turtle BE), true if it's an ADVANCED (or COMMAND) computer. */
    public static boolean isAdvancedComputerBlockEntity(@Nullable final BlockEntity be) {

        if (be == null) {

            return false;
        }

        // Primary: getFamily() -> family enum; ADVANCED / COMMAND = advanced.
        final Object family = invokeGetFamily(be);

        if (family != null) {

            // The family is matched by its toString text. Any value other than ADVANCED or COMMAND
            // counts as not advanced.
            final String fam = family.toString(); // enum name

            return "ADVANCED".equals(fam) || "COMMAND".equals(fam);
        }

        // Fallback: class name based detection.
        final String n = be.getClass().getName().toLowerCase();

        return n.contains("advanced");
    }

    /** True if there is an advanced computer (not a turtle) at the given position. */
    public static boolean isAdvancedComputerAt(final Level level, final BlockPos pos) {

        final BlockEntity be = level.getBlockEntity(pos);

        if (be == null) {

            return false;
        }

        // Never treat a turtle as an advanced computer, whatever its family reports.
        final String n = be.getClass().getName().toLowerCase();

        if (n.contains("turtle")) {

            return false;
        }

        return isAdvancedComputerBlockEntity(be);
    }

    /**
     * True if the block entity is a CC computer (not a turtle), identified by its class name or by
     * having a {@code getFamily()} method.
     */
    public static boolean isComputerBlockEntity(@Nullable final BlockEntity be) {

        if (be == null) {

            return false;
        }

        // Turtles are excluded.
        final String n = be.getClass().getName();

        if (n.contains("Turtle")) {

            return false;
        }

        // A matching class name is enough without reflection. Otherwise, any class whose getFamily
        // can be called reflectively counts as a computer.
        return n.contains("ComputerBlockEntity") || invokeGetFamily(be) != null;
    }

    /** True if a computer exists at the given position. */
    public static boolean isComputerAt(final Level level, final BlockPos pos) {

        return isComputerBlockEntity(level.getBlockEntity(pos));
    }

    /** Reflectively call getFamily() on the computer block entity, if present. */
    @Nullable
    private static Object invokeGetFamily(final Object target) {

        try {

            // getMethod finds public methods only, inherited ones included. Any reflective
            // failure, including an exception thrown inside getFamily, falls through to the
            // superclass walk.
            final Method m = target.getClass().getMethod("getFamily");

            return m.invoke(target);
        } catch (ReflectiveOperationException e) {

            // try including superclasses
            Class<?> c = target.getClass().getSuperclass();

            // The walk stops before Object. A null result means no family could be read, and
            // callers treat that as a fallback case.
            while (c != null && c != Object.class) {

                try {

                    final Method m = c.getMethod("getFamily");

                    return m.invoke(target);
                } catch (ReflectiveOperationException ignored) {

                    c = c.getSuperclass();
                }
            }

            return null;
        }
    }
}
