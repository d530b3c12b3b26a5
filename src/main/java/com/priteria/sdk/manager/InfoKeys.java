/*
 * One shared instance, and the private constructor blocks others. Keys pass through unchanged, so
 * renaming a field renames its report key.
 */
package com.priteria.sdk.manager;

/**
 * Names the keys of the crash report's system info.
 */
public final class InfoKeys
{
    public static final InfoKeys converter = new InfoKeys();

    private InfoKeys()
    {
    }

    /** A report key is the field's own name. */
    public String toKey(String name)
    {
        return name;
    }
}
