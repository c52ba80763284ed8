package com.dortevel.pianku.util.androidupnp.entity;

/**
 * What a play callback receives; the outcome is told by which callback runs.
 */
public class PlayResult {
}
