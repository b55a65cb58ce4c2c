/*
 * Plain mutable holder for four public int values (voiceVolumn, effect, delay, tone), each 0 until
 * assigned.
 */
package com.taltato.api.dialog;

public class Result {
    public int voiceVolumn;
    public int effect;
    public int delay;
    public int tone;
}
