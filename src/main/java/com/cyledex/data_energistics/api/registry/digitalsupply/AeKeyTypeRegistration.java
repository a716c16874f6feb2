package com.cyledex.data_energistics.api.registry.digitalsupply;

import appeng.api.stacks.AEKeyType;

/**
 * Public AE key type declaration: the type joins AE2's key types under its own id.
 */
public record AeKeyTypeRegistration(AEKeyType type) {
}
