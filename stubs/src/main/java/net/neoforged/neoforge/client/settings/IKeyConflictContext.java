// Stand-in for NeoForge's IKeyConflictContext: when a key mapping may act, and which other contexts it clashes with.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
