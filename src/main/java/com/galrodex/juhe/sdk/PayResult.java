package com.galrodex.juhe.sdk;

/**
 * Handed to IFenriDorListener.onPayResult on pay success (code 10 carries the Dod pay info).
 */
public class PayResult {
}
