/*
 * Adds nothing to TimeSyncer; its implicit constructor uses TimeSyncer's protected no-argument
 * one.
 */
package com.example.csmall.component;

public class AutoTimeSyncer extends TimeSyncer {
}
