/*
 * Tracks one entity's erasure through plain flags and a phase enum. begin and close bracket an
 * erasure context, enterDeathCall and exitDeathCall keep a second death call from running inside
 * the first, and the phase setters mark progress through the replaced death. No shown method
 * returns the phase to NONE, so once the death has started, recovery stays blocked after the
 * context closes.
 */
package com.cyledex.data_energistics.common.combat.erasure.lifecycle;

import org.jspecify.annotations.Nullable;

/**
 * A living entity's erasure lifecycle: the open context, whether the old life may still recover,
 * and how far the replaced death has come.
 */
public final class ErasureState {
    private @Nullable ErasureContext context;
    private boolean blocksRecovery;
    private boolean inDeathCall;
    private Phase phase = Phase.NONE;

    public @Nullable ErasureContext context() {
        return context;
    }

    /** True from the first erasure of this life on: health may only fall and healing is ignored. */
    public boolean blocksRecovery() {
        return blocksRecovery;
    }

    /**
     * A second begin while one is open throws; recovery is blocked from this point on.
     */
    void begin(ErasureContext opened) {
        if (context != null) {
            throw new IllegalStateException("An erasure is already open on this entity");
        }
        context = opened;
        blocksRecovery = true;
    }

    void close(ErasureContext closed) {
        // A close for a context other than the open one, including a repeated close, is ignored.
        if (context != closed) {
            return;
        }
        context = null;
        // Nothing of the death ran, so the old life is untouched and may recover again.
        if (phase == Phase.NONE) {
            blocksRecovery = false;
        }
    }

    /** Refused while a death call is running or once the death body has completed. */
    public boolean enterDeathCall() {
        // A caller that gets true must call exitDeathCall afterwards; otherwise every later call
        // is refused.
        if (inDeathCall || phase == Phase.COMPLETED) {
            return false;
        }
        inDeathCall = true;
        return true;
    }

    public void exitDeathCall() {
        inDeathCall = false;
    }

    public void beginDeathSideEffects() {
        // The phase setters overwrite the phase without checking the one before it.
        phase = Phase.SIDE_EFFECTS;
    }

    public void deathHookReturned() {
        phase = Phase.HOOK_RETURNED;
    }

    public void enterDeathBody() {
        phase = Phase.BODY;
    }

    public void completeDeathBody() {
        phase = Phase.COMPLETED;
    }

    /** Some part of the replaced death has run. */
    public boolean deathStarted() {
        return phase != Phase.NONE;
    }

    public boolean deathCompleted() {
        return phase == Phase.COMPLETED;
    }

    private enum Phase { NONE, SIDE_EFFECTS, HOOK_RETURNED, BODY, COMPLETED }
}
