/*
 * A FileProvider subclass with no overrides, plus a constant holding its authority string.
 */
package com.dalterex.app.ui.fw.provider;

import androidx.core.content.FileProvider;

public class MyContentProvider extends FileProvider {
    public static final String CONTENT_AUTHORITY = "com.dalterex.gomotoplus.provider";
}
