/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.elvalia.lyrebirdlibrary;

public class EffectContainerFragment {}
