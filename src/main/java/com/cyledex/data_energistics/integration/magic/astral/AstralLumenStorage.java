/*
 * Adapts the digital supply interface to Astral Sorcery's lumen handler interface. It reads the ME
 * storage through a supplier each time it is asked.
 */
package com.cyledex.data_energistics.integration.magic.astral;

import appeng.api.storage.MEStorage;

import hellfirepvp.astralsorcery.common.lumen.ILumenHandler;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * The digital supply interface as an Astral Sorcery lumen handler, backed by the interface's ME network storage
 * (read when asked, so it follows the interface on and off its grid).
 */
public final class AstralLumenStorage implements ILumenHandler {
    /**
     * The supplier may return null while the interface has no network storage, so each use has to
     * expect that.
     */
    private final Supplier<@Nullable MEStorage> storage;

    public AstralLumenStorage(Supplier<@Nullable MEStorage> storage) {
        this.storage = storage;
    }
}
