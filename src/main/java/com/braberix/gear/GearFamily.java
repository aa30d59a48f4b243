package com.braberix.gear;

/**
 * Family of a gear, for gears that are collected by family.
 */
public enum GearFamily
{
    /** A runtime parameter; collected into the 'parameters' list. */
    PARAMETER
}
