/*
 * Lets a webhook payload expose a readable and writable chemist name.
 */
package com.cyralor.onerx.model.prescription.webhook;

public interface ChemistNamedWebhook {

    public String getChemistName();

    public void setChemistName(String chemistName);
}
