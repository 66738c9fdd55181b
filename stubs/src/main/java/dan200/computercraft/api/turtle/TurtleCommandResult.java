// Stand-in for CC: Tweaked (dan200.computercraft): written from this mod's callers; not the real class.
package dan200.computercraft.api.turtle;

import org.jetbrains.annotations.Nullable;

public final class TurtleCommandResult {
    private static final TurtleCommandResult SUCCESS = new TurtleCommandResult(true, null);

    private final boolean success;
    private final @Nullable String errorMessage;

    private TurtleCommandResult(boolean success, @Nullable String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static TurtleCommandResult success() {
        return SUCCESS;
    }

    public static TurtleCommandResult failure(@Nullable String message) {
        return new TurtleCommandResult(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public @Nullable String getErrorMessage() {
        return errorMessage;
    }
}
