/*
 * Error codes carried by CirrusException.
 */
package com.valsaria.common.util.exception;

public enum CirrusErrorCode {
    INTERNAL_ERROR
}
