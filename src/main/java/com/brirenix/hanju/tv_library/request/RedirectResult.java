/*
 * Holder of the two fields that RedirectErrorListener sets; they start as null and false.
 */
package com.brirenix.hanju.tv_library.request;

/**
 * What RedirectErrorListener found: the redirect target as {"Location": ...}, or failed.
 */
class RedirectResult {
    String resultJson;
    boolean failed;
}
