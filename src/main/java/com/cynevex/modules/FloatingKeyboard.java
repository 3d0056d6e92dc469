package com.cynevex.modules;

/**
 * Small marker interface to define floating keyboard modules.
 */
public interface FloatingKeyboard
{
}
