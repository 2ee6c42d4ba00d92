package com.zalrelor.uac.android.api.view.basic;

/**
 * The message of a UAC return code (the account screens' table).
 */
public class PromptResource extends com.zalrelor.uac.android.view.basic.PromptResource {
}
