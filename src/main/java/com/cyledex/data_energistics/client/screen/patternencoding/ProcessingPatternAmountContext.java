/*
 * Gives read access to int amount targets for processing inputs and outputs.
 */
package com.cyledex.data_energistics.client.screen.patternencoding;

public interface ProcessingPatternAmountContext {
    int data_energistics$getProcessingInputAmountTarget();

    int data_energistics$getProcessingOutputAmountTarget();
}
