package com.galrodex.juhe.sdk;

/**
 * Handed to IFenriDorListener.onInitResult once the Dod SDK reports init success.
 */
public class InitResult {
}
