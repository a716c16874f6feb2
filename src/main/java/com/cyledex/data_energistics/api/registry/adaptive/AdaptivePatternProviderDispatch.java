package com.cyledex.data_energistics.api.registry.adaptive;

/**
 * A dispatch engine's entry: pushes the context's pattern through the context's target.
 */
@FunctionalInterface
public interface AdaptivePatternProviderDispatch {
    /**
     * @return {@code true} when the pattern was dispatched, {@code false} when the engine did not take it
     */
    boolean dispatch(AdaptivePatternProviderDispatchContext context);
}
